// Stand-in for an outside library: why a request was refused for quality of service, with optional hints.
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Preconditions;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;

public final class QosReason {
    private final String reason;
    private final Optional<DueTo> dueTo;
    private final Optional<RetryHint> retryHint;

    private QosReason(String reason, Optional<DueTo> dueTo, Optional<RetryHint> retryHint) {
        this.reason = reason;
        this.dueTo = dueTo;
        this.retryHint = retryHint;
    }

    public static QosReason of(String reason) {
        return builder().reason(reason).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String reason() {
        return reason;
    }

    public Optional<DueTo> dueTo() {
        return dueTo;
    }

    public Optional<RetryHint> retryHint() {
        return retryHint;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QosReason that
                && reason.equals(that.reason)
                && dueTo.equals(that.dueTo)
                && retryHint.equals(that.retryHint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reason, dueTo, retryHint);
    }

    @Override
    public String toString() {
        return "QosReason{reason=" + reason + ", dueTo=" + dueTo + ", retryHint=" + retryHint + "}";
    }

    /** Who caused the refusal. toString is the short value written to headers, logs and metric tags. */
    public enum DueTo {
        CUSTOM("custom");

        private final String value;

        DueTo(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /** What the client should do next. toString is the short value written to headers, logs and metric tags. */
    public enum RetryHint {
        DO_NOT_RETRY("do-not-retry");

        private final String value;

        RetryHint(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static final class Builder {
        @Nullable
        private String reason;

        private Optional<DueTo> dueTo = Optional.empty();
        private Optional<RetryHint> retryHint = Optional.empty();

        private Builder() {}

        public Builder from(QosReason other) {
            this.reason = other.reason;
            this.dueTo = other.dueTo;
            this.retryHint = other.retryHint;
            return this;
        }

        public Builder reason(String value) {
            this.reason = Preconditions.checkNotNull(value, "reason");
            return this;
        }

        public Builder dueTo(DueTo value) {
            this.dueTo = Optional.of(value);
            return this;
        }

        public Builder retryHint(RetryHint value) {
            this.retryHint = Optional.of(value);
            return this;
        }

        public QosReason build() {
            return new QosReason(Preconditions.checkNotNull(reason, "reason is required"), dueTo, retryHint);
        }
    }
}
