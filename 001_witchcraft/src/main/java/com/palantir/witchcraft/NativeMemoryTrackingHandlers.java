/*
 * Turns JFR native memory tracking events into metric log records instead of registry metrics.
 * handleNmtUsage handles one memory category per event, and handleNmtUsageTotal handles the
 * process-wide totals. Both read reserved and committed bytes, take the event start time in UTC,
 * and emit three gauge records: reserved, committed, and committed divided by reserved. Metric
 * names come from a NativeMemoryTrackingMetrics bound to a private registry that is used only to
 * build names.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.RatioGauge;
import com.palantir.sls.logging.metric.MetricLogger;
import com.palantir.witchcraft.api.logging.MetricLogV1;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.time.UtcTimestamp;
import com.palantir.witchcraft.metrics.NativeMemoryTrackingMetrics;

import java.time.OffsetDateTime;

import jdk.jfr.consumer.RecordedEvent;

final class NativeMemoryTrackingHandlers {
    static final String NMT_USAGE_EVENT = "jdk.NativeMemoryUsage";
    static final String NMT_USAGE_TOTAL_EVENT = "jdk.NativeMemoryUsageTotal";
    /**
     * Nothing in this class registers a metric in this registry; it lets the generated builders
     * produce MetricName values.
     */
    private static final NativeMemoryTrackingMetrics EMPTY_NMT_METRICS =
            NativeMemoryTrackingMetrics.of(new DefaultTaggedMetricRegistry());

    private NativeMemoryTrackingHandlers() {}

    static void handleNmtUsage(RecordedEvent event) {
        String category = event.getValue("type");
        long reserved = event.getValue("reserved");
        long committed = event.getValue("committed");
        OffsetDateTime timestamp = UtcTimestamp.utc(event.getStartTime());
        emitMetricLog(reserved(category), timestamp, reserved);
        emitMetricLog(committed(category), timestamp, committed);
        // Ratio.getValue returns NaN when reserved is 0. Otherwise, with 256 bytes committed of
        // 1024 reserved, the utilization is 0.25.
        emitMetricLog(
                utilization(category),
                timestamp,
                RatioGauge.Ratio.of(committed, reserved).getValue());
    }

    static void handleNmtUsageTotal(RecordedEvent event) {
        long reserved = event.getValue("reserved");
        long committed = event.getValue("committed");
        OffsetDateTime timestamp = UtcTimestamp.utc(event.getStartTime());
        emitMetricLog(NativeMemoryTrackingMetrics.totalReservedMetricName(), timestamp, reserved);
        emitMetricLog(NativeMemoryTrackingMetrics.totalCommittedMetricName(), timestamp, committed);
        emitMetricLog(
                NativeMemoryTrackingMetrics.totalUtilizationMetricName(),
                timestamp,
                RatioGauge.Ratio.of(committed, reserved).getValue());
    }

    private static void emitMetricLog(MetricName metricName, OffsetDateTime timestamp, Number value) {
        // Each record holds one gauge sample under the key "value", stamped with the event time
        // and the name's safe tags.
        MetricLogger.metric(MetricLogV1.builder()
                .type("metric.1")
                .time(timestamp)
                .metricName(metricName.safeName())
                .metricType("gauge")
                .values("value", value)
                .tags(metricName.safeTags())
                .build());
    }

    /**
     * These three helpers differ only in which builder they start from, and each returns just the
     * name.
     */
    private static MetricName reserved(String category) {
        return EMPTY_NMT_METRICS.reserved().category(category).buildMetricName();
    }

    private static MetricName committed(String category) {
        return EMPTY_NMT_METRICS.committed().category(category).buildMetricName();
    }

    private static MetricName utilization(String category) {
        return EMPTY_NMT_METRICS.utilization().category(category).buildMetricName();
    }
}
