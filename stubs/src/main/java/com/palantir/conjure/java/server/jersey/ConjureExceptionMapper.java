// Stand-in for an outside library: maps exceptions from Jersey resources to conjure error responses.
package com.palantir.conjure.java.server.jersey;

import com.fasterxml.jackson.core.JacksonException;
import com.palantir.conjure.java.api.errors.CheckedServiceException;
import com.palantir.conjure.java.api.errors.ErrorJson;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.QosReasons;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import java.util.List;
import java.util.UUID;

final class ConjureExceptionMapper implements ExceptionMapper<Throwable> {
    private static final SafeLogger log = SafeLoggerFactory.get(ConjureExceptionMapper.class);
    private static final ErrorType CONFLICT = ErrorType.create(ErrorType.Code.CONFLICT, "Default:Conflict");

    private final ConjureJerseyFeature.ExceptionListener listener;

    ConjureExceptionMapper(ConjureJerseyFeature.ExceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public Response toResponse(Throwable throwable) {
        listener.onException(throwable);
        try {
            return map(throwable);
        } finally {
            listener.afterResponseBuilt();
        }
    }

    private static Response map(Throwable throwable) {
        if (throwable instanceof ServiceException e) {
            return serviceError(e, e.getErrorType(), e.getErrorInstanceId(), e.getArgs());
        } else if (throwable instanceof CheckedServiceException e) {
            return serviceError(e, e.getErrorType(), e.getErrorInstanceId(), e.getArgs());
        } else if (throwable instanceof QosException e) {
            return qosError(e);
        } else if (throwable instanceof WebApplicationException e) {
            return webApplicationError(e);
        } else if (throwable instanceof JacksonException || throwable instanceof IllegalArgumentException) {
            return clientError(throwable, 400, ErrorType.INVALID_ARGUMENT);
        } else if (throwable instanceof RemoteException e && (e.getStatus() == 401 || e.getStatus() == 403)) {
            return clientError(
                    e, e.getStatus(), e.getStatus() == 401 ? ErrorType.UNAUTHORIZED : ErrorType.PERMISSION_DENIED);
        }
        return internalError(throwable);
    }

    private static Response serviceError(
            Throwable throwable, ErrorType errorType, String errorInstanceId, List<Arg<?>> args) {
        SafeArg<String> idArg = SafeArg.of("errorInstanceId", errorInstanceId);
        SafeArg<String> nameArg = SafeArg.of("errorName", errorType.name());
        if (errorType.httpErrorCode() >= 500) {
            log.error("Error handling request", idArg, nameArg, throwable);
        } else {
            log.info("Error handling request", idArg, nameArg, throwable);
        }
        return errorResponse(errorType.httpErrorCode(), errorType, errorInstanceId, args);
    }

    private static Response qosError(QosException exception) {
        log.debug("Request refused for quality of service", SafeArg.of("reason", exception.getReason().reason()));
        // Every QosException other than Throttle is answered with 503 in this stub, and no
        // Retry-After or Location header is written. The real conjure Jersey mappers answer
        // RetryOther with 308 and its Location header. They also add a Retry-After header to a
        // Throttle that carries a retry-after duration.
        Response.ResponseBuilder builder = Response.status(exception instanceof QosException.Throttle ? 429 : 503);
        QosReasons.encodeToResponse(exception.getReason(), builder, Response.ResponseBuilder::header);
        return builder.build();
    }

    /**
     * A response that already has a body is kept. Statuses with a conjure error code get a conjure error,
     * 429 and 503 a QoS response; any other status keeps the exception's own response.
     */
    private static Response webApplicationError(WebApplicationException exception) {
        Response response = exception.getResponse();
        if (response.hasEntity()) {
            return response;
        }
        return switch (response.getStatus()) {
            case 400 -> clientError(exception, 400, ErrorType.INVALID_ARGUMENT);
            case 401 -> clientError(exception, 401, ErrorType.UNAUTHORIZED);
            case 403 -> clientError(exception, 403, ErrorType.PERMISSION_DENIED);
            case 404 -> clientError(exception, 404, ErrorType.NOT_FOUND);
            case 409 -> clientError(exception, 409, CONFLICT);
            case 413 -> clientError(exception, 413, ErrorType.REQUEST_ENTITY_TOO_LARGE);
            case 429 -> qosError(QosException.throttle(exception));
            case 503 -> qosError(QosException.unavailable(exception));
            case 500 -> internalError(exception);
            default -> response;
        };
    }

    private static Response clientError(Throwable throwable, int status, ErrorType errorType) {
        String errorInstanceId = UUID.randomUUID().toString();
        log.info("Error handling request", SafeArg.of("errorInstanceId", errorInstanceId), throwable);
        return errorResponse(status, errorType, errorInstanceId, List.of());
    }

    private static Response internalError(Throwable throwable) {
        String errorInstanceId = UUID.randomUUID().toString();
        log.error("Error handling request", SafeArg.of("errorInstanceId", errorInstanceId), throwable);
        return errorResponse(500, ErrorType.INTERNAL, errorInstanceId, List.of());
    }

    private static Response errorResponse(int status, ErrorType errorType, String errorInstanceId, List<Arg<?>> args) {
        return Response.status(status)
                .type(MediaType.APPLICATION_JSON_TYPE)
                .entity(ErrorJson.of(errorType, errorInstanceId, args))
                .build();
    }
}
