/*
 * Tracks service readiness on top of a DefaultReadinessCheckRegistry, which receives all
 * registration and lookup calls unchanged. Every runChecks result, whether from an outside caller,
 * start() or the startup poller, passes through checkReadiness. That method moves a shared
 * volatile state forward from NOT_READY to READY_FOR_REQUESTS to READY, and never back, firing the
 * matching callback on each step. start() must run first: it checks once on the calling thread
 * and, if not yet READY, schedules runChecks every 100 ms. Polling stops once READY is reached or
 * stop() shuts the executor down.
 */
package com.palantir.witchcraft;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.RateLimiter;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.status.ReadinessCheckType;
import com.palantir.sls.status.readiness.DefaultReadinessCheckRegistry;
import com.palantir.sls.status.readiness.ReadinessCheck;
import com.palantir.sls.status.readiness.ReadinessCheckRegistry;
import com.palantir.sls.status.readiness.ReadinessCheckResult;
import com.palantir.sls.status.readiness.TypedReadinessCheck;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

final class WitchcraftReadinessCheckRegistry implements ReadinessCheckRegistry, ManagedLifeCycle {
    private static final SafeLogger log = SafeLoggerFactory.get(WitchcraftReadinessCheckRegistry.class);
    /**
     * Lets checkReadiness move the readiness field with compareAndSet, so each transition and its
     * callback happen once even when the poller thread and an outside runChecks caller race on the
     * same results.
     */
    private static final AtomicIntegerFieldUpdater<WitchcraftReadinessCheckRegistry> readyUpdater =
            AtomicIntegerFieldUpdater.newUpdater(WitchcraftReadinessCheckRegistry.class, "readiness");

    private static final int NOT_READY = 0;

    // All registered readiness checks considered for endpoint availability have succeeded, while checks not
    // considered for endpoint availability may still be failing.
    private static final int READY_FOR_REQUESTS = 1;

    // All registered readiness checks have succeeded.
    private static final int READY = 2;

    /**
     * Allows 0.2 permits per second, one "not yet ready" line per five seconds, so the poller's
     * ten runs per second do not each log.
     */
    private final RateLimiter loggingLimiter = RateLimiter.create(0.2);
    private final ReadinessCheckRegistry delegate;
    /**
     * Runs the startup polling task, and is the executor handed to the callbacks when readiness is
     * reached through runChecks.
     */
    private final ScheduledExecutorService startupReadinessPoller;
    /**
     * Called with a direct executor when start() reaches the state, and with the poller executor
     * when runChecks reaches it.
     */
    private final Consumer<Executor> onReadyForRequests;
    private final Consumer<Executor> onReady;

    /**
     * Set by schedulePoller; stays null if polling was never scheduled or scheduling was rejected,
     * which is why both cancel sites check for null.
     */
    @Nullable
    private ScheduledFuture<?> future;

    private volatile int readiness = NOT_READY;

    WitchcraftReadinessCheckRegistry(
            ExecutorFactory executors, Consumer<Executor> onReadyForRequests, Consumer<Executor> onReady) {
        this.delegate = new DefaultReadinessCheckRegistry();
        this.startupReadinessPoller = executors.scheduled("startup-readiness-polling-executor")
                .disableAutomaticMetrics()
                .build();
        this.onReadyForRequests = onReadyForRequests;
        this.onReady = onReady;
    }

    boolean isReadyForRequests() {
        // The volatile field is read once so both comparisons test the same value.
        int readinessSnapshot = readiness;
        return readinessSnapshot == READY_FOR_REQUESTS || readinessSnapshot == READY;
    }

    boolean isReady() {
        return readiness == READY;
    }

    @Override
    public void register(String service, ReadinessCheck readinessTest) {
        delegate.register(service, readinessTest);
    }

    @Override
    public void register(ReadinessCheckType service, ReadinessCheck readinessTest) {
        delegate.register(service, readinessTest);
    }

    @Override
    public void register(TypedReadinessCheck readinessTest) {
        delegate.register(readinessTest);
    }

    @Override
    public ReadinessCheck registerIfAbsent(ReadinessCheckType service, Supplier<ReadinessCheck> readinessTest) {
        return delegate.registerIfAbsent(service, readinessTest);
    }

    @Override
    public ReadinessCheck registerIfAbsent(TypedReadinessCheck readinessTest) {
        return delegate.registerIfAbsent(readinessTest);
    }

    @Override
    public Optional<ReadinessCheck> get(ReadinessCheckType service) {
        return delegate.get(service);
    }

    @Override
    public Map<ReadinessCheckType, ReadinessCheckResult> runChecks() {
        Map<ReadinessCheckType, ReadinessCheckResult> results = delegate.runChecks();
        // Each call, including those from the poller, may advance the state using these results.
        checkReadiness(results, startupReadinessPoller);
        return results;
    }

