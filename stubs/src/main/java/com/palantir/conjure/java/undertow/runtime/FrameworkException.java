// Stand-in for an outside library: a request the framework itself rejects (bad body, unsupported media type).
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.SafeLoggable;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;

public final class FrameworkException extends RuntimeException implements SafeLoggable {
    private final String logMessage;
    private final ErrorType errorType;
    private final int status;
    private final List<Arg<?>> args;
    private final String errorInstanceId = UUID.randomUUID().toString();

    FrameworkException(String message, ErrorType errorType, int status, @Nullable Throwable cause, Arg<?>... args) {
        super(args.length == 0 ? message : message + ": " + List.of(args), cause);
        this.logMessage = message;
        this.errorType = errorType;
        this.status = status;
        this.args = List.of(args);
    }

    static FrameworkException unsupportedContentType(String contentType) {
        return new FrameworkException(
                "Unsupported Content-Type",
                ErrorType.create(ErrorType.Code.CUSTOM_CLIENT, "Conjure:UnsupportedContentType"),
                415,
                null,
                SafeArg.of("contentType", contentType));
    }

    static FrameworkException unprocessableBody(Throwable cause) {
        return new FrameworkException(
                "Failed to read the request body",
                ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Conjure:UnprocessableEntity"),
                400,
                cause);
    }

    ErrorType errorType() {
        return errorType;
    }

    int status() {
        return status;
    }

    String errorInstanceId() {
        return errorInstanceId;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }

    @Override
    public List<Arg<?>> getArgs() {
        return args;
    }
}
