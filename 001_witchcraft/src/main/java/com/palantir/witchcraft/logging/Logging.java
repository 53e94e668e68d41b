package com.palantir.witchcraft.logging;

import com.codahale.metrics.MetricRegistry;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tracing.RandomSampler;
import com.palantir.tracing.Tracer;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.LoggingConfiguration;
import com.palantir.witchcraft.config.Refreshable;
import com.palantir.witchcraft.logging.spi.LoggingInitializationArgs;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Witchcraft logging configuration entry point. Configures the application logging framework and corresponding
 * implementation, and tracing.
 */
public final class Logging {

    private static final SafeLogger log = SafeLoggerFactory.get(Logging.class);

    private Logging() {}

    /**
     * Equivalent to calling {@link #configure} with the returned args from
     * {@link LoggingInitializationArgs.Builder#metricRegistry} and
     * {@link LoggingInitializationArgs.Builder#taggedMetricRegistry}.
     */
    @Deprecated
    public static void configure(
            boolean useConsole,
            Refreshable<LoggingConfiguration> config,
            String serviceName,
            MetricRegistry metricRegistry,
            TaggedMetricRegistry taggedMetricRegistry) {
        // Adapts the legacy argument list to the builder-based overload.
        configure(
                LoggingInitializationArgs.builder()
                        .useConsole(useConsole)
                        .serviceName(serviceName)
                        .metricRegistry(metricRegistry)
                        .taggedMetricRegistry(taggedMetricRegistry)
                        .build(),
                config);
    }

    /**
     * Configure the application's logging framework and create span reporter. If no default
     * {@link Thread.UncaughtExceptionHandler} is installed yet, one is registered in order to log uncaught errors
     * produced in the JVM.
     *
     * @param loggingInitializationArgs constructor args for the configured logging framework
     * @param config configuration controlling logging settings
     */
    public static void configure(
            LoggingInitializationArgs loggingInitializationArgs, Refreshable<LoggingConfiguration> config) {
        // Converts the legacy Refreshable to the open source one and delegates.
        configure(loggingInitializationArgs, config.toOpenSource());
    }

    /**
     * Configure the application's logging framework and create span reporter. If no default
     * {@link Thread.UncaughtExceptionHandler} is installed yet, one is registered in order to log uncaught errors
     * produced in the JVM.
     *
     * @param loggingInitializationArgs constructor args for the configured logging framework
     * @param config configuration controlling logging settings
     */
    public static void configure(
            LoggingInitializationArgs loggingInitializationArgs,
            com.palantir.refreshable.Refreshable<LoggingConfiguration> config) {
        // The framework is initialized before subscribing, so configuration delivered through the
        // subscription reaches an initialized framework.
        LoggingFrameworks.initialize(loggingInitializationArgs);

        config.subscribe(LoggingFrameworks::configure);

        // Each trace rate change builds a new RandomSampler and installs it globally on Tracer.
        config.map(LoggingConfiguration::traceRate)
                .map(RandomSampler::create)
                .subscribe(Tracer::setSampler);

        // Runs last. A failure to install the handler is logged rather than thrown, so
        // configuration above stays in effect.
        installUncaughtExceptionHandler();
    }

    /**
     * Set the default implementation for the logging frameworks.
     *
     * @param useConsole whether to log information to console
     */
    public static void configureDefault(boolean useConsole) {
        // Initialization only: no configuration subscription and no trace sampler are set up here.
        LoggingFrameworks.initialize(
                LoggingInitializationArgs.builder().useConsole(useConsole).build());
        installUncaughtExceptionHandler();
    }

    /** Stops and shutsdown the underlying logging framework. */
    public static void shutdown() {
        LoggingFrameworks.shutdown();
    }

    private static void installUncaughtExceptionHandler() {
        // An existing default handler is never replaced. The check and the set are not atomic.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            try {
                runPrivileged(() ->
                        Thread.setDefaultUncaughtExceptionHandler(DefaultUncaughtExceptionHandler.INSTANCE));
            } catch (SecurityException e) {
                // Logging is initialized at this point, so the failure reaches the service log.
                log.error(
                        "Failed to install the default uncaught exception handler, uncaught exceptions will not be"
                                + " recorded in the service log",
                        e);
            }
        }
    }

    /**
     * Without a security manager the task runs directly. Otherwise it runs in doPrivileged, so
     * permission checks stop at this class's protection domain instead of including callers.
     */
    private static void runPrivileged(Runnable task) {
        if (System.getSecurityManager() == null) {
            task.run();
        } else {
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                task.run();
                return null;
            });
        }
    }
}
