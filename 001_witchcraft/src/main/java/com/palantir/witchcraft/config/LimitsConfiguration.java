package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import org.immutables.value.Value;

/**
 * Configuration of concurrency limits.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableLimitsConfiguration.class)
public interface LimitsConfiguration {

    /**
     * EMPTY has no client concurrency entries, and all four enforce flags are at their default of
     * true.
     */
    LimitsConfiguration EMPTY = builder().build();

    /**
     * The concurrency limit enforced regardless of user-agent or user-id.
     */
    Map<String, Integer> clientConcurrency();

    /**
     * Limit inflight requests per user-agent.
     */
    @JsonProperty(value = "enforce-user-agent-concurrency")
    @Value.Default
    default boolean enforceUserAgentConcurrency() {
        return true;
    }

    /**
     * Limit inflight requests per user.
     */
    @JsonProperty(value = "enforce-user-concurrency")
    @Value.Default
    default boolean enforceUserConcurrency() {
        return true;
    }

    /**
     * Limit inflight requests per service user.
     */
    @JsonProperty(value = "enforce-service-user-concurrency")
    @Value.Default
    default boolean enforceServiceUserConcurrency() {
        return true;
    }

    /**
     * Limit inflight requests per organization.
     */
    @JsonProperty(value = "enforce-org-concurrency")
    @Value.Default
    default boolean enforceOrgConcurrency() {
        return true;
    }

    /**
     * Each enforce flag defaults to true when it is absent from config, so limits are opt-out.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * This subclass lets callers write LimitsConfiguration.builder() without naming the generated
     * class.
     */
    class Builder extends ImmutableLimitsConfiguration.Builder {}
}
