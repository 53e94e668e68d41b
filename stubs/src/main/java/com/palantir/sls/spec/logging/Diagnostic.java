// Stand-in for an outside library: the diagnostic carried by a diagnostic log line (a union of kinds).
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.ImmutableMap;
import com.palantir.logsafe.Preconditions;
import java.util.Map;

public final class Diagnostic {
    private final String type;
    private final Object value;

    private Diagnostic(String type, Object value) {
        this.type = type;
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    public static Diagnostic generic(GenericDiagnostic value) {
        return new Diagnostic("generic", value);
    }

    public static Diagnostic threadDump(ThreadDumpV1 value) {
        return new Diagnostic("threadDump", value);
    }

    /** Written as {@code {"type": "generic", "generic": {...}}}. */
    @JsonValue
    private Map<String, Object> toJson() {
        return ImmutableMap.of("type", type, type, value);
    }

    @Override
    public String toString() {
        return "Diagnostic{" + type + ": " + value + "}";
    }
}
