package com.palantir.witchcraft.lifecycle;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * stop() interrupts running workers and then waits a bounded time. A timeout or an interrupt is
 * only logged, so stop never throws and the rest of shutdown goes ahead.
 */
public final class ManagedExecutorService implements ManagedLifeCycle {
    private static final SafeLogger log = SafeLoggerFactory.get(ManagedExecutorService.class);
    private final ExecutorService service;
    private final Duration gracefulShutdownDuration;

    public ManagedExecutorService(ExecutorService service) {
        // Default grace period of five seconds.
        this(service, Duration.ofSeconds(5));
    }

    @VisibleForTesting
    ManagedExecutorService(ExecutorService service, Duration gracefulShutdownDuration) {
        this.service = service;
        this.gracefulShutdownDuration = gracefulShutdownDuration;
    }

    @Override
    public void start() {}

    @Override
    public void stop() {
        // immediately interrupt any in-flight workers
        service.shutdownNow();
        try {
            // then, give them a short amount of time to respond before letting server shutdown proceed
            if (!service.awaitTermination(gracefulShutdownDuration.toMillis(), TimeUnit.MILLISECONDS)) {
                log.error(
                        "Executor did not terminate within graceful shutdown duration, "
                                + "your code is likely ignoring an InterruptedException",
                        SafeArg.of("shutdownDuration", gracefulShutdownDuration),
                        SafeArg.of("executor", deadlockAvoidingExecutorName()));
            }
        } catch (InterruptedException e) {
            // restore the interrupt flag
            Thread.currentThread().interrupt();
            // This is logged rather than rethrown, so the manager moves on to stop the remaining
            // objects.
            log.info(
                    "Interrupted while waiting for executor to terminate",
                    SafeArg.of("executor", deadlockAvoidingExecutorName()),
                    e);
        }
    }

    /** Returns a name of this executor that is cheap to call and does not result in any locking. */
    private String deadlockAvoidingExecutorName() {
        // Named executors have a known safe toString. For any other executor, toString is not guaranteed
        // to be cheap or dead-lock free, so only the class name and identity hash are used.
        if (service instanceof NamedExecutorService
                || service instanceof NamedScheduledExecutorService) {
            return service.toString();
        } else {
            return service.getClass().getName() + "@" + System.identityHashCode(service);
        }
    }

    /**
     * LifeCycleManager uses this as the span and log name, so it must stay free of locks on the
     * wrapped executor.
     */
    @Override
    public String toString() {
        String innerToString = deadlockAvoidingExecutorName();
        return "ManagedExecutorService{" + innerToString + "}";
    }
}
