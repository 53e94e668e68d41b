// Stand-in for an outside library: a scheduled executor wrapper that records task metrics.
package com.palantir.tritium.metrics;

import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The executor metrics without queued duration; each run of a periodic task is timed. */
final class InstrumentedScheduledExecutorService extends InstrumentedExecutorService
        implements ScheduledExecutorService {
    private final ScheduledExecutorService delegate;

    InstrumentedScheduledExecutorService(ScheduledExecutorService delegate, TaggedMetricRegistry registry, String name) {
        super(delegate, registry, name, false);
        this.delegate = delegate;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return delegate.schedule(wrap(command), delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return delegate.schedule(wrap(callable), delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return delegate.scheduleAtFixedRate(wrap(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return delegate.scheduleWithFixedDelay(wrap(command), initialDelay, delay, unit);
    }
}
