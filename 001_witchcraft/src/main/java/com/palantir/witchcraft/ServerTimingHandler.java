/*
 * Adds a Server-Timing header with the time the server spent on each request, measured from the
 * exchange's recorded start to the moment the response is about to commit. The handler only
 * registers a shared listener, and the listener does the timing.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.ResponseCommitListener;
import io.undertow.util.HttpString;

final class ServerTimingHandler implements HttpHandler {

    private final HttpHandler next;

    ServerTimingHandler(HttpHandler next) {
        this.next = next;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Registered before delegating, so the listener is in place whenever downstream handlers
        // commit the response.
        exchange.addResponseCommitListener(ServerTimingResponseCommitListener.INSTANCE);
        next.handleRequest(exchange);
    }

    private enum ServerTimingResponseCommitListener implements ResponseCommitListener {
        INSTANCE;

        private static final HttpString SERVER_TIMING = HttpString.tryFromString("Server-Timing");

        @Override
        public void beforeCommit(HttpServerExchange exchange) {
            long durationNanos = System.nanoTime() - exchange.getRequestStartTime();
            // A negative difference skips the header instead of reporting a negative duration.
            if (durationNanos >= 0) {
                exchange.getResponseHeaders()
                        .add(SERVER_TIMING, ServerTimingHandler.getServerTimingValue(durationNanos));
            }
        }
    }

    // Duration in milliseconds with three decimal digits.
    @VisibleForTesting
    static String getServerTimingValue(long durationNanos) {
        // Digits are truncated, not rounded. 12_345_678 ns gives 12, then 3, 4 and 5, so
        // "server;dur=12.345", and 999 ns gives "server;dur=0.000".
        return "server;dur=" + durationNanos / 1_000_000
                + "." + (durationNanos % 1_000_000) / 100_000
                + (durationNanos % 100_000) / 10_000
                + (durationNanos % 10_000) / 1_000;
    }
}
