// Stand-in for an outside library: the name of a kind of diagnostic, e.g. "java.thread.dump.v1".
package com.palantir.sls.debug.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.Objects;

public final class DiagnosticType {
    private final String value;

    private DiagnosticType(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    @JsonCreator
    public static DiagnosticType of(String value) {
        return new DiagnosticType(value);
    }

    /** The raw type string. */
    @JsonValue
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof DiagnosticType that && value.equals(that.value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
