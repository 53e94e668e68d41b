// Stand-in for an outside library: builds metric log records.
package com.palantir.sls.logging.metric;

import com.codahale.metrics.Gauge;
import com.palantir.logsafe.Arg;
import com.palantir.witchcraft.api.logging.MetricLogV1;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.Map;

public final class MetricLogs {
    /** A gauge reading taken now: metric name from the arg's name, {"value": gauge value}. */
    @SuppressWarnings("rawtypes") // callers pass raw gauges too
    public static MetricLogV1 v1gauge(Arg<? extends Gauge> nameAndGauge, Map<String, String> tags) {
        return MetricLogV1.builder()
                .type("metric.1")
                .time(OffsetDateTime.now(Clock.systemUTC()))
                .metricName(nameAndGauge.getName())
                .metricType("gauge")
                .values("value", nameAndGauge.getValue().getValue())
                .tags(tags)
                .build();
    }

    private MetricLogs() {}
}
