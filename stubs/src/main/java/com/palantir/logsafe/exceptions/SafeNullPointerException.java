// Stand-in for an outside library: a NullPointerException with a safe message and args.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeLoggable;
import java.util.List;

public final class SafeNullPointerException extends NullPointerException implements SafeLoggable {
    private final String logMessage;
    private final List<Arg<?>> args;

    public SafeNullPointerException(String message, Arg<?>... args) {
        super(ArgMessages.render(message, args));
        this.logMessage = message;
        this.args = ArgMessages.copy(args);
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
