/*
 * Holds HTTP server settings read from JSON under hyphenated keys, with defaults derived from one
 * another. processors feeds minThreads, maxThreads and ioThreads; maxThreads feeds maxConnections;
 * maxConnections feeds maxConnectionsPerSource. Each default uses the resolved upstream value,
 * whether that value was set explicitly or defaulted itself. check runs when an instance is built
 * and throws a state exception on an inconsistent combination.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.annotations.Beta;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;

import java.util.Optional;
import java.util.OptionalInt;

import org.immutables.value.Value;

@Value.Immutable(singleton = true)
@JsonSerialize(as = ImmutableServerConfiguration.class)
@JsonDeserialize(as = ImmutableServerConfiguration.class)
public interface ServerConfiguration {

    @Value.Default
    default String type() {
        // Only "undertow" passes check, so any other type fails at build time.
        return "undertow";
    }

    @Value.Default
    default int processors() {
        // Prefers a processor count derived from container CPU shares and falls back to the JVM's
        // available processors when none is reported.
        return ContainerResources.create()
                .getSyntheticCpuSharesProcessorCount()
                .orElseGet(() -> Runtime.getRuntime().availableProcessors());
    }

    @JsonProperty(value = "min-threads")
    @Value.Default
    default int minThreads() {
        // At least 8; with 4 processors this is max(8, 32) = 32.
        return Math.max(8, 8 * processors());
    }

    @JsonProperty(value = "max-threads")
    @Value.Default
    default int maxThreads() {
        // Stays at 320 up to 8 processors; with 16 processors it is max(320, 640) = 640.
        return Math.max(320, 40 * processors());
    }

    @JsonProperty(value = "max-connections")
    @Value.Default
    default int maxConnections() {
        // Twenty connections per worker thread: 4 processors give 320 threads and so 6400
        // connections.
        return 20 * maxThreads();
    }

    @JsonProperty(value = "max-connections-per-source")
    @Value.Default
    default int maxConnectionsPerSource() {
        // A fifth of maxConnections and never below 1: 6400 gives 1280, while a maxConnections of
        // 3 would give 0, which is raised to 1.
        return Math.max(1, maxConnections() / 5);
    }

    @JsonProperty(value = "io-threads")
    @Value.Default
    default int ioThreads() {
        // One I/O thread per processor unless set.
        return processors();
    }

    @JsonProperty(value = "idle-thread-timeout")
    @Value.Default
    default HumanReadableDuration idleThreadTimeout() {
        return HumanReadableDuration.minutes(5);
    }

    @JsonProperty(value = "shutdown-timeout")
    @Value.Default
    default HumanReadableDuration shutdownTimeout() {
        return HumanReadableDuration.seconds(15);
    }

    @JsonProperty(value = "gzip")
    @Value.Default
    default boolean gzip() {
        return true;
    }

    @JsonProperty(value = "http2")
    @Value.Default
    default boolean http2() {
        return false;
    }

    @JsonProperty(value = "idle-connection-timeout")
    Optional<HumanReadableDuration> idleConnectionTimeout();

    @JsonProperty(value = "inflate-gzip-requests")
    @Value.Default
    default boolean inflateGzipRequests() {
        return true;
    }

    /** IPv4 Type of Service / IPv6 Traffic Class. See RFC 1349 and RFC 2474. */
    @JsonProperty(value = "traffic-class")
    @Beta
    OptionalInt trafficClass();

    /**
     * ADVANCED CONFIGURATION, use with <b>extreme caution</b>.
     *
     * <p>Whether connections are aborted when they are closed.
     */
    @JsonProperty(value = "abort-connections-on-close")
    @Beta
    @Value.Default
    default boolean abortConnectionsOnClose() {
        return false;
    }

    @Value.Check
    default void check() {
        // The checks run in this order on resolved values. With processors at 0, the derived
        // thread defaults stay valid (8 and 320), so the processors check is the one that fails.
        Preconditions.checkState("undertow".equals(type()), "server type must be undertow", SafeArg.of("type", type()));
        Preconditions.checkState(processors() > 0, "processors must be greater than zero", SafeArg.of("processors", processors()));
        Preconditions.checkState(minThreads() > 0, "minThreads must be greater than zero", SafeArg.of("minThreads", minThreads()));
        Preconditions.checkState(maxThreads() > 0, "maxThreads must be greater than zero", SafeArg.of("maxThreads", maxThreads()));
        // Explicit values can break this: min-threads 400 with 4 processors leaves maxThreads at
        // 320 and fails.
        Preconditions.checkState(minThreads() <= maxThreads(), "minThreads must be less than or equal to maxThreads", SafeArg.of("minThreads", minThreads()), SafeArg.of("maxThreads", maxThreads()));
        Preconditions.checkState(idleThreadTimeout().getQuantity() >= 0, "idleThreadTimeout must be non-negative", SafeArg.of("idleThreadTimeout", idleThreadTimeout()));
        Preconditions.checkState(shutdownTimeout().getQuantity() >= 0, "shutdownTimeout must be non-negative", SafeArg.of("shutdownTimeout", shutdownTimeout()));
        Preconditions.checkState(maxConnections() > 0, "maxConnections must be greater than zero", SafeArg.of("maxConnections", maxConnections()));
        // Only a defaulted per-source value is sure to fit; an explicit one is caught here if it
        // exceeds maxConnections.
        Preconditions.checkState(maxConnections() >= maxConnectionsPerSource(), "maxConnectionsPerSource mustn't exceed maxConnections", SafeArg.of("maxConnectionsPerSource", maxConnectionsPerSource()), SafeArg.of("maxConnections", maxConnections()));
        // An absent trafficClass passes; a present one must lie between 0 and 255.
        Preconditions.checkState(trafficClass().isEmpty() || (0 <= trafficClass().getAsInt() && trafficClass().getAsInt() <= 255), "trafficClass must be single byte value", SafeArg.of("trafficClass", trafficClass()));
    }

    /**
     * Returns the instance that has every attribute at its default.
     */
    static ServerConfiguration of() {
        return ImmutableServerConfiguration.of();
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableServerConfiguration.Builder {}
}
