// Stand-in for an outside library: one diagnostic log record (type "diagnostic.1").
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.palantir.logsafe.Preconditions;
import java.time.OffsetDateTime;
import java.util.Map;

public final class DiagnosticLogV1 {
    @JsonProperty("type")
    private final String type;

    @JsonProperty("time")
    private final OffsetDateTime time;

    @JsonProperty("diagnostic")
    private final Diagnostic diagnostic;

    @JsonProperty("unsafeParams")
    private final Map<String, Object> unsafeParams;

    private DiagnosticLogV1(Builder builder) {
        this.type = Preconditions.checkNotNull(builder.type, "type cannot be null");
        this.time = Preconditions.checkNotNull(builder.time, "time cannot be null");
        this.diagnostic = Preconditions.checkNotNull(builder.diagnostic, "diagnostic cannot be null");
        this.unsafeParams = builder.unsafeParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "DiagnosticLogV1{type: " + type + ", time: " + time + ", diagnostic: " + diagnostic + "}";
    }

    public static final class Builder {
        private String type;
        private OffsetDateTime time;
        private Diagnostic diagnostic;
        private Map<String, Object> unsafeParams = ImmutableMap.of();

        private Builder() {}

        public Builder type(String newType) {
            this.type = Preconditions.checkNotNull(newType, "type cannot be null");
            return this;
        }

        public Builder time(OffsetDateTime newTime) {
            this.time = Preconditions.checkNotNull(newTime, "time cannot be null");
            return this;
        }

        public Builder diagnostic(Diagnostic newDiagnostic) {
            this.diagnostic = Preconditions.checkNotNull(newDiagnostic, "diagnostic cannot be null");
            return this;
        }

        public Builder unsafeParams(Map<String, Object> newUnsafeParams) {
            this.unsafeParams = ImmutableMap.copyOf(
                    Preconditions.checkNotNull(newUnsafeParams, "unsafeParams cannot be null"));
            return this;
        }

        public DiagnosticLogV1 build() {
            return new DiagnosticLogV1(this);
        }
    }
}