    @Override
    public void start() {
        // Because the first check uses a direct executor, if every check already passes, both
        // callbacks run inside start() on this thread and no poller is scheduled.
        checkReadiness(delegate.runChecks(), MoreExecutors.directExecutor());
        if (readiness != READY) {
            schedulePoller();
        }
    }

    @Override
    public void stop() {
        shutdownPoller();
    }

    private void checkReadiness(
            Map<ReadinessCheckType, ReadinessCheckResult> results, Executor onReadyExecutor) {
        // Once READY, later results are ignored, so a check that starts failing afterwards does
        // not lower the state.
        if (readiness == READY) {
            return;
        }

        List<ReadinessCheckType> successfulChecks = new ArrayList<>();
        List<ReadinessCheckType> failedChecks = new ArrayList<>();
        List<ReadinessCheckType> failedCheckBlockingRequests = new ArrayList<>();
        results.forEach((type, result) -> {
            if (result.successful()) {
                successfulChecks.add(type);
            } else {
                failedChecks.add(type);
                // Readiness state can progress to READY_FOR_REQUESTS if all the failing tests are labelled as
                // *not* considered for endpoint availability.
                if (!allowReadyForRequestsOnFailure(type)) {
                    failedCheckBlockingRequests.add(type);
                }
            }
        });

        boolean stateChanged = false;
        // Example: check A fails and B passes. If A lacks the not-considered tag, the blocking
        // list is non-empty and the state stays NOT_READY. If A has the tag, the state moves to
        // READY_FOR_REQUESTS here, and the step below is skipped because failedChecks is not
        // empty.
        if (failedCheckBlockingRequests.isEmpty() && readyUpdater.compareAndSet(this, NOT_READY, READY_FOR_REQUESTS)) {
            stateChanged = true;

            log.info("Readiness checks relevant to request handling have succeeded",
                    SafeArg.of("succeeded", successfulChecks));
            // A throwing callback is only logged, so the state change stands and the poller task
            // keeps running.
            try {
                onReadyForRequests.accept(onReadyExecutor);
            } catch (Throwable t) {
                log.error("Failed to execute the onReadyForRequests action", t);
            }
        }

        // When every check passes from NOT_READY, both compare-and-sets succeed in one call, so
        // onReadyForRequests always runs before onReady. cancel(false) lets a poller run that is
        // already executing this method finish and stops later runs.
        if (failedChecks.isEmpty() && readyUpdater.compareAndSet(this, READY_FOR_REQUESTS, READY)) {
            log.info("All readiness checks have succeeded", SafeArg.of("succeeded", successfulChecks));
            stateChanged = true;
            if (future != null) {
                future.cancel(false);
            }

            try {
                onReady.accept(onReadyExecutor);
            } catch (Throwable t) {
                log.error("Failed to execute the onReady action", t);
            }
        }

        // Logs only when this call changed nothing and the limiter grants a permit.
        if (!stateChanged && loggingLimiter.tryAcquire()) {
            log.info("Readiness checks have not become successful yet",
                    SafeArg.of("failed", failedChecks),
                    SafeArg.of("failedBlockingRequests", failedCheckBlockingRequests),
                    SafeArg.of("succeeded", successfulChecks));
        }
    }

    private boolean allowReadyForRequestsOnFailure(ReadinessCheckType type) {
        @Nullable
        ReadinessCheck check = delegate.get(type).orElse(null);
        // A type with no registered check counts as blocking requests, as does a check without the
        // tag.
        return check != null
                && check.tags().contains("not-considered-for-endpoint-availability");
    }

    private void schedulePoller() {
        try {
            // With fixed delay, each run starts 100 ms after the previous one ends, so slow checks
            // never overlap.
            this.future = startupReadinessPoller.scheduleWithFixedDelay(
                    () -> {
                        try {
                            runChecks();
                        } catch (RuntimeException | Error e) {
                            log.error("Failed to check readiness", e);
                        }
                    },
                    100,
                    100,
                    TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // Rejection is expected when stop() has already shut the executor down before start().
            // Any other rejection is rethrown.
            if (!startupReadinessPoller.isShutdown()) {
                throw new SafeRuntimeException("Failed to schedule the startup readiness polling task", e);
            } else {
                log.debug("Readiness polling is not enabled because stop has been requested", e);
            }
        }
    }

    private void shutdownPoller() {
        if (future != null) {
            // Cancelling first stops further polls. shutdown() then refuses new scheduling without
            // waiting for a run in progress.
            future.cancel(false);
        }
        startupReadinessPoller.shutdown();
    }
}
