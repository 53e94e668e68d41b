/*
 * Tests ManagedScheduledTask, a task run on a lifecycle-managed scheduled executor. Its period,
 * until time, run on stop and error handler come from ManagedScheduledTaskConfig. Every task is
 * wrapped to count its runs in runs. runsSettle checks that the count stops moving, which is how a
 * paused or stopped task is told apart from a running one. Period and until time are Refreshables,
 * so updating them after start has to reschedule, pause or end the task. A config with both a rate
 * and a delay must be rejected at build time.
 */
package com.palantir.witchcraft.lifecycle;

import static com.palantir.witchcraft.lifecycle.ExecutorFactoryTest.await;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.witchcraft.config.DefaultRefreshable;
import com.palantir.witchcraft.config.Refreshable;
import com.palantir.witchcraft.health.UncaughtErrorsHealthCheck;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ManagedScheduledTaskTest {
    /**
     * A 10 ms period, short enough for many runs within runsSettle's waits.
     */
    private static final Optional<Duration> FAST = Optional.of(Duration.ofMillis(10));

    private final LifeCycleManager lifeCycleManager = new LifeCycleManager();
    /**
     * Built before start, so the lifecycle manager owns it and stops it with the tasks.
     */
    private final ScheduledExecutorService executor = ExecutorFactory.builder()
            .lifeCycleManager(lifeCycleManager)
            .taggedMetrics(new DefaultTaggedMetricRegistry())
            .uncaughtErrors(new UncaughtErrorsHealthCheck())
            .build()
            .scheduled("task-executor")
            .build();
    private final AtomicInteger runs = new AtomicInteger();

    @Test
    void runsAtThePeriodItsConfigGivesAndFollowsChanges() throws Exception {
        // One hour to begin with, so nothing runs until the period is shortened.
        DefaultRefreshable<Optional<Duration>> period = new DefaultRefreshable<>(Optional.of(Duration.ofHours(1)));
        manage(ManagedScheduledTaskConfig.builder().atFixedRate(period).runOnStop(true), () -> {});
        lifeCycleManager.start();
        // With a one-hour period nothing runs in the first 350 ms, so the first run waits a full
        // period rather than starting at once.
        assertThat(runsSettle()).isZero();

        period.update(FAST);
        await(() -> runs.get() >= 3);
        // An empty period pauses the task.
        period.update(Optional.empty());
        int settled = runsSettle();
        lifeCycleManager.stop(); // without a period, no final run
        assertThat(runs).hasValue(settled);
    }

    @Test
    void stopsAtItsUntilTimeRunsOnStopAndGoesOnPastFailures() throws Exception {
        // An until time of now means the task is already past its end at start.
        DefaultRefreshable<Optional<Instant>> until = new DefaultRefreshable<>(Optional.of(Instant.now()));
        AtomicInteger errors = new AtomicInteger();
        manage(ManagedScheduledTaskConfig.builder().withFixedDelay(Refreshable.only(FAST)).until(until).runOnStop(true)
                .errorHandler(_e -> errors.incrementAndGet()), () -> {
                    // runs is incremented before this body, so odd counts throw an AssertionError
                    // and even counts an IllegalStateException, and both must reach the error
                    // handler.
                    if (runs.get() % 2 == 0) {
                        throw new IllegalStateException();
                    }
                    throw new AssertionError();
                });
        lifeCycleManager.start();
        // Past its until time the task does not run at all, even with a 10 ms delay.
        assertThat(runsSettle()).isZero();

        Instant end = Instant.now().plusSeconds(1);
        // Moving the until time one second ahead resumes the task until then.
        until.update(Optional.of(end));
        await(() -> errors.get() >= 4);
        // Sleeps up to the end time so the settled count is taken after the task has ended itself.
        Thread.sleep(Math.max(0, Duration.between(Instant.now(), end).toMillis()));
        int settled = runsSettle();
        lifeCycleManager.stop();
        // One error more than settled runs: runOnStop gives a final run even past the until time,
        // and that run's error is handled too.
        assertThat(errors).hasValue(settled + 1);

        ManagedScheduledTaskConfig.Builder twoDurations = ManagedScheduledTaskConfig.builder()
                .atFixedRate(Refreshable.only(FAST))
                .withFixedDelay(Refreshable.only(FAST));
        // A config with both a rate and a delay is rejected when built.
        assertThatThrownBy(() -> manage(twoDurations, () -> {})).hasMessageContaining("Exactly one duration");
    }

    /**
     * Each task gets the shared executor and is wrapped to count a run before its body, so a body
     * that throws is still counted.
     */
    private void manage(ManagedScheduledTaskConfig.Builder config, Runnable task) {
        lifeCycleManager.manage(ManagedScheduledTask.create(config.scheduledExecutorService(executor)
                .task(() -> {
                    runs.incrementAndGet();
                    task.run();
                })
                .build()));
    }

    /**
     * Waits 200 ms for runs in flight to finish, checks that 150 ms more adds none, and returns
     * the steady count.
     */
    private int runsSettle() throws InterruptedException {
        Thread.sleep(200);
        int settled = runs.get();
        Thread.sleep(150);
        assertThat(runs).hasValue(settled);
        return settled;
    }
}
