// Stand-in for an outside library: a thread factory wrapper that counts created and running threads.
package com.palantir.tritium.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.util.concurrent.ThreadFactory;

/** Records {@code executor.threads.created} (meter) and {@code executor.threads.running} (counter). */
final class InstrumentedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;
    private final Meter created;
    private final Counter running;

    InstrumentedThreadFactory(ThreadFactory delegate, TaggedMetricRegistry registry, String name) {
        this.delegate = delegate;
        this.created = registry.meter(MetricRegistries.name("executor.threads.created", "executor", name));
        this.running = registry.counter(MetricRegistries.name("executor.threads.running", "executor", name));
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = delegate.newThread(() -> {
            running.inc();
            try {
                task.run();
            } finally {
                running.dec();
            }
        });
        if (thread != null) {
            created.mark();
        }
        return thread;
    }

    @Override
    public String toString() {
        return "InstrumentedThreadFactory{" + delegate + '}';
    }
}
