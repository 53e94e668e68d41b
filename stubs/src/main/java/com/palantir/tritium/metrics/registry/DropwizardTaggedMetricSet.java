// Stand-in for an outside library: a live view of an untagged Dropwizard registry as tagged metrics.
package com.palantir.tritium.metrics.registry;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

/** Each Dropwizard metric appears under its name, with no tags. */
public final class DropwizardTaggedMetricSet implements TaggedMetricSet {
    private final MetricRegistry metricRegistry;

    public DropwizardTaggedMetricSet(MetricRegistry metricRegistry) {
        this.metricRegistry = Objects.requireNonNull(metricRegistry, "metricRegistry");
    }

    @Override
    public Map<MetricName, Metric> getMetrics() {
        ImmutableMap.Builder<MetricName, Metric> result = ImmutableMap.builder();
        forEachMetric(result::put);
        return result.build();
    }

    @Override
    public void forEachMetric(BiConsumer<MetricName, Metric> consumer) {
        metricRegistry.getMetrics().forEach((name, metric) ->
                consumer.accept(MetricName.builder().safeName(name).build(), metric));
    }
}
