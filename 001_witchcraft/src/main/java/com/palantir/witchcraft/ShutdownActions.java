/*
 * Runs registered cleanup actions when the JVM shuts down, under fixed time limits that end in a
 * forced halt. Loading the class installs one shutdown hook. add() appends actions to a shared
 * list and returns a lifecycle whose stop() removes the action again, while configure() sets an
 * optional target for a memory histogram. At shutdown the hook runs the actions on one thread,
 * logs diagnostics if they are slow, and on timeout or failure reports a failure metric and halts
 * with status 1.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.logging.Entity;
import com.palantir.sls.logging.metric.MetricLogger;
import com.palantir.sls.logging.metric.MetricLogs;
import com.palantir.witchcraft.api.logging.MetricLogV1;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;
import com.palantir.witchcraft.diagnostics.Diagnostics;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;
import com.palantir.witchcraft.logging.Logging;
import com.palantir.witchcraft.metrics.undertow.UndertowServerMetrics;

import java.time.Clock;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.immutables.value.Value;

final class ShutdownActions {

    private static final SafeLogger log = SafeLoggerFactory.get(ShutdownActions.class);

    /**
     * A throwaway registry is passed only so the builder can produce a name. The value itself is
     * later written straight to the metric log by reportGaugeOne.
     */
    private static final MetricName SHUTDOWN_FAILURE_TIMEOUT_NAME =
            UndertowServerMetrics.of(new DefaultTaggedMetricRegistry())
                    .shutdownFailure()
                    .cause(UndertowServerMetrics.ShutdownFailure_Cause.TIMEOUT)
                    .buildMetricName();

    private static final MetricName SHUTDOWN_FAILURE_ERROR_NAME =
            UndertowServerMetrics.of(new DefaultTaggedMetricRegistry())
                    .shutdownFailure()
                    .cause(UndertowServerMetrics.ShutdownFailure_Cause.ERROR)
                    .buildMetricName();

    @Value.Immutable
    interface ShutdownActionConfig {
        /**
         * The defaults chain from the guarantee: 30 s guarantee, 25 s for user actions and 22 s
         * before diagnostics. Overriding only the guarantee to 10 s yields 5 s and 2 s.
         */
        @Value.Default
        default Duration shutdownGuarantee() {
            return Duration.ofSeconds(30);
        }

        @Value.Default
        default Duration userCodeTimeout() {
            return shutdownGuarantee().minus(5, ChronoUnit.SECONDS);
        }

        @Value.Default
        default Duration diagnosticsTimeout() {
            return userCodeTimeout().minus(3, ChronoUnit.SECONDS);
        }
    }

    @VisibleForTesting
    static final ShutdownActionConfig TIMEOUTS = ImmutableShutdownActionConfig.builder()
            .build();

    /**
     * Copy-on-write lets add and disarm run while the hook iterates. The loop walks a snapshot
     * taken when it starts, so later changes do not affect that run.
     */
    private static final List<Runnable> actions = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean installed = new AtomicBoolean(false);

    static {
        installShutdownHookIfNecessary();
    }

    static void installShutdownHookIfNecessary() {
        // The compare-and-set lets only the first call install a hook, so repeated calls cannot
        // register duplicates.
        if (installed.compareAndSet(false, true)) {
            Thread shutdownHook = new Thread(
                    () -> {
                        // Three threads let the halt timer, the stop task and the diagnostics
                        // timer proceed independently, and daemon threads do not hold the JVM
                        // open.
                        ScheduledExecutorService executor = Executors.newScheduledThreadPool(
                                3,
                                new ThreadFactoryBuilder()
                                        .setDaemon(true)
                                        .setNameFormat("shutdown-actions-%d")
                                        .build());
                        shutdownHookBody(executor, TIMEOUTS);
                    },
                    "witchcraft-shutdown-hook");
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    @CheckReturnValue
    public static ManagedLifeCycle add(Runnable action) {
        actions.add(action);
        // Removal goes by equals on the runnable and removes one occurrence, so the same instance
        // added twice needs two disarms.
        return new DisarmShutdownAction(action);
    }

    public static class DisarmShutdownAction implements ManagedLifeCycle {

        private final Runnable action;

        DisarmShutdownAction(Runnable action) {
            this.action = action;
        }

        @Override
        public void start() {}

        @Override
        public void stop() {
            actions.remove(action);
        }
    }

    @Value.Immutable
    interface DiagnosticsTarget {
        Entity entity();

        Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier();
    }

    /**
     * Volatile because configure() writes it on a caller's thread while the shutdown hook thread
     * reads it.
     */
    private static volatile Optional<ImmutableDiagnosticsTarget> diagnosticsTarget = Optional.empty();

    static void configure(Entity entity, Supplier<DiagnosticsConfiguration.LogTarget> logTarget) {
        diagnosticsTarget = Optional.of(ImmutableDiagnosticsTarget.builder()
                .entity(entity)
                .logTargetSupplier(logTarget)
                .build());
    }

    @VisibleForTesting
    static void shutdownHookBody(ScheduledExecutorService executor, ShutdownActionConfig config) {

        // This is a backstop that halts after the full guarantee even if the wait below itself
        // never returns.
        Future<?> forciblyExitTask = executor.schedule(
                () -> {
                    Runtime.getRuntime().halt(1);
                },
                config.shutdownGuarantee().toNanos(),
                TimeUnit.NANOSECONDS);

        Future<?> stopTask = executor.submit(() -> {
            log.info("Stop task started");
            Stopwatch shutdownInvoked = Stopwatch.createStarted();
            // Actions run in registration order. A RuntimeException or Error from one is logged
            // and the rest still run.
            for (Runnable action : actions) {
                try {
                    action.run();
                } catch (RuntimeException | Error e) {
                    log.error("Exception while shutting down server", e);
                }
            }
            logShutdownDuration(shutdownInvoked);
        });

        // Scheduled before the user-code deadline, so with the defaults the thread dump and
        // histogram are logged at 22 s, before the 25 s timeout is declared.
        ScheduledFuture<?> logDiagnosticsTask = executor.schedule(
                () -> {
                    Diagnostics.logThreadDump(ShutdownActions.class);
                    diagnosticsTarget.ifPresent(
                            data -> Diagnostics.logMemoryHistogram(data.entity(), data.logTargetSupplier()));
                },
                config.diagnosticsTimeout().toNanos(),
                TimeUnit.NANOSECONDS);

        try {
            stopTask.get(config.userCodeTimeout().toNanos(), TimeUnit.NANOSECONDS);
            // On success both timers are cancelled without interruption, so one that has already
            // started is left to finish.
            logDiagnosticsTask.cancel(false);
            forciblyExitTask.cancel(false);
        } catch (TimeoutException e) {
            log.error("Server shutdown exceeded time limit (diagnostics have been logged). Forcibly shutting down", e);

            reportGaugeOne(SHUTDOWN_FAILURE_TIMEOUT_NAME);
            // Logging is shut down here, before halt, because halt ends the JVM without running
            // the finally block.
            Logging.shutdown();
            Runtime.getRuntime().halt(1);
        } catch (InterruptedException | ExecutionException | RuntimeException | Error e) {
            log.error("Server shutdown didn't complete normally. Forcibly shutting down", e);

            reportGaugeOne(SHUTDOWN_FAILURE_ERROR_NAME);
            Logging.shutdown();
            Runtime.getRuntime().halt(1);
        } finally {
            // Reached on the success path, so logging is shut down there as well.
            Logging.shutdown();
        }
    }

    @SuppressWarnings("deprecation")
    private static void reportGaugeOne(MetricName name) {
        // Emits a single gauge reading of 1 under the metric's name and tags directly to the
        // metric log, bypassing any registry.
        MetricLogger.metric(MetricLogs.v1gauge(SafeArg.of(name.safeName(), (Gauge) () -> 1), name.safeTags()));
    }

    private static void logShutdownDuration(Stopwatch shutdownInvoked) {
        // Records the elapsed time of all actions as a timer's max value in microseconds; for
        // example, 1.5 s becomes 1500000.
        MetricLogger.metric(MetricLogV1.builder()
                .type("metric.1")
                .time(OffsetDateTime.now(Clock.systemUTC()))
                .metricName("server.shutdown")
                .metricType("timer")
                .values("max", shutdownInvoked.elapsed(TimeUnit.MICROSECONDS))
                .build());
    }

    private ShutdownActions() {}
}
