/*
 * Finds the single LoggingFramework implementation through ServiceLoader on first use and forwards
 * initialize, configure and shutdown calls to it. Before the lookup it checks that the class
 * loader sees exactly one slf4j StaticLoggerBinder. A wrong binding count, zero frameworks or
 * several frameworks each throw SafeIllegalStateException. initialize also registers a trace span
 * observer when the args carry a service name.
 */
package com.palantir.witchcraft.logging;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.sls.logging.TraceLoggerSpanObserver;
import com.palantir.tracing.Tracer;
import com.palantir.witchcraft.config.LoggingConfiguration;
import com.palantir.witchcraft.logging.spi.LoggingFramework;
import com.palantir.witchcraft.logging.spi.LoggingInitializationArgs;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class LoggingFrameworks {

    /**
     * Memoized, so discovery runs on the first call to initialize, configure or shutdown, and
     * later calls reuse the same instance.
     */
    private static final Supplier<LoggingFramework> delegate = Suppliers.memoize(LoggingFrameworks::discover);

    static void initialize(LoggingInitializationArgs args) {
        delegate.get().initialize(args);

        // enable the TraceLoggerSpanObserver if we have a service name
        args.serviceName()
                .ifPresent(serviceName ->
                        Tracer.subscribe("witchcraft", new TraceLoggerSpanObserver(serviceName)));
    }

    static void configure(LoggingConfiguration configuration) {
        delegate.get().configure(configuration);
    }

    static void shutdown() {
        delegate.get().shutdown();
    }

    private static LoggingFramework discover() {
        // Bindings are checked first, so a classpath with zero or several slf4j bindings fails
        // before any framework is loaded.
        validateSingleSlf4jBinding();
        List<LoggingFramework> frameworks = ImmutableList.copyOf(
                ServiceLoader.load(LoggingFramework.class, LoggingFrameworks.class.getClassLoader()));
        if (frameworks.isEmpty()) {
            throw new SafeIllegalStateException("No logging framework implementations found on the classpath");
        } else if (frameworks.size() > 1) {
            // The message lists each framework's toString so the conflicting implementations can
            // be identified.
            throw new SafeIllegalStateException(
                    "Multiple logging frameworks exist on the classpath",
                    SafeArg.of(
                            "loggingFrameworks",
                            frameworks.stream().map(String::valueOf).collect(Collectors.toList())));
        } else {
            return Preconditions.checkNotNull(
                    Iterables.getOnlyElement(frameworks),
                    "No logging framework implementations found on the classpath");
        }
    }

    private static void validateSingleSlf4jBinding() {
        // print the failure as well, since logging may not be set up yet
        try {
            validateSingleSlf4jBindingInternal();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Rethrown after printing so discovery still fails for the caller.
            throw e;
        }
    }

    private static void validateSingleSlf4jBindingInternal() {
        try {
            // Every class-path entry holding the binder class yields one URL; for example, two
            // jars that each bundle a binding give a count of 2 and the check throws.
            List<URL> slf4jBindings =
                    Collections.list(LoggingFrameworks.class.getClassLoader().getResources("org/slf4j/impl/StaticLoggerBinder.class"));
            if (slf4jBindings.size() != 1) {
                throw new SafeIllegalStateException(
                        "Expected exactly one Slf4j binding",
                        SafeArg.of("count", slf4jBindings.size()),
                        UnsafeArg.of("discoveredSlf4jBindings", slf4jBindings));
            }
        } catch (IOException e) {
            // Wrapped as an unchecked exception so the caller's RuntimeException handler also
            // prints it.
            throw new SafeIllegalStateException("Failed to discover slf4j bindings", e);
        }
    }

    private LoggingFrameworks() {}
}
