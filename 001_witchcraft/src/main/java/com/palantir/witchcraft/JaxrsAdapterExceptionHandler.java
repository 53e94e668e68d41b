/*
 * Wraps another ExceptionHandler and converts JAX-RS WebApplicationExceptions into Conjure
 * ServiceException or QosException based on the response status, then passes the result on. Other
 * throwables, and statuses without a mapping, reach the delegate unchanged. The original exception
 * is kept as the cause or argument of each converted error.
 */
package com.palantir.witchcraft;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;

import io.undertow.server.HttpServerExchange;

import jakarta.ws.rs.WebApplicationException;

final class JaxrsAdapterExceptionHandler implements ExceptionHandler {
    /**
     * Each error type pairs a Conjure error code with a "Jaxrs:"-prefixed name.
     */
    private static final ErrorType INVALID_ARGUMENT =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Jaxrs:BadRequest");
    private static final ErrorType UNAUTHORIZED =
            ErrorType.create(ErrorType.Code.UNAUTHORIZED, "Jaxrs:Unauthorized");
    private static final ErrorType PERMISSION_DENIED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "Jaxrs:Forbidden");
    private static final ErrorType NOT_FOUND = ErrorType.create(ErrorType.Code.NOT_FOUND, "Jaxrs:NotFound");
    private static final ErrorType CONFLICT = ErrorType.create(ErrorType.Code.CONFLICT, "Jaxrs:Conflict");
    private static final ErrorType REQUEST_ENTITY_TOO_LARGE =
            ErrorType.create(ErrorType.Code.REQUEST_ENTITY_TOO_LARGE, "Jaxrs:RequestEntityTooLarge");
    private static final ErrorType INTERNAL = ErrorType.create(ErrorType.Code.INTERNAL, "Jaxrs:Internal");

    private final ExceptionHandler delegate;

    static ExceptionHandler of(ExceptionHandler delegate) {
        return new JaxrsAdapterExceptionHandler(delegate);
    }

    private JaxrsAdapterExceptionHandler(ExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(HttpServerExchange exchange, Throwable throwable) {
        // Conversion happens before delegation, so the delegate only ever sees the mapped
        // throwable.
        delegate.handle(exchange, transform(throwable));
    }

    private static Throwable transform(Throwable throwable) {
        // Overloads are chosen at compile time, so the runtime instanceof check and cast are what
        // route a WebApplicationException to the status-mapping overload.
        if (throwable instanceof WebApplicationException) {
            return transform((WebApplicationException) throwable);
        } else {
            return throwable;
        }
    }

    private static Throwable transform(WebApplicationException exception) {
        // The status comes from the exception's Response. For example, an exception carrying 404
        // becomes a ServiceException with NOT_FOUND.
        int status = exception.getResponse().getStatus();
        return switch (status) {
            case 400 -> new ServiceException(INVALID_ARGUMENT, exception);
            case 401 -> new ServiceException(UNAUTHORIZED, exception);
            case 403 -> new ServiceException(PERMISSION_DENIED, exception);
            case 404 -> new ServiceException(NOT_FOUND, exception);
            case 409 -> new ServiceException(CONFLICT, exception);
            case 413 -> new ServiceException(REQUEST_ENTITY_TOO_LARGE, exception);
            // Statuses 429 and 503 become QosException throttle and unavailable rather than
            // ServiceException.
            case 429 -> QosException.throttle(exception);
            case 500 -> new ServiceException(INTERNAL, exception);
            case 503 -> QosException.unavailable(exception);
            // Unlisted statuses, such as 405 or 502, return the original exception, which the
            // delegate then handles as it is.
            default -> exception;
        };
    }

    @Override
    public String toString() {
        return "JaxrsAdapterExceptionHandler{" + delegate + "}";
    }
}
