// Stand-in for an outside library: what endpoints use at request time (body encodings, param marking, errors).
package com.palantir.conjure.java.undertow.lib;

import com.palantir.logsafe.Arg;
import io.undertow.server.HttpServerExchange;
import java.io.IOException;

public interface UndertowRuntime {
    /** The handler that writes the error response for a throwable. */
    ExceptionHandler exceptionHandler();

    /** Reads the request body with the encoding that supports its Content-Type (JSON when absent). Blocking. */
    <T> T deserialize(HttpServerExchange exchange, TypeMarker<T> type, Endpoint endpoint) throws IOException;

    /** Reports a parameter carrying a marker such as "safe" (for the request log). */
    void markParam(HttpServerExchange exchange, String marker, String parameterName, Object parameterValue);

    /** Reports a request argument (for the request log). */
    void requestArg(HttpServerExchange exchange, Arg<?> arg);
}
