/*
 * Runs a task on a scheduled executor at a period read from a refreshable, and reschedules
 * whenever that period or an optional end instant changes. start subscribes to both refreshables
 * once and then schedules. Every change and every lifecycle call goes through the synchronized
 * updateSchedule, which cancels the current futures first. It schedules again only if the task is
 * started, a period is present and the end instant is still ahead, and it also schedules a one-off
 * re-check that cancels the task at that end instant. Each run goes through ExceptionHandlingTask,
 * so a thrown exception reaches the error handler.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.refreshable.Refreshable;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;

public final class ManagedScheduledTask implements ManagedLifeCycle {

    /** Shortest time that could be waited for scheduled tasks. */
    private static final long MINIMUM_NANOS = 1;

    private final Optional<Duration> initialDelay;
    private final Refreshable<Optional<Duration>> durationRefreshable;
    private final Refreshable<Optional<Instant>> untilRefreshable;
    private final Clock clock;
    private final ScheduledExecutorService scheduledExecutorService;
    private final Runnable task;
    private final boolean runOnStart;
    private final boolean runOnStop;
    private final boolean fixedDelay;
    /**
     * Written by start and stop and read under the lock in updateSchedule; a subscription callback
     * that arrives after stop sees false and only cancels.
     */
    private boolean started = false;
    private @Nullable Future<?> taskFuture = null;
    private @Nullable Future<?> taskShutdownFuture = null;

    /**
     * The builder guarantees that exactly one of the three duration refreshables is non-null, so
     * firstNonNull just picks that one. Fixed-delay scheduling is chosen only when withFixedDelay
     * was set, so both atFixedRate and the deprecated duration run at a fixed rate.
     */
    public static ManagedScheduledTask create(ManagedScheduledTaskConfig config) {
        return new ManagedScheduledTask(
                config.scheduledExecutorService(),
                config.initialDelay(),
                ObjectUtils.firstNonNull(
                        config.withFixedDelay(),
                        config.atFixedRate(),
                        // Deprecation branch is at the end. The delay type determines fixed rate vs. fixed delay.
                        config.duration()),
                config.withFixedDelay() != null,
                config.until(),
                config.clock(),
                config.runOnStart(),
                config.runOnStop(),
                config.errorHandler(),
                config.task());
    }

    @Deprecated
    public static ManagedScheduledTask create(
            ScheduledExecutorService scheduledExecutorService,
            com.palantir.witchcraft.config.Refreshable<Optional<Duration>> durationRefreshable,
            boolean runOnStop,
            Runnable task) {
        return ManagedScheduledTask.create(ManagedScheduledTaskConfig.builder()
                .scheduledExecutorService(scheduledExecutorService)
                .atFixedRate(durationRefreshable)
                .runOnStop(runOnStop)
                .task(task)
                .build());
    }

    private ManagedScheduledTask(
            ScheduledExecutorService scheduledExecutorService,
            Optional<Duration> initialDelay,
            Refreshable<Optional<Duration>> durationRefreshable,
            boolean fixedDelay,
            Refreshable<Optional<Instant>> untilRefreshable,
            Clock clock,
            boolean runOnStart,
            boolean runOnStop,
            Consumer<Throwable> errorHandler,
            Runnable task) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.initialDelay = initialDelay;
        this.durationRefreshable = durationRefreshable;
        this.untilRefreshable = untilRefreshable;
        this.clock = clock;
        // Wrapped because an exception escaping a periodic task suppresses all its later runs on a
        // ScheduledExecutorService.
        this.task = new ExceptionHandlingTask(task, errorHandler);
        this.runOnStart = runOnStart;
        this.runOnStop = runOnStop;
        this.fixedDelay = fixedDelay;
    }

    @Override
    public void start() {
        // Subscriptions are made only on the first start, so a start after stop registers no
        // duplicate listeners; each listener pairs the new value with the other refreshable's
        // current value.
        if (!started) {
            durationRefreshable.subscribe(duration -> updateSchedule(duration, untilRefreshable.current()));
            untilRefreshable.subscribe(until -> updateSchedule(durationRefreshable.current(), until));
        }
        started = true;
        updateSchedule();
    }

    @Override
    public void stop() {
        // Clearing started first makes updateSchedule cancel both futures and return without
        // scheduling. The final run happens on the caller's thread, through the error handler, and
        // only when a period is currently configured.
        started = false;
        updateSchedule();
        if (runOnStop && durationRefreshable.current().isPresent()) {
            task.run();
        }
    }

    private void updateSchedule() {
        updateSchedule(durationRefreshable.current(), untilRefreshable.current());
    }

    private synchronized void updateSchedule(Optional<Duration> maybeDuration, Optional<Instant> untilDuration) {
        ensureStopped();
        if (!started || maybeDuration.isEmpty()) {
            return;
        }
        // An end instant equal to or before the clock's current time leaves the task cancelled.
        if (untilDuration.isPresent() && untilDuration.get().compareTo(Instant.now(clock)) <= 0) {
            return;
        }
        Duration duration = maybeDuration.get();
        if (fixedDelay) {
            // The initial delay is the configured one, else zero with runOnStart, else one full
            // period. For example, a 10 s period with no initialDelay and runOnStart false gives a
            // first run 10000 ms after scheduling, then one every 10000 ms. toMillis drops any
            // sub-millisecond part.
            taskFuture = scheduledExecutorService.scheduleWithFixedDelay(
                    task,
                    initialDelay.orElse(runOnStart ? Duration.ZERO : duration).toMillis(),
                    duration.toMillis(),
                    TimeUnit.MILLISECONDS);
        } else {
            taskFuture = scheduledExecutorService.scheduleAtFixedRate(
                    task,
                    initialDelay.orElse(runOnStart ? Duration.ZERO : duration).toMillis(),
                    duration.toMillis(),
                    TimeUnit.MILLISECONDS);
        }

        if (untilDuration.isPresent()) {
            Duration timeLeft = Duration.between(Instant.now(clock), untilDuration.get());
            // Schedules the re-check that cancels the task at the end instant. The delay is
            // clamped to 1 ns because the clock may already have passed until since the earlier
            // check, which would make timeLeft negative.
            taskShutdownFuture = scheduledExecutorService.schedule(
                    (Runnable) this::updateSchedule, Math.max(MINIMUM_NANOS, timeLeft.toNanos()), TimeUnit.NANOSECONDS);
        }
    }

    private void ensureStopped() {
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }
        if (taskShutdownFuture != null) {
            taskShutdownFuture.cancel(true);
        }
    }

    private static final class ExceptionHandlingTask implements Runnable {
        private final Runnable delegate;
        private final Consumer<Throwable> errorHandler;

        ExceptionHandlingTask(Runnable delegate, Consumer<Throwable> errorHandler) {
            this.delegate = delegate;
            this.errorHandler = errorHandler;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } catch (RuntimeException | Error t) {
                errorHandler.accept(t);
            }
        }
    }
}
