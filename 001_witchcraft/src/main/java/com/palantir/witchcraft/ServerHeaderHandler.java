/*
 * Adds a Server response header naming the product and version to every request passing through,
 * then calls the next handler. The header text is formatted once, in the constructor, in
 * user-agent style.
 */
package com.palantir.witchcraft;

import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.api.config.service.UserAgents;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

final class ServerHeaderHandler implements HttpHandler {
    private final String value;
    private final HttpHandler next;

    ServerHeaderHandler(HttpHandler next, String productName, String productVersion) {
        this.next = next;
        this.value =
                UserAgents.format(UserAgent.of(UserAgent.Agent.of(productName, productVersion)));
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        exchange.getResponseHeaders().add(Headers.SERVER, value);
        next.handleRequest(exchange);
    }
}
