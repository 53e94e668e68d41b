// Stand-in for an outside library: the checked form of ServiceException.
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeLoggable;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;

public class CheckedServiceException extends Exception implements SafeLoggable {
    private final ErrorType errorType;
    private final List<Arg<?>> args;
    private final String errorInstanceId = UUID.randomUUID().toString();

    public CheckedServiceException(ErrorType errorType, @Nullable Throwable cause, Arg<?>... args) {
        super(ErrorMessages.render(errorType, args), cause);
        this.errorType = errorType;
        this.args = List.of(args);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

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
