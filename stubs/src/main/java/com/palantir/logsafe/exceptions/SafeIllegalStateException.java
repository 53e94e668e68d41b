// Stand-in for an outside library: an IllegalStateException with a safe message and args.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeLoggable;
import java.util.List;
import javax.annotation.Nullable;

public final class SafeIllegalStateException extends IllegalStateException implements SafeLoggable {
    private final String logMessage;
    private final List<Arg<?>> args;

    public SafeIllegalStateException(String message, Arg<?>... args) {
        super(ArgMessages.render(message, args));
        this.logMessage = message;
        this.args = ArgMessages.copy(args);
    }

    public SafeIllegalStateException(String message, @Nullable Throwable cause, Arg<?>... args) {
        super(ArgMessages.render(message, args), cause);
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
