package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.sls.debug.api.DebugSharedSecret;

import java.time.Instant;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * singleton = true makes of() return one shared instance in which every optional is empty and
 * every default applies.
 */
@JsonDeserialize(as = ImmutableDiagnosticsConfiguration.class)
@JsonSerialize(as = ImmutableDiagnosticsConfiguration.class)
@Value.Immutable(singleton = true)
public interface DiagnosticsConfiguration {

    /** How often we request that a server records a jstack dump. */
    @JsonProperty("jstack-interval")
    Optional<HumanReadableDuration> jstackInterval();

    /** How often we request that a server records a memory dump and invoke a full GC. */
    @JsonProperty("jmap-and-invoke-full-gc-interval")
    Optional<HumanReadableDuration> jmapInterval();

    /** A datetime past which jstack dumps will no longer be recorded. */
    @JsonProperty("jstack-until")
    Optional<Instant> jstackUntil();

    /** A datetime past which memory dumps will no longer be recorded. */
    @JsonProperty("jmap-and-invoke-full-gc-until")
    Optional<Instant> jmapUntil();

    /** Specifies whether diagnostic memory logs are written to the diagnostic or service logs. */
    @JsonProperty("memory-log-target")
    @Value.Default
    default LogTarget memoryLogTarget() {
        // Used when "memory-log-target" is absent.
        return LogTarget.SERVICE;
    }

    enum LogTarget {
        SERVICE,
        DIAGNOSTIC
    }

    /** Configures space and security constraints of intermittent JFR recordings. */
    @JsonProperty("jfr")
    @Value.Default
    default JfrDiagnosticsConfiguration jfr() {
        // When "jfr" is omitted, the nested config's own defaults apply.
        return JfrDiagnosticsConfiguration.of();
    }

    /** Whether garbage collection logging is enabled. */
    @JsonProperty("enable-gc-logging")
    @Value.Default
    default boolean enableGcLogging() {
        // GC logging stays off unless it is enabled explicitly.
        return false;
    }

    /** Shared secret authorizing the debug agent to retrieve diagnostic logs. */
    @JsonProperty("debug-shared-secret")
    Optional<DebugSharedSecret> debugSharedSecret();

    static DiagnosticsConfiguration of() {
        return ImmutableDiagnosticsConfiguration.of();
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Lets callers write new Builder() without naming the generated Immutable class.
     */
    class Builder extends ImmutableDiagnosticsConfiguration.Builder {}
}
