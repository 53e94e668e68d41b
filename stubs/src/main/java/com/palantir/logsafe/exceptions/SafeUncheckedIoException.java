// Stand-in for an outside library: an UncheckedIOException with a safe message and args.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeLoggable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public final class SafeUncheckedIoException extends UncheckedIOException implements SafeLoggable {
    private final String logMessage;
    private final List<Arg<?>> args;

    public SafeUncheckedIoException(String message, IOException cause, Arg<?>... args) {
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
