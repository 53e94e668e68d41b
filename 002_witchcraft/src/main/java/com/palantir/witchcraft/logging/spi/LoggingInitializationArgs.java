package com.palantir.witchcraft.logging.spi;

import com.codahale.metrics.MetricRegistry;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;

import java.util.Optional;

import org.immutables.value.Value;

/**
 * Immutables generates the implementation; every Optional left unset becomes empty, but building
 * without useConsole fails.
 */
@Value.Immutable
public interface LoggingInitializationArgs {
    /** Whether or not we should log to the console. */
    boolean useConsole();

    /**
     * A metric registry to instrument a logger with.
     *
     * @deprecated Use {@link #taggedMetricRegistry()}
     */
    @Deprecated
    Optional<MetricRegistry> metricRegistry();

    /** A tagged metric registry to instrument a logger with. */
    Optional<TaggedMetricRegistry> taggedMetricRegistry();

    /** A registry of health checks. */
    Optional<HealthCheckRegistry> healthCheckRegistry();

    /** The name of the running service to include in logs. */
    Optional<String> serviceName();

    /** The version of the running service to include in logs. */
    Optional<String> serviceVersion();

    /** Whether to produce wrapped log entries; defaults to false. */
    @Value.Default
    default boolean produceWrappedLogs() {
        // Applies only when the builder never sets this value.
        return false;
    }

    /** Configuration for redacting stack frames. */
    Optional<StackFrameRedactionConfiguration> stackFrameRedaction();

    static Builder builder() {
        return new Builder();
    }

    /**
     * Empty subclass of the generated builder, so callers can build through the interface's own
     * type without naming the generated class.
     */
    class Builder extends ImmutableLoggingInitializationArgs.Builder {}
}
