// Stand-in for an outside library: on a schedule, logs every metric of a tagged registry to the metric log.
package com.palantir.sls.logging.metric;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metered;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.AbstractTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.LockFreeExponentiallyDecayingReservoirWithExemplars;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.api.logging.MetricLogV1;
import com.palantir.witchcraft.api.logging.Sample;
import com.palantir.witchcraft.api.logging.TraceId;
import java.io.Closeable;
import java.time.Clock;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metric types and values: gauge {value}; counter {count}; meter {count, 1m, 5m, 15m, mean}
 * (events per second); histogram {count, min, max, mean, stddev, p50, p95, p99, p999}; timer
 * {count, 1m, 5m, 15m} rates plus the histogram values as durations in microseconds (so its
 * "mean" is the mean duration). A histogram or timer whose exemplar reservoir holds an exemplar has it
 * as the one sample {value} (in the unit of the line's values), with the exemplar's trace id.
 */
public final class ScheduledTaggedMetricLogReporter implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(ScheduledTaggedMetricLogReporter.class);
    private static final double NANOS_PER_MICRO = TimeUnit.MICROSECONDS.toNanos(1);

    private final TaggedMetricRegistry registry;
    private final ScheduledExecutorService scheduledExecutor;
    private final ExecutorService reportingExecutor;
    private final IncludeGauges includeGauges;
    private final Duration initialDelay;
    private final Duration reportingInterval;

    @Nullable
    private ScheduledFuture<?> scheduled;

    private ScheduledTaggedMetricLogReporter(Builder builder) {
        this.registry = Preconditions.checkNotNull(builder.registry, "registry");
        this.scheduledExecutor = Preconditions.checkNotNull(builder.scheduledExecutor, "scheduledExecutor");
        this.reportingExecutor = Preconditions.checkNotNull(builder.reportingExecutor, "reportingExecutor");
        this.includeGauges = builder.includeGauges;
        this.initialDelay = builder.initialDelay;
        this.reportingInterval = builder.reportingInterval;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Reports after the initial delay, then every reporting interval. */
    public void start() {
        start(reportingInterval.toNanos(), TimeUnit.NANOSECONDS);
    }

    /** Reports after the initial delay, then every period. */
    public synchronized void start(long period, TimeUnit unit) {
        Preconditions.checkState(scheduled == null, "Reporter already started");
        // The scheduler thread only hands off, so a slow report never delays the schedule.
        scheduled = scheduledExecutor.scheduleAtFixedRate(
                () -> {
                    try {
                        reportingExecutor.execute(this::report);
                    } catch (RejectedExecutionException e) {
                        log.warn("Metric report skipped: the reporting executor rejected it", e);
                    }
                },
                initialDelay.toNanos(),
                unit.toNanos(period),
                TimeUnit.NANOSECONDS);
    }

    /** Stops the schedule; a report already running finishes. */
    @Override
    public synchronized void close() {
        if (scheduled != null) {
            scheduled.cancel(false);
        }
    }

    private void report() {
        OffsetDateTime now = OffsetDateTime.now(Clock.systemUTC());
        registry.forEachMetric((name, metric) -> {
            try {
                MetricLogV1 record = toRecord(name, metric, now);
                if (record != null) {
                    MetricLogger.metric(record);
                }
            } catch (RuntimeException e) {
                // One failing metric (e.g. a throwing gauge) must not stop the rest.
                log.warn("Failed to report metric {}", name, e);
            }
        });
    }

    @Nullable
    private MetricLogV1 toRecord(MetricName name, Metric metric, OffsetDateTime now) {
        Map<String, Object> values = new LinkedHashMap<>();
        List<Sample> samples = List.of();
        String type;
        if (metric instanceof Gauge) {
            if (includeGauges != IncludeGauges.YES) {
                return null;
            }
            type = "gauge";
            values.put("value", ((Gauge<?>) metric).getValue());
        } else if (metric instanceof Counter) {
            type = "counter";
            values.put("count", ((Counter) metric).getCount());
        } else if (metric instanceof Timer) {
            type = "timer";
            putRates(values, (Timer) metric);
            putSnapshot(values, ((Timer) metric).getSnapshot(), NANOS_PER_MICRO);
            samples = exemplar(metric, NANOS_PER_MICRO);
        } else if (metric instanceof Meter) {
            type = "meter";
            putRates(values, (Meter) metric);
        } else if (metric instanceof Histogram) {
            type = "histogram";
            values.put("count", ((Histogram) metric).getCount());
            putSnapshot(values, ((Histogram) metric).getSnapshot(), 1);
            samples = exemplar(metric, 1);
        } else {
            return null;
        }
        return MetricLogV1.builder()
                .type("metric.1")
                .time(now)
                .metricName(name.safeName())
                .metricType(type)
                .values(values)
                .tags(name.safeTags())
                .samples(samples)
                .build();
    }

    private List<Sample> exemplar(Metric metric, double divisor) {
        if (registry instanceof AbstractTaggedMetricRegistry tagged
                && tagged.reservoir(metric) instanceof LockFreeExponentiallyDecayingReservoirWithExemplars reservoir) {
            return reservoir.exemplar().stream()
                    .map(e -> Sample.builder()
                            .values("value", e.value() / divisor)
                            .traceId(Optional.of(TraceId.of(e.metadata().toString())))
                            .build())
                    .toList();
        }
        return List.of();
    }

    private static void putRates(Map<String, Object> values, Metered metered) {
        values.put("count", metered.getCount());
        values.put("1m", metered.getOneMinuteRate());
        values.put("5m", metered.getFiveMinuteRate());
        values.put("15m", metered.getFifteenMinuteRate());
        values.put("mean", metered.getMeanRate());
    }

    private static void putSnapshot(Map<String, Object> values, Snapshot snapshot, double divisor) {
        values.put("min", snapshot.getMin() / divisor);
        values.put("max", snapshot.getMax() / divisor);
        values.put("mean", snapshot.getMean() / divisor);
        values.put("stddev", snapshot.getStdDev() / divisor);
        values.put("p50", snapshot.getMedian() / divisor);
        values.put("p95", snapshot.get95thPercentile() / divisor);
        values.put("p99", snapshot.get99thPercentile() / divisor);
        values.put("p999", snapshot.get999thPercentile() / divisor);
    }

    public static final class Builder {
        private TaggedMetricRegistry registry;
        private ScheduledExecutorService scheduledExecutor;
        private ExecutorService reportingExecutor;
        private IncludeGauges includeGauges = IncludeGauges.NO;
        private Duration initialDelay = Duration.ZERO;
        private Duration reportingInterval = Duration.ofSeconds(30);

        private Builder() {}

        public Builder registry(TaggedMetricRegistry value) {
            this.registry = value;
            return this;
        }

        public Builder scheduledExecutor(ScheduledExecutorService value) {
            this.scheduledExecutor = value;
            return this;
        }

        public Builder reportingExecutor(ExecutorService value) {
            this.reportingExecutor = value;
            return this;
        }

        public Builder includeGauges(IncludeGauges value) {
            this.includeGauges = Preconditions.checkNotNull(value, "includeGauges");
            return this;
        }

        public Builder initialDelay(Duration value) {
            this.initialDelay = Preconditions.checkNotNull(value, "initialDelay");
            return this;
        }

        public Builder reportingInterval(Duration value) {
            this.reportingInterval = Preconditions.checkNotNull(value, "reportingInterval");
            return this;
        }

        public ScheduledTaggedMetricLogReporter build() {
            return new ScheduledTaggedMetricLogReporter(this);
        }
    }
}
