// Stand-in for an outside library: the result of one health check (state, message, params).
package com.palantir.sls.status.health;

import com.google.common.collect.ImmutableMap;
import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class HealthCheckResult {
    private final HealthState state;
    private final Optional<String> message;
    private final Map<String, Object> params;

    private HealthCheckResult(HealthState state, Optional<String> message, Map<String, Object> params) {
        this.state = state;
        this.message = message;
        this.params = params;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A failed (ERROR) result naming the throwable. */
    public static HealthCheckResult fromThrowable(Throwable throwable) {
        return builder()
                .state(HealthState.ERROR)
                .message(Objects.requireNonNullElse(throwable.getMessage(), throwable.getClass().getName()))
                .putParams("exception", throwable.getClass().getName())
                .build();
    }

    public HealthState state() {
        return state;
    }

    public Optional<String> message() {
        return message;
    }

    public Map<String, Object> params() {
        return params;
    }

    public com.palantir.sls.spec.health.HealthCheckResult withType(CheckType type) {
        return com.palantir.sls.spec.health.HealthCheckResult.of(type, state, message, params);
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof HealthCheckResult that
                        && state == that.state
                        && message.equals(that.message)
                        && params.equals(that.params));
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, message, params);
    }

    @Override
    public String toString() {
        return "HealthCheckResult{state=" + state + ", message=" + message.orElse(null) + ", params=" + params
                + "}";
    }

    public static final class Builder {
        private HealthState state;
        private Optional<String> message = Optional.empty();
        private final Map<String, Object> params = new LinkedHashMap<>();

        private Builder() {}

        public Builder state(HealthState value) {
            this.state = Objects.requireNonNull(value, "state");
            return this;
        }

        public Builder message(String value) {
            this.message = Optional.of(value);
            return this;
        }

        /** A collection value is copied, so a live view cannot change the result later. */
        public Builder putParams(String key, Object value) {
            Objects.requireNonNull(value, "value");
            params.put(
                    Objects.requireNonNull(key, "key"),
                    value instanceof Collection<?> collection
                            ? Collections.unmodifiableList(new ArrayList<>(collection))
                            : value);
            return this;
        }

        /** Replaces all params. */
        public Builder params(Map<String, ?> values) {
            params.clear();
            values.forEach(this::putParams);
            return this;
        }

        public HealthCheckResult build() {
            Objects.requireNonNull(state, "state is required");
            return new HealthCheckResult(state, message, ImmutableMap.copyOf(params));
        }
    }
}
