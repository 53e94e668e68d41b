// Stand-in for an outside library: turns an exception thrown while serving an endpoint into a response.
package com.palantir.conjure.java.undertow.lib;

import io.undertow.server.HttpServerExchange;

public interface ExceptionHandler {
    void handle(HttpServerExchange exchange, Throwable throwable);
}
