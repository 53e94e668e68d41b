// Stand-in for an outside library: receives endpoint parameters that carry a marker such as "safe".
package com.palantir.conjure.java.undertow.runtime;

import io.undertow.server.HttpServerExchange;

public interface ParamMarker {
    void mark(String marker, String parameterName, Object parameterValue, HttpServerExchange exchange);
}
