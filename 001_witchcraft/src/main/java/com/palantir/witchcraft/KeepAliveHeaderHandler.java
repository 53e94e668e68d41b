package com.palantir.witchcraft;

import com.palantir.conjure.java.api.config.service.HumanReadableDuration;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.ResponseCommitListener;
import io.undertow.util.HeaderMap;
import io.undertow.util.Headers;

/**
 * Controls the presence of HTTP 'Keep-Alive' and 'Connection: close' response headers for HTTP 1.0 and 1.1 connections.
 * <p>
 * A duration of 0 or less ensures 'Connection: close' is added unless specified in the response, while
 * a positive duration will add 'Connection: Keep-Alive' and 'Keep-Alive: timeout=duration'.
 * <p>
 * User-specified headers, if present, are passed through.
 */
final class KeepAliveHeaderHandler implements HttpHandler {
    private final HttpHandler delegate;
    private final ResponseCommitListener listener;

    KeepAliveHeaderHandler(HttpHandler delegate, HumanReadableDuration keepAlive) {
        this.delegate = delegate;
        // The mode is picked once per handler: zero or negative seconds means close, anything else
        // sends keep-alive headers.
        this.listener = keepAlive.toSeconds() <= 0
                ? CloseResponseCommitListener.INSTANCE
                : new KeepAliveResponseCommitListener(keepAlive);
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Only HTTP/1.x gets these headers; HTTP/2 forbids connection-specific headers such as
        // Connection and Keep-Alive.
        if (exchange.isHttp11() || exchange.isHttp10()) {
            // The listener runs just before headers are sent, after the delegate has set its own,
            // so headers set by the delegate are kept.
            exchange.addResponseCommitListener(listener);
        }
        delegate.handleRequest(exchange);
    }

    private enum CloseResponseCommitListener implements ResponseCommitListener {
        INSTANCE;

        @Override
        public void beforeCommit(HttpServerExchange exchange) {
            HeaderMap responseHeaders = exchange.getResponseHeaders();
            if (!responseHeaders.contains(Headers.CONNECTION)) {
                responseHeaders.put(Headers.CONNECTION, "close");
            }
        }
    }

    private static final class KeepAliveResponseCommitListener implements ResponseCommitListener {
        private final String keepAliveValue;

        KeepAliveResponseCommitListener(HumanReadableDuration keepAlive) {
            // A 30 second duration gives "timeout=30".
            this.keepAliveValue = "timeout=" + keepAlive.toSeconds();
        }

        @Override
        public void beforeCommit(HttpServerExchange exchange) {
            HeaderMap responseHeaders = exchange.getResponseHeaders();
            // If the response already has either header, neither is added, so a Keep-Alive value
            // set alone is left as is.
            if (!responseHeaders.contains(Headers.CONNECTION) && !responseHeaders.contains(Headers.KEEP_ALIVE)) {
                responseHeaders.put(Headers.CONNECTION, "Keep-Alive");
                responseHeaders.put(Headers.KEEP_ALIVE, keepAliveValue);
            }
        }
    }
}
