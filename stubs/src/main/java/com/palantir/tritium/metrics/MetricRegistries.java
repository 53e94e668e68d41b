// Stand-in for an outside library: creates Dropwizard registries and instruments executors, thread factories and TLS contexts.
package com.palantir.tritium.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.LockFreeExponentiallyDecayingReservoir;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import javax.net.ssl.SSLContext;

/**
 * The wrappers are transparent: every call reaches the delegate, including shutdown and
 * awaitTermination. Metrics are tagged with the given name: {@code executor=<name>} for executors
 * and thread factories, {@code context=<name>} for TLS contexts.
 */
public final class MetricRegistries {
    private MetricRegistries() {}

    /** A Dropwizard registry whose new histograms and timers use lock-free exponentially decaying reservoirs. */
    public static MetricRegistry createWithLockFreeExponentiallyDecayingReservoirs() {
        return new MetricRegistry() {
            @Override
            public Histogram histogram(String name) {
                return histogram(name, () -> new Histogram(LockFreeExponentiallyDecayingReservoir.builder().build()));
            }

            @Override
            public Timer timer(String name) {
                return timer(name, () -> new Timer(LockFreeExponentiallyDecayingReservoir.builder().build()));
            }
        };
    }

    public static ExecutorBuilder executor() {
        return new ExecutorBuilder();
    }

    public static ScheduledExecutorService instrument(
            TaggedMetricRegistry registry, ScheduledExecutorService delegate, String name) {
        return new InstrumentedScheduledExecutorService(delegate, registry, name);
    }

    public static ThreadFactory instrument(TaggedMetricRegistry registry, ThreadFactory delegate, String name) {
        return new InstrumentedThreadFactory(delegate, registry, name);
    }

    public static SSLContext instrument(TaggedMetricRegistry registry, SSLContext delegate, String name) {
        return InstrumentedSslContext.wrap(delegate, registry, name);
    }

    static MetricName name(String safeName, String tagKey, String tagValue) {
        return MetricName.builder().safeName(safeName).putSafeTags(tagKey, tagValue).build();
    }

    public static final class ExecutorBuilder {
        private TaggedMetricRegistry registry;
        private String name;
        private ExecutorService executor;
        private boolean reportQueuedDuration = true;

        private ExecutorBuilder() {}

        public ExecutorBuilder registry(TaggedMetricRegistry value) {
            this.registry = Objects.requireNonNull(value, "registry");
            return this;
        }

        public ExecutorBuilder name(String value) {
            this.name = Objects.requireNonNull(value, "name");
            return this;
        }

        public ExecutorBuilder executor(ExecutorService value) {
            this.executor = Objects.requireNonNull(value, "executor");
            return this;
        }

        /** Whether the time a task waits between submission and start is recorded; on by default. */
        public ExecutorBuilder reportQueuedDuration(boolean value) {
            this.reportQueuedDuration = value;
            return this;
        }

        public ExecutorService build() {
            return new InstrumentedExecutorService(
                    Objects.requireNonNull(executor, "executor is required"),
                    Objects.requireNonNull(registry, "registry is required"),
                    Objects.requireNonNull(name, "name is required"),
                    reportQueuedDuration);
        }
    }
}
