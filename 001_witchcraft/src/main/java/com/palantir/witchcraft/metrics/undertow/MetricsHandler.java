/*
 * Counts every completed Undertow exchange into server-wide meters taken once from
 * UndertowServerMetrics. These are all responses, one meter per status class from 1xx to 5xx, a
 * separate 500 meter and an unmatched-request meter for 404s. handleRequest only registers the
 * shared completion listener and hands the exchange on; all counting happens when the exchange
 * completes.
 */
package com.palantir.witchcraft.metrics.undertow;

import com.codahale.metrics.Meter;
import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

/**
 * Records request and response metrics using a {@link TaggedMetricRegistry}.
 */
public final class MetricsHandler implements HttpHandler {

    /**
     * type = meter
     * unit = request
     */
    public static final String UNMATCHED_PATH_METRIC = "request.unmatched";

    /**
     * type = meter
     * unit = response
     */
    public static final String ALL_RESPONSE_METRIC = "response.all";

    /**
     * type = meter
     * unit = response
     */
    public static final String STATUS_RESPONSE_METRIC = "response";

    /**
     * type = meter
     * unit = response
     */
    public static final String STATUS_RESPONSE_500_METRIC = "response.500";

    private final HttpHandler next;
    private final ExchangeCompletionListener completionListener;

    private final Meter unmatchedMeter;
    private final Meter allResponses;
    /**
     * Ordered 1xx through 5xx, so the list index is the hundreds digit minus one.
     */
    private final ImmutableList<Meter> statusMeters;
    private final Meter status500Meter;

    public MetricsHandler(HttpHandler next, TaggedMetricRegistry metricRegistry) {
        this.next = next;

        UndertowServerMetrics metrics = UndertowServerMetrics.of(metricRegistry);
        this.unmatchedMeter = metrics.requestUnmatched();
        this.allResponses = metrics.responseAll();
        this.statusMeters = ImmutableList.of(
                metrics.response1xx(),
                metrics.response2xx(),
                metrics.response3xx(),
                metrics.response4xx(),
                metrics.response5xx());

        this.status500Meter = metrics.response500();

        // One listener is shared by all requests; it reads only the completed exchange and the
        // final meter fields.
        completionListener = SafeExchangeCompletionListener.of(exchange -> {
            allResponses.mark();
            // A 404 is counted both as unmatched and under 4xx.
            if (exchange.getStatusCode() == 404) {
                unmatchedMeter.mark();
            }

            // Example: 204 / 100 - 1 = 1 selects the 2xx meter. A status from 0 to 99 gives -1 and
            // a status of 600 or more gives 5 or above; neither marks a class meter.
            int statusIndex = (exchange.getStatusCode() / 100) - 1;
            if (statusIndex >= 0 && statusIndex < 5) {
                statusMeters.get(statusIndex).mark();
            }

            // A 500 also marks the 5xx meter, so the two counts overlap.
            if (exchange.getStatusCode() == 500) {
                status500Meter.mark();
            }
        });
    }

    @Override
    public void handleRequest(final HttpServerExchange exchange) throws Exception {
        exchange.addExchangeCompleteListener(completionListener);
        next.handleRequest(exchange);
    }

}
