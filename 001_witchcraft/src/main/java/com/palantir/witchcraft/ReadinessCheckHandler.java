/*
 * Gates each endpoint on readiness. buildEndpointWrapper wraps every endpoint handler, and on each
 * request the handler checks the readiness supplier. It forwards to the endpoint's own handler
 * when ready, and otherwise to a NotReadyHandler that answers 503.
 */
package com.palantir.witchcraft;

import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import java.util.Optional;
import java.util.function.BooleanSupplier;

final class ReadinessCheckHandler implements HttpHandler {
    private final HttpHandler next;
    private final BooleanSupplier isReadySupplier;
    private final HttpHandler notReadyHandler;

    ReadinessCheckHandler(HttpHandler next, BooleanSupplier isReadySupplier, QosMetrics metrics) {
        this.next = next;
        this.isReadySupplier = isReadySupplier;
        // Each wrapped endpoint gets its own NotReadyHandler and so its own meter lookup.
        this.notReadyHandler = new NotReadyHandler(metrics);
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // The supplier is evaluated on every request, so readiness changes take effect
        // immediately.
        HttpHandler handler = isReadySupplier.getAsBoolean() ? next : notReadyHandler;
        handler.handleRequest(exchange);
    }

    static EndpointHandlerWrapper buildEndpointWrapper(BooleanSupplier isReadySupplier, QosMetrics metrics) {
        // Always returns a wrapper, so every endpoint passed through this function is gated.
        return endpoint -> Optional.of(new ReadinessCheckHandler(endpoint.handler(), isReadySupplier, metrics));
    }
}
