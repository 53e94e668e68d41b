/*
 * Records the error type name of Conjure service exceptions, checked or unchecked, as a safe
 * request-log parameter. It then passes every exception to the wrapped handler unchanged.
 */
package com.palantir.witchcraft;

import com.palantir.conjure.java.api.errors.CheckedServiceException;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.logsafe.SafeArg;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;

import io.undertow.server.HttpServerExchange;

final class ErrorNameRequestLoggingExceptionHandler implements ExceptionHandler {

    private static final String PARAM_NAME = "_errorName";

    private final ExceptionHandler delegate;

    ErrorNameRequestLoggingExceptionHandler(ExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(HttpServerExchange exchange, Throwable throwable) {
        if (throwable instanceof ServiceException) {
            addErrorName(exchange, ((ServiceException) throwable).getErrorType());
        }

        // This is a separate check from the unchecked ServiceException branch, so the checked
        // variant is tagged the same way.
        if (throwable instanceof CheckedServiceException) {
            addErrorName(exchange, ((CheckedServiceException) throwable).getErrorType());
        }

        // The delegate runs for every throwable, tagged or not, so it stays in charge of the
        // response. The name is attached before this call.
        delegate.handle(exchange, throwable);
    }

    private static void addErrorName(HttpServerExchange exchange, ErrorType errorType) {
        // Only the error type's name is recorded, under the key _errorName and wrapped as a
        // SafeArg. The exception message is not recorded.
        RequestLoggingAttachments.addParam(exchange, SafeArg.of(PARAM_NAME, errorType.name()));
    }
}
