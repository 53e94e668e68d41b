// Stand-in for an outside library: receives the request arguments of an endpoint call.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.logsafe.Arg;
import io.undertow.server.HttpServerExchange;

public interface RequestArgHandler {
    void arg(HttpServerExchange exchange, Arg<?> value);
}
