// Stand-in for an outside library: builds the messages of the service exceptions.
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Arg;
import java.util.Arrays;
import java.util.stream.Collectors;

final class ErrorMessages {
    private ErrorMessages() {}

    static String logMessage(ErrorType errorType) {
        return "ServiceException: " + errorType.code() + " (" + errorType.name() + ")";
    }

    static String render(ErrorType errorType, Arg<?>[] args) {
        if (args.length == 0) {
            return logMessage(errorType);
        }
        return Arrays.stream(args)
                .map(Arg::toString)
                .collect(Collectors.joining(", ", logMessage(errorType) + ": {", "}"));
    }
}
