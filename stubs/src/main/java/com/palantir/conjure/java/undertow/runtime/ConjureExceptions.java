// Stand-in for an outside library: answers an exception with a conjure error JSON or a QoS response.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.conjure.java.api.errors.CheckedServiceException;
import com.palantir.conjure.java.api.errors.ErrorJson;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.QosReasons;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;
import java.util.List;
import java.util.UUID;
import org.xnio.IoUtils;

public enum ConjureExceptions implements ExceptionHandler {
    INSTANCE;

    private static final SafeLogger log = SafeLoggerFactory.get(ConjureExceptions.class);

    @Override
    public void handle(HttpServerExchange exchange, Throwable throwable) {
        if (exchange.isResponseStarted()) {
            // Nothing more can be said to the client; closing tells it the response is incomplete.
            log.warn("Failed after the response started; closing the connection", throwable);
            IoUtils.safeClose(exchange.getConnection());
            return;
        }
        if (throwable instanceof ServiceException e) {
            serviceError(exchange, e, e.getErrorType(), e.getErrorInstanceId(), e.getArgs());
        } else if (throwable instanceof CheckedServiceException e) {
            serviceError(exchange, e, e.getErrorType(), e.getErrorInstanceId(), e.getArgs());
        } else if (throwable instanceof QosException e) {
            qosError(exchange, e);
        } else if (throwable instanceof FrameworkException e) {
            log.info("Request rejected", SafeArg.of("errorInstanceId", e.errorInstanceId()), e);
            writeError(exchange, e.status(), e.errorType(), e.errorInstanceId(), e.getArgs());
        } else if (throwable instanceof IllegalArgumentException) {
            String errorInstanceId = UUID.randomUUID().toString();
            log.info("Invalid argument", SafeArg.of("errorInstanceId", errorInstanceId), throwable);
            writeError(exchange, 400, ErrorType.INVALID_ARGUMENT, errorInstanceId, List.of());
        } else if (throwable instanceof RemoteException e && (e.getStatus() == 401 || e.getStatus() == 403)) {
            String errorInstanceId = UUID.randomUUID().toString();
            log.info("Remote call was not authorized", SafeArg.of("errorInstanceId", errorInstanceId), e);
            ErrorType errorType = e.getStatus() == 401 ? ErrorType.UNAUTHORIZED : ErrorType.PERMISSION_DENIED;
            writeError(exchange, e.getStatus(), errorType, errorInstanceId, List.of());
        } else {
            String errorInstanceId = UUID.randomUUID().toString();
            log.error("Error handling request", SafeArg.of("errorInstanceId", errorInstanceId), throwable);
            writeError(exchange, 500, ErrorType.INTERNAL, errorInstanceId, List.of());
        }
    }

    private static void serviceError(
            HttpServerExchange exchange,
            Throwable throwable,
            ErrorType errorType,
            String errorInstanceId,
            List<Arg<?>> args) {
        SafeArg<String> idArg = SafeArg.of("errorInstanceId", errorInstanceId);
        SafeArg<String> nameArg = SafeArg.of("errorName", errorType.name());
        if (errorType.httpErrorCode() >= 500) {
            log.error("Error handling request", idArg, nameArg, throwable);
        } else {
            log.info("Error handling request", idArg, nameArg, throwable);
        }
        writeError(exchange, errorType.httpErrorCode(), errorType, errorInstanceId, args);
    }

    private static void qosError(HttpServerExchange exchange, QosException exception) {
        log.debug("Request refused for quality of service", SafeArg.of("reason", exception.getReason().reason()));
        // Only Throttle gives 429 here and every other QosException gives 503, with no Retry-After
        // or Location header. The real library instead answers RetryOther with 308 and its
        // Location, and adds Retry-After to a Throttle response when the exception has one.
        int status = exception instanceof QosException.Throttle ? 429 : 503;
        QosReasons.encodeToResponse(
                exception.getReason(),
                exchange,
                (response, name, value) -> response.getResponseHeaders().put(HttpString.tryFromString(name), value));
        exchange.setStatusCode(status);
        exchange.getResponseHeaders().put(Headers.CONTENT_LENGTH, 0);
        exchange.endExchange();
    }

    private static void writeError(
            HttpServerExchange exchange, int status, ErrorType errorType, String errorInstanceId, List<Arg<?>> args) {
        exchange.setStatusCode(status);
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json");
        exchange.getResponseSender().send(ErrorJson.of(errorType, errorInstanceId, args));
    }
}
