/*
 * Turns endpoint arguments into a per-endpoint sink backed by a tagged metric registry. The
 * endpoint's service, name and lifecycle stage, plus the framework given at construction, select
 * an EndpointMetrics error meter and response timer once. The returned sink only updates those
 * two.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.concurrent.TimeUnit;

/**
 * Records metrics to a {@link TaggedMetricRegistry}.
 */
public final class TaggedMetricsSink implements EndpointMetricsSink {
    private final TaggedMetricRegistry metricRegistry;
    private final String framework;

    public TaggedMetricsSink(TaggedMetricRegistry metricRegistry, String framework) {
        this.metricRegistry = metricRegistry;
        this.framework = framework;
    }

    @Override
    public EndpointSink endpoint(EndpointSinkArgs args) {
        // The meter and timer are looked up once per endpoint here, not once per request, so the
        // sink's callbacks do no registry lookups.
        EndpointMetrics metrics = EndpointMetrics.builder()
                .registry(metricRegistry)
                .serviceName(args.service())
                .endpoint(args.endpoint())
                .framework(framework)
                .lifecycleStage(args.lifecycleStage().toInternal())
                .build();

        Meter error = metrics.responseError();
        Timer response = metrics.response();

        return new EndpointSink() {
            @Override
            public void status(int statusCode) {
                // Integer division keeps only the hundreds digit: 503 / 100 = 5 marks an error,
                // while 499 / 100 = 4 does not; no other status class is counted.
                if (statusCode / 100 == 5) {
                    error.mark();
                }
            }

            @Override
            public void durationNanoseconds(long nanoseconds) {
                // Every duration is recorded, whatever the status.
                response.update(nanoseconds, TimeUnit.NANOSECONDS);
            }
        };
    }
}
