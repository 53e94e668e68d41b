/*
 * Holds the request-logging settings as an immutable value whose implementation the Immutables
 * library generates, and Jackson reads and writes it through that generated class. Each attribute
 * falls back to its default when unset, so an empty JSON object gives mode ALL with STANDARD
 * headers.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * With singleton = true, of() returns one shared instance that holds only the defaults.
 */
@Value.Immutable(singleton = true)
@JsonDeserialize(as = ImmutableRequestLoggingConfiguration.class)
@JsonSerialize(as = ImmutableRequestLoggingConfiguration.class)
public interface RequestLoggingConfiguration {
    @JsonProperty("mode") @Value.Default
    default RequestLoggingMode mode() {
        return RequestLoggingMode.ALL;
    }

    @JsonProperty("headers") @Value.Default
    default RequestLoggingHeaderVerbosity headers() {
        return RequestLoggingHeaderVerbosity.STANDARD;
    }

    static RequestLoggingConfiguration of() {
        return ImmutableRequestLoggingConfiguration.of();
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Lets callers create the generated builder through the interface type.
     */
    class Builder extends ImmutableRequestLoggingConfiguration.Builder {}
}
