package com.palantir.witchcraft;

import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;

import io.undertow.server.ConduitWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.ConduitFactory;
import io.undertow.util.HeaderValues;
import io.undertow.util.Headers;

import java.util.Optional;

import org.xnio.conduits.StreamSinkConduit;

/**
 * For responses with a `Location` header, rewrites relative `Location` values to absolute URLs using the request
 * scheme and Host header.
 *
 * Example:
 * > The following request:
 * > GET /path HTTP/1.1
 * > Host: example.com
 *
 * with a response of:
 *
 * < HTTP/1.1 301 Moved Permanently
 * < Location: /path.extension
 * <
 *
 * results in the following response:
 *
 * < HTTP/1.1 301 Moved Permanently
 * < Location: https://example.com/path.extension
 * <
 */
final class LocationRewriteHandler implements HttpHandler {
    private final HttpHandler next;

    LocationRewriteHandler(HttpHandler next) {
        this.next = next;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // The check happens when the response sink is created, so only Location headers present by
        // then are rewritten.
        exchange.addResponseWrapper(LocationRewriteConduitWrapper.INSTANCE);
        next.handleRequest(exchange);
    }

    static EndpointHandlerWrapper buildEndpointWrapper() {
        // Applied to every endpoint, so any endpoint's relative redirect becomes absolute.
        return endpoint -> Optional.of(new LocationRewriteHandler(endpoint.handler()));
    }

    private enum LocationRewriteConduitWrapper implements ConduitWrapper<StreamSinkConduit> {
        INSTANCE;

        @Override
        public StreamSinkConduit wrap(ConduitFactory<StreamSinkConduit> factory, HttpServerExchange exchange) {
            if (exchange.getResponseHeaders().contains(Headers.LOCATION)) {
                rewrite(exchange);
            }
            return factory.create();
        }

        private static void rewrite(HttpServerExchange exchange) {
            String host = exchange.getRequestHeaders().getFirst(Headers.HOST);
            // If the request has no Host header, pass through the response unmodified.
            if (host == null || host.isEmpty()) {
                return;
            }

            String scheme = exchange.getRequestScheme();
            HeaderValues values = exchange.getResponseHeaders().get(Headers.LOCATION);
            // Every Location value is checked, not only the first.
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                // Only absolute-path references are rewritten
                if (value.startsWith("/")) {
                    values.set(i, scheme + "://" + host + value);
                }
            }
        }
    }
}
