// Stand-in for an outside library: an executor wrapper that records task metrics.
package com.palantir.tritium.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.google.common.util.concurrent.ForwardingExecutorService;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import javax.annotation.Nullable;

/**
 * Records {@code executor.submitted} (meter), {@code executor.running} (counter),
 * {@code executor.duration} (timer) and, when asked, {@code executor.queued-duration} (timer).
 */
class InstrumentedExecutorService extends ForwardingExecutorService {
    private final ExecutorService delegate;
    private final Meter submitted;
    private final Counter running;
    private final Timer duration;

    @Nullable
    private final Timer queuedDuration;

    InstrumentedExecutorService(
            ExecutorService delegate, TaggedMetricRegistry registry, String name, boolean reportQueuedDuration) {
        this.delegate = delegate;
        this.submitted = registry.meter(MetricRegistries.name("executor.submitted", "executor", name));
        this.running = registry.counter(MetricRegistries.name("executor.running", "executor", name));
        this.duration = registry.timer(MetricRegistries.name("executor.duration", "executor", name));
        this.queuedDuration = reportQueuedDuration
                ? registry.timer(MetricRegistries.name("executor.queued-duration", "executor", name))
                : null;
    }

    Runnable wrap(Runnable task) {
        long submittedNanos = submitted();
        return () -> {
            started(submittedNanos);
            try (Timer.Context _timer = duration.time()) {
                task.run();
            } finally {
                running.dec();
            }
        };
    }

    <T> Callable<T> wrap(Callable<T> task) {
        long submittedNanos = submitted();
        return () -> {
            started(submittedNanos);
            try (Timer.Context _timer = duration.time()) {
                return task.call();
            } finally {
                running.dec();
            }
        };
    }

    private long submitted() {
        submitted.mark();
        return System.nanoTime();
    }

    private void started(long submittedNanos) {
        if (queuedDuration != null) {
            queuedDuration.update(System.nanoTime() - submittedNanos, TimeUnit.NANOSECONDS);
        }
        running.inc();
    }

    private <T> List<Callable<T>> wrapAll(Collection<? extends Callable<T>> tasks) {
        return tasks.stream().map(this::wrap).collect(Collectors.toList());
    }

    @Override
    protected ExecutorService delegate() {
        return delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(wrap(command));
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(wrap(task));
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return delegate.submit(wrap(task), result);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(wrap(task));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return delegate.invokeAll(wrapAll(tasks));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        return delegate.invokeAll(wrapAll(tasks), timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return delegate.invokeAny(wrapAll(tasks));
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(wrapAll(tasks), timeout, unit);
    }

    @Override
    public String toString() {
        return "InstrumentedExecutorService{" + delegate + '}';
    }
}
