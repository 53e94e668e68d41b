/*
 * Adds a Node-Selection-Strategy response header to every request and then passes the exchange to
 * the wrapped handler. The header value is fixed when the handler is built.
 */
package com.palantir.witchcraft;

import com.palantir.logsafe.Preconditions;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.HttpString;

import java.util.List;
import java.util.stream.Collectors;

final class ServerSideNodeSelectionStrategyHandler implements HttpHandler {
    private static final HttpString NODE_SELECTION = HttpString.tryFromString("Node-Selection-Strategy");

    private final String strategies;
    private final HttpHandler delegate;

    ServerSideNodeSelectionStrategyHandler(HttpHandler delegate, List<RecommendedNodeSelectionStrategy> strategies) {
        Preconditions.checkState(!strategies.isEmpty(), "At least one strategy must be specified");
        this.delegate = delegate;
        // Joins each strategy's toString with commas once, so two strategies A and B give "A,B" on
        // every response. An empty list fails the check above.
        this.strategies = strategies.stream().map(Enum::toString).collect(Collectors.joining(","));
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        exchange.getResponseHeaders().put(NODE_SELECTION, strategies);
        delegate.handleRequest(exchange);
    }
}
