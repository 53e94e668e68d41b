// Stand-in for an outside library: a tagged metric registry whose histograms and timers use a given reservoir.
package com.palantir.tritium.metrics.registry;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Reservoir;
import com.codahale.metrics.Timer;
import com.google.common.collect.ImmutableMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;

public abstract class AbstractTaggedMetricRegistry implements TaggedMetricRegistry {
    private final Supplier<Reservoir> reservoirSupplier;
    private final ConcurrentMap<MetricName, Metric> metrics = new ConcurrentHashMap<>();
    private final ConcurrentMap<Metric, Reservoir> reservoirs = new ConcurrentHashMap<>();
    private final ConcurrentMap<Map.Entry<String, String>, TaggedMetricSet> children = new ConcurrentHashMap<>();

    /** The supplier is called once for each new histogram or timer. */
    protected AbstractTaggedMetricRegistry(Supplier<Reservoir> reservoirSupplier) {
        this.reservoirSupplier = Objects.requireNonNull(reservoirSupplier, "reservoirSupplier");
    }

    @Override
    public final Meter meter(MetricName metricName) {
        return getOrAdd(metricName, Meter.class, Meter::new);
    }

    @Override
    public final Timer timer(MetricName metricName) {
        return timer(metricName, () -> withReservoir(Timer::new));
    }

    @Override
    public final Timer timer(MetricName metricName, Supplier<Timer> timerSupplier) {
        return getOrAdd(metricName, Timer.class, timerSupplier);
    }

    @Override
    public final Counter counter(MetricName metricName) {
        return counter(metricName, Counter::new);
    }

    @Override
    public final Counter counter(MetricName metricName, Supplier<Counter> counterSupplier) {
        return getOrAdd(metricName, Counter.class, counterSupplier);
    }

    @Override
    public final Histogram histogram(MetricName metricName) {
        return getOrAdd(metricName, Histogram.class, () -> withReservoir(Histogram::new));
    }

    @Override
    public final <T> Gauge<T> gauge(MetricName metricName, Gauge<T> gauge) {
        return getOrAdd(metricName, Gauge.class, () -> gauge);
    }

    @Override
    public final void registerWithReplacement(MetricName metricName, Gauge<?> gauge) {
        metrics.put(Objects.requireNonNull(metricName, "metricName"), Objects.requireNonNull(gauge, "gauge"));
    }

    @Override
    public final void addMetrics(String tagKey, String tagValue, TaggedMetricSet metricSet) {
        children.put(Map.entry(tagKey, tagValue), Objects.requireNonNull(metricSet, "metricSet"));
    }

    @Override
    public final Map<MetricName, Metric> getMetrics() {
        ImmutableMap.Builder<MetricName, Metric> result = ImmutableMap.builder();
        forEachMetric(result::put);
        return result.buildKeepingLast();
    }

    /** Own metrics first, then each child's metrics with the child's tag added. */
    @Override
    public final void forEachMetric(BiConsumer<MetricName, Metric> consumer) {
        metrics.forEach(consumer);
        children.forEach((tag, child) -> child.forEachMetric(
                (name, metric) -> consumer.accept(name.withTag(tag.getKey(), tag.getValue()), metric)));
    }

    /** The reservoir of a histogram or timer that this registry created with its supplier, else null. */
    @Nullable
    public final Reservoir reservoir(Metric metric) {
        return reservoirs.get(metric);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{metrics=" + metrics.size() + ", children=" + children.keySet() + '}';
    }

    private <T extends Metric> T withReservoir(Function<Reservoir, T> factory) {
        Reservoir reservoir = reservoirSupplier.get();
        T metric = factory.apply(reservoir);
        reservoirs.put(metric, reservoir);
        return metric;
    }

    private <T extends Metric> T getOrAdd(MetricName metricName, Class<? super T> kind, Supplier<? extends T> supplier) {
        Objects.requireNonNull(metricName, "metricName");
        Metric metric = metrics.get(metricName);
        if (metric == null) {
            metric = metrics.computeIfAbsent(metricName, _name -> Objects.requireNonNull(supplier.get(), "metric"));
        }
        if (!kind.isInstance(metric)) {
            throw new IllegalArgumentException(
                    metricName + " is already registered as a " + metric.getClass().getSimpleName());
        }
        @SuppressWarnings("unchecked")
        T result = (T) metric;
        return result;
    }
}
