/*
 * Tests that ExecutorFactory builds fixed, cached and scheduled executors that share their name
 * with their threads, carry the caller's trace into tasks and record tagged metrics. Errors thrown
 * by their tasks are reported to a health check, and the LifeCycleManager shuts the executors
 * down. Executors are built before the manager starts. The run helper then reports the thread
 * name, daemon flag and trace id seen inside each task. Errors thrown on the fixed and cached
 * pools reach the health check under the executor's name, while a scheduled task's exception does
 * not. After start, new scheduled executors are refused, and any other new executor is left out of
 * lifecycle management.
 */
package com.palantir.witchcraft.lifecycle;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.tracing.Tracer;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.witchcraft.health.UncaughtErrorsHealthCheck;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ExecutorFactoryTest {

    @Test
    void buildsNamedTracedInstrumentedExecutorsOnTheSharedPoolStoppedByTheLifeCycle() throws Exception {
        LifeCycleManager lifeCycleManager = new LifeCycleManager();
        DefaultTaggedMetricRegistry metrics = new DefaultTaggedMetricRegistry();
        UncaughtErrorsHealthCheck uncaughtErrors = new UncaughtErrorsHealthCheck();
        ExecutorFactory executors = ExecutorFactory.builder()
                .lifeCycleManager(lifeCycleManager)
                .taggedMetrics(metrics)
                .uncaughtErrors(uncaughtErrors)
                .build();
        // The name given here becomes the thread name prefix, the "executor" metric tag and the
        // uncaught-errors key.
        ExecutorService fixed = executors.fixed("fixed-pool").numThreads(2).build();
        ExecutorService cached = executors.cached("cached-pool").build();
        ScheduledExecutorService scheduled = executors.scheduled("scheduled-pool").build();
        // Only executors built before this call are stopped with the lifecycle, as the end of the
        // test shows.
        lifeCycleManager.start();

        Tracer.fastStartSpan("caller");
        // The caller's trace id, which every task below must see.
        String id = Tracer.getTraceId();
        try {
            // Shared pool threads are daemon threads, renamed after the executor while a task runs.
            assertThat(fixed.submit(ExecutorFactoryTest::run).get(5, SECONDS)).isEqualTo("fixed-pool-0 true " + id);
            assertThat(cached.submit(ExecutorFactoryTest::run).get(5, SECONDS)).isEqualTo("cached-pool-0 true " + id);
            // Unlike the shared pool's threads, the scheduled executor's thread is not a daemon.
            assertThat(scheduled.schedule(ExecutorFactoryTest::run, 0, SECONDS).get(5, SECONDS))
                    .isEqualTo("scheduled-pool-0 false " + id);
        } finally {
            // Completes the span opened above so the trace does not stay set on this thread.
            Tracer.fastCompleteSpan();
        }
        // Each executor registers an executor.submitted metric tagged with its own name.
        assertThat(metrics.getMetrics().keySet()).filteredOn(name -> name.safeName().equals("executor.submitted"))
                .extracting(name -> name.safeTags().get("executor"))
                .contains("fixed-pool", "cached-pool", "scheduled-pool");

        assertThat(uncaughtErrors.checkHealth().state()).isEqualTo(HealthState.HEALTHY);
        // An exception, not an Error, thrown from a scheduled task never becomes a health check
        // entry.
        scheduled.execute(() -> {
            throw new IllegalStateException("an exception, not an error");
        });
        fixed.execute(() -> {
            throw new AssertionError("boom");
        });
        cached.execute(() -> {
            throw new OutOfMemoryError("boom");
        });
        // Waits for both Errors to be recorded; the scheduled task's exception never adds a key,
        // so two keys is the end state.
        await(() -> uncaughtErrors.checkHealth().params().size() == 2);
        scheduled.submit(() -> {}).get(5, SECONDS); // one thread: the exception has been handled
        assertThat(uncaughtErrors.checkHealth().state()).isEqualTo(HealthState.WARNING);
        // Params map each executor name to the Error classes its tasks threw; scheduled-pool is
        // absent.
        assertThat(uncaughtErrors.checkHealth().params()).isEqualTo(
                Map.of("fixed-pool", List.of(AssertionError.class), "cached-pool", List.of(OutOfMemoryError.class)));

        // After start, scheduled executors are refused; others are built but not managed.
        assertThatThrownBy(() -> executors.scheduled("late")).isInstanceOf(SafeIllegalStateException.class);
        // Built after start, so stop leaves it running.
        ExecutorService late = executors.cached("late").build();
        lifeCycleManager.stop();
        // stop shuts down every executor built before start.
        assertThat(List.of(fixed, cached, scheduled)).allMatch(ExecutorService::isShutdown);
        assertThat(late.isShutdown()).isFalse();
    }

    /**
     * Polls every 10 ms for at most 1000 tries, about 10 seconds, then asserts once more so a
     * timeout fails with a message; ManagedScheduledTaskTest reuses it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertThat(condition.getAsBoolean()).as("condition met within 10 s").isTrue();
    }

    private static String run() {
        Thread thread = Thread.currentThread();
        // Thread name, daemon flag and trace id (empty without a trace) joined by spaces, for
        // example "fixed-pool-0 true" followed by the caller's id.
        return thread.getName() + " " + thread.isDaemon() + " " + (Tracer.hasTraceId() ? Tracer.getTraceId() : "");
    }
}
