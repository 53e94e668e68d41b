package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Map;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * Configuration of the {@code ch.qos.logback.classic.LoggerContext} underlying slf4j's {@code
 * org.slf4j.LoggerFactory}.
 */
@Value.Immutable(singleton = true)
@JsonSerialize(as = ImmutableLoggingConfiguration.class)
@JsonDeserialize(as = ImmutableLoggingConfiguration.class)
public interface LoggingConfiguration {
    /**
     * Configures the root log level of the {@code LoggerContext}, typically set to {@code INFO}.
     * Corresponds to the log level of logback's {@code ch.qos.logback.classic.LoggerContext#root} {@code
     * ch.qos.logback.classic.Logger} and should be one of {@code OFF}, {@code ERROR}, {@code WARN}, {@code INFO}, {@code
     * DEBUG}, {@code TRACE}.
     */
    @Value.Default
    default LogLevel level() {
        // Used when level is absent from the builder or the JSON.
        return LogLevel.INFO;
    }

    /**
     * Configures the log levels of particular loggers within the LoggerContext (by Java logger name).
     * Values correspond to logback's {@code ch.qos.logback.classic.Level} which
     * are one of {@code OFF}, {@code ERROR}, {@code WARN}, {@code INFO}, {@code
     * DEBUG}, {@code TRACE}.
     * <p>
     * For example, to configure a "com.example.SomeClass" logger to log at {@code DEBUG} level and a
     * "com.example.package.*" prefix of loggers to log at {@code WARN} level:
     * <pre>
     * logger:
     *   level: WARN
     *   loggers:
     *     com.example.SomeClass: DEBUG
     *     com.example.package: WARN
     * </pre>
     */
    Optional<Map<String, LogLevel>> loggers();

    /**
     * Not applicable for all implementations, but typically in {@code [0.0, 1.0]} and configures the rate at which
     * witchcraft trace requests should be logged. The lower the trace rate, the less tracing is logged. By default,
     * tracing is enabled for 0.05% of requests.
     */
    @JsonProperty("trace-rate")
    @Value.Default
    default float traceRate() {
        // 0.05% of requests, about 5 in 10,000. Equality compares float bits, so 0.0f and -0.0f
        // count as different.
        return 0.0005f;
    }

    /**
     * Not applicable for all implementations, but specifies how witchcraft request logs should be written, including
     * whether the headers associated with each request are logged or elided.
     */
    @JsonProperty("request")
    @Value.Default
    default RequestLoggingConfiguration request() {
        // Used when neither the builder nor the JSON sets request; a null here makes build fail.
        return RequestLoggingConfiguration.of();
    }

    /**
     * Defines the default set of {@link LoggingConfiguration}.
     */
    static LoggingConfiguration of() {
        // Returns the shared default instance; the builder also hands back this same object when
        // every attribute equals its default.
        return ImmutableLoggingConfiguration.of();
    }

    /**
     * Builds instances of {@link LoggingConfiguration} which is a singleton value type. The builder allows
     * explicitly identifying the elision of attributes (eg: {@code .loggers(Optional.empty())}) when overriding other
     * defaults.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * The generated builder's constructor throws unless the instance is this subclass, so this
     * class is the only way to build one.
     */
    class Builder extends ImmutableLoggingConfiguration.Builder {}
}
