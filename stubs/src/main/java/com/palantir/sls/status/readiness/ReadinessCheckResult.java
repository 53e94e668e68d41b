// Stand-in for an outside library: whether one readiness check passed.
package com.palantir.sls.status.readiness;

public final class ReadinessCheckResult {
    private final boolean successful;

    private ReadinessCheckResult(boolean successful) {
        this.successful = successful;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean successful() {
        return successful;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ReadinessCheckResult that && successful == that.successful);
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(successful);
    }

    @Override
    public String toString() {
        return "ReadinessCheckResult{successful=" + successful + "}";
    }

    public static final class Builder {
        private Boolean successful;

        private Builder() {}

        public Builder successful(boolean value) {
            this.successful = value;
            return this;
        }

        public ReadinessCheckResult build() {
            if (successful == null) {
                throw new IllegalStateException("successful is required");
            }
            return new ReadinessCheckResult(successful);
        }
    }
}
