// Stand-in for an outside library: the result of one health check, tagged with its type.
package com.palantir.sls.spec.health;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;

@JsonPropertyOrder({"type", "state", "message", "params"})
public final class HealthCheckResult {
    private final CheckType type;
    private final HealthState state;
    @Nullable
    private final String message;
    private final Map<String, Object> params;

    private HealthCheckResult(
            CheckType type, HealthState state, Optional<String> message, Map<String, ?> params) {
        this.type = Objects.requireNonNull(type, "type");
        this.state = Objects.requireNonNull(state, "state");
        this.message = message.orElse(null);
        this.params = ImmutableMap.copyOf(params);
    }

    public static HealthCheckResult of(
            CheckType type, HealthState state, Optional<String> message, Map<String, ?> params) {
        return new HealthCheckResult(type, state, message, params);
    }

    @JsonProperty("type")
    public CheckType getType() {
        return type;
    }

    @JsonProperty("state")
    public HealthState getState() {
        return state;
    }

    /** Serialized as {@code null} when absent. */
    @JsonProperty("message")
    @Nullable
    public String getMessage() {
        return message;
    }

    @JsonProperty("params")
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof HealthCheckResult that
                        && type.equals(that.type)
                        && state == that.state
                        && Objects.equals(message, that.message)
                        && params.equals(that.params));
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, state, message, params);
    }

    @Override
    public String toString() {
        return "HealthCheckResult{type=" + type + ", state=" + state + ", message=" + message + ", params="
                + params + "}";
    }
}
