/*
 * Answers the server-wide "OPTIONS *" request itself and passes every other request to the wrapped
 * handler. handleRequest checks the method and the raw request URI. On a match it only writes an
 * Allow header and never calls the delegate.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableList;
import com.palantir.logsafe.Preconditions;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.Methods;

/**
 * Wrapper for an HttpHandler responsible for handling the asterisk-form OPTIONS request, intercepting the request from
 * reaching the delegated handler.
 */
final class AsteriskFormOptionsHandler implements HttpHandler {

    /**
     * The list is written into the Allow header as one value per method.
     */
    private static final ImmutableList<String> ALLOW_HEADER_VALUE =
            ImmutableList.of("DELETE", "GET", "HEAD", "OPTIONS", "POST", "PUT");

    private final HttpHandler delegate;

    AsteriskFormOptionsHandler(HttpHandler delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "Delegate HttpHandler is required");
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // The delegate is skipped completely for a matching request, so its routing never sees a
        // literal "*" path.
        if (isAsteriskFormOptionsRequest(exchange)) {
            handleAsteriskFormOptionsRequest(exchange);
        } else {
            delegate.handleRequest(exchange);
        }
    }

    private static boolean isAsteriskFormOptionsRequest(HttpServerExchange exchange) {
        return Methods.OPTIONS.equals(exchange.getRequestMethod()) && "*".equals(exchange.getRequestURI());
    }

    private static void handleAsteriskFormOptionsRequest(HttpServerExchange exchange) {
        // Only the header is set and the status code is left as it is, so an empty response is
        // returned under the exchange's default status.
        exchange.getResponseHeaders().putAll(Headers.ALLOW, ALLOW_HEADER_VALUE);
    }
}
