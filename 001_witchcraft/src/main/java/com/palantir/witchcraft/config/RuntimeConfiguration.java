/*
 * Declares the runtime configuration that is read from JSON and materialised as
 * ImmutableDefaultRuntimeConfiguration, whose builder the static builder() hands out. Absent
 * service-discovery, qos and user-agent-limits blocks become empty Optionals. logging, diagnostics
 * and deadlines fall back to each type's of() instance.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.logsafe.DoNotLog;

import java.util.Optional;

import org.immutables.value.Value;

/**
 * The configuration of this application which is liable to change at runtime.
 */
@JsonDeserialize(as = ImmutableDefaultRuntimeConfiguration.class)
@JsonSerialize(as = ImmutableDefaultRuntimeConfiguration.class)
@DoNotLog // credential configuration
public interface RuntimeConfiguration {

    /**
     * Unlike the other blocks, it has neither an Optional wrapper nor a default value.
     */
    @JsonProperty("health-checks")
    HealthChecksConfiguration healthChecks();

    @JsonProperty("service-discovery")
    Optional<ServicesConfigBlock> servicesBlock();

    @Deprecated
    @JsonProperty("qos")
    Optional<QosConfiguration> qos();

    @JsonProperty("user-agent-limits")
    Optional<LimitsConfiguration> userAgentLimits();

    @Value.Default
    default LoggingConfiguration logging() {
        return LoggingConfiguration.of();
    }

    @Value.Default
    default DiagnosticsConfiguration diagnostics() {
        return DiagnosticsConfiguration.of();
    }

    /**
     * Read from the JSON key "dangerous-experimental-deadlines", not "deadlines".
     */
    @JsonProperty("dangerous-experimental-deadlines")
    @Value.Default
    default DeadlinesConfiguration deadlines() {
        return DeadlinesConfiguration.of();
    }

    static DefaultRuntimeConfiguration.Builder builder() {
        return DefaultRuntimeConfiguration.builder();
    }
}
