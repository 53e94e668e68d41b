// Stand-in for an outside library: names and registers the JVM gauges on a tagged registry.
package com.palantir.tritium.metrics.jvm;

import com.codahale.metrics.Gauge;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

/** Gauges are registered with replacement, so registering twice on one registry is harmless. */
final class InternalJvmMetrics {
    private final TaggedMetricRegistry registry;

    private InternalJvmMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    static InternalJvmMetrics of(TaggedMetricRegistry registry) {
        return new InternalJvmMetrics(registry);
    }

    void gauge(String safeName, Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(MetricName.builder().safeName(safeName).build(), gauge);
    }

    void gauge(String safeName, String tagKey, String tagValue, Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(
                MetricName.builder().safeName(safeName).putSafeTags(tagKey, tagValue).build(), gauge);
    }
}
