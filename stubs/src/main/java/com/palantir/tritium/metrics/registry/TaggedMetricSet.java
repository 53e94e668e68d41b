// Stand-in for an outside library: a set of metrics keyed by tagged metric names.
package com.palantir.tritium.metrics.registry;

import com.codahale.metrics.Metric;
import java.util.Map;
import java.util.function.BiConsumer;

public interface TaggedMetricSet {

    /** A snapshot of the metrics currently in the set. */
    Map<MetricName, Metric> getMetrics();

    default void forEachMetric(BiConsumer<MetricName, Metric> consumer) {
        getMetrics().forEach(consumer);
    }
}
