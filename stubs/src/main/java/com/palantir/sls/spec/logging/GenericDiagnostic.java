// Stand-in for an outside library: a diagnostic of a named type with any JSON-serializable value.
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.palantir.logsafe.Preconditions;

public final class GenericDiagnostic {
    @JsonProperty("diagnosticType")
    private final String diagnosticType;

    @JsonProperty("value")
    private final Object value;

    private GenericDiagnostic(String diagnosticType, Object value) {
        this.diagnosticType = Preconditions.checkNotNull(diagnosticType, "diagnosticType cannot be null");
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    public static GenericDiagnostic of(String diagnosticType, Object value) {
        return new GenericDiagnostic(diagnosticType, value);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "GenericDiagnostic{diagnosticType: " + diagnosticType + ", value: " + value + "}";
    }

    public static final class Builder {
        private String diagnosticType;
        private Object value;

        private Builder() {}

        public Builder diagnosticType(String newDiagnosticType) {
            this.diagnosticType = Preconditions.checkNotNull(newDiagnosticType, "diagnosticType cannot be null");
            return this;
        }

        public Builder value(Object newValue) {
            this.value = Preconditions.checkNotNull(newValue, "value cannot be null");
            return this;
        }

        public GenericDiagnostic build() {
            return new GenericDiagnostic(diagnosticType, value);
        }
    }
}
