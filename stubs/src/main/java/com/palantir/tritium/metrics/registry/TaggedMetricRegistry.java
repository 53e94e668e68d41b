// Stand-in for an outside library: a registry of Dropwizard metrics keyed by tagged metric names.
package com.palantir.tritium.metrics.registry;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import java.util.function.Supplier;

/**
 * Each method that returns a metric returns the one already registered under the name, creating it
 * on first use. Asking for a name that holds a metric of another kind throws.
 */
public interface TaggedMetricRegistry extends TaggedMetricSet {

    Meter meter(MetricName metricName);

    Timer timer(MetricName metricName);

    /** The supplier is called only when no timer is registered under the name. */
    Timer timer(MetricName metricName, Supplier<Timer> timerSupplier);

    Counter counter(MetricName metricName);

    /** The supplier is called only when no counter is registered under the name. */
    Counter counter(MetricName metricName, Supplier<Counter> counterSupplier);

    Histogram histogram(MetricName metricName);

    /** Registers the gauge unless one is already registered under the name; returns the registered gauge. */
    <T> Gauge<T> gauge(MetricName metricName, Gauge<T> gauge);

    /** Registers the gauge, replacing whatever is registered under the name. */
    void registerWithReplacement(MetricName metricName, Gauge<?> gauge);

    /**
     * Adds a live child set; its metrics appear in this registry's metrics with the extra tag
     * {@code tagKey=tagValue}. A child already added under the same tag is replaced.
     */
    void addMetrics(String tagKey, String tagValue, TaggedMetricSet metrics);
}
