/*
 * Logs exceptions thrown while a servlet handles a request, with the request path under SafeArg
 * and the full URI under UnsafeArg. It then leaves the throwable to Undertow's own error handling.
 */
package com.palantir.witchcraft;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.witchcraft.logging.undertow.RequestLogHandler;

import io.undertow.server.HttpServerExchange;
import io.undertow.servlet.api.ExceptionHandler;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

enum ServletExceptionHandler implements ExceptionHandler {
    INSTANCE;

    private static final SafeLogger log = SafeLoggerFactory.get(ServletExceptionHandler.class);

    @Override
    public boolean handleThrowable(
            HttpServerExchange exchange, ServletRequest _request, ServletResponse _response, Throwable throwable) {
        // IOException and its subclasses are logged at info, and any other throwable at error.
        if (throwable instanceof IOException) {
            log.info(
                    "IOException handling request",
                    SafeArg.of("path", RequestLogHandler.getSafePath(exchange)),
                    UnsafeArg.of("uri", exchange.getRequestURI()),
                    throwable);
        } else {
            log.error(
                    "Exception handling request",
                    SafeArg.of("path", RequestLogHandler.getSafePath(exchange)),
                    UnsafeArg.of("uri", exchange.getRequestURI()),
                    throwable);
        }
        // Returning false reports the throwable as not handled here, so the container's default
        // handling still applies.
        return false;
    }
}
