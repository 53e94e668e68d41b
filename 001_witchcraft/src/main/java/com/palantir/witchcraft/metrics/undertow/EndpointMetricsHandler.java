/*
 * Attaches per-endpoint metrics to Undertow exchanges. buildEndpointWrapper wraps each endpoint's
 * handler in an EndpointMetricsHandler whose sink comes from the given EndpointMetricsSink, keyed
 * by service, endpoint name and a lifecycle stage read from the endpoint's tags and deprecation.
 * Each request registers a completion listener before being passed on. When the exchange
 * completes, the listener reports the status code and elapsed time to the sink inside the
 * request's trace span, if there is one.
 */
package com.palantir.witchcraft.metrics.undertow;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.tracing.CloseableSpan;
import com.palantir.tracing.Detached;
import com.palantir.tracing.undertow.TracingAttachments;
import com.palantir.witchcraft.metrics.EndpointMetricsSink;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import java.util.Optional;

/** Emits metrics about an endpoint. */
public final class EndpointMetricsHandler implements HttpHandler {

    private final HttpHandler next;
    private final ExchangeCompletionListener completionListener;

    /** Emits metrics about an endpoint to the given sink. */
    public EndpointMetricsHandler(EndpointMetricsSink.EndpointSink metrics, HttpHandler next) {
        this.next = next;
        // One listener per handler, reused for every request that passes through it.
        this.completionListener = buildExchangeCompletionListener(metrics);
    }

    @Override
    public void handleRequest(final HttpServerExchange exchange) throws Exception {
        // Registered before delegating, so the listener is in place however the next handler ends
        // the exchange.
        exchange.addExchangeCompleteListener(completionListener);
        next.handleRequest(exchange);
    }

    private static void recordMetrics(EndpointMetricsSink.EndpointSink sink, HttpServerExchange completeExchange) {
        Detached detachedTrace = TracingAttachments.requestTrace(completeExchange);
        // When the request carries a trace, its span is re-attached around the sink calls;
        // try-with-resources skips closing a null resource, so requests without a trace still
        // record.
        try (CloseableSpan ignored = detachedTrace == null ? null : detachedTrace.attach()) {
            sink.status(completeExchange.getStatusCode());
            // Duration runs from the exchange's request start time to the moment of completion, in
            // nanoseconds.
            sink.durationNanoseconds(System.nanoTime() - completeExchange.getRequestStartTime());
        }
    }

    public static ExchangeCompletionListener buildExchangeCompletionListener(EndpointMetricsSink.EndpointSink sink) {
        return SafeExchangeCompletionListener.of(exchange -> recordMetrics(sink, exchange));
    }

    private static EndpointMetricsSink.LifecycleStage lifecycleStage(Endpoint endpoint) {
        // The checks run in order: incubating wins over deprecation, and deprecated-for-removal
        // counts only when the endpoint is also deprecated, so an endpoint tagged
        // deprecated-for-removal but not deprecated is STABLE.
        if (endpoint.tags().contains("incubating")) {
            return EndpointMetricsSink.LifecycleStage.INCUBATING;
        } else if (endpoint.deprecated().isPresent()) {
            if (endpoint.tags().contains("deprecated-for-removal")) {
                return EndpointMetricsSink.LifecycleStage.DEPRECATED_FOR_REMOVAL;
            } else {
                return EndpointMetricsSink.LifecycleStage.DEPRECATED;
            }
        } else {
            return EndpointMetricsSink.LifecycleStage.STABLE;
        }
    }

    private static EndpointMetricsSink.EndpointSinkArgs argsFor(Endpoint endpoint) {
        return EndpointMetricsSink.EndpointSinkArgs.builder()
                .service(endpoint.serviceName())
                .endpoint(endpoint.name())
                .lifecycleStage(lifecycleStage(endpoint))
                .build();
    }

    public static EndpointHandlerWrapper buildEndpointWrapper(EndpointMetricsSink requestMetrics) {
        // Always returns a present Optional, so every endpoint is wrapped; its sink is created
        // once, when the wrapper is applied to that endpoint.
        return endpoint -> Optional.of(new EndpointMetricsHandler(
                requestMetrics.endpoint(argsFor(endpoint)), endpoint.handler()));
    }
}
