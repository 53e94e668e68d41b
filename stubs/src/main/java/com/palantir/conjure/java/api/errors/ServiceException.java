// Stand-in for an outside library: an exception carrying an ErrorType and args, answered as a conjure error.
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeLoggable;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;

public class ServiceException extends RuntimeException implements SafeLoggable {
    private final ErrorType errorType;
    private final List<Arg<?>> args;
    private final String errorInstanceId = UUID.randomUUID().toString();

    public ServiceException(ErrorType errorType, Arg<?>... args) {
        this(errorType, null, args);
    }

    public ServiceException(ErrorType errorType, @Nullable Throwable cause, Arg<?>... args) {
        super(ErrorMessages.render(errorType, args), cause);
        this.errorType = errorType;
        this.args = List.of(args);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /** Random per exception; sent to the client and logged so the two can be matched. */
    public String getErrorInstanceId() {
        return errorInstanceId;
    }

    @Override
    public String getLogMessage() {
        return ErrorMessages.logMessage(errorType);
    }

    @Override
    public List<Arg<?>> getArgs() {
        return args;
    }
}
