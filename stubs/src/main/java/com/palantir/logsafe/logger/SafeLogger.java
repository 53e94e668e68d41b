// Stand-in for an outside library: a logger taking safe and unsafe args; logs through SLF4J with the
// args rendered after the message.
package com.palantir.logsafe.logger;

import com.palantir.logsafe.Arg;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import org.slf4j.Logger;

public final class SafeLogger {
    private final Logger delegate;

    SafeLogger(Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    public void debug(String message, Arg<?>... args) {
        debug(message, Arrays.asList(args), null);
    }

    public void debug(String message, Throwable throwable) {
        debug(message, List.of(), throwable);
    }

    public void debug(String message, Arg<?> arg, Throwable throwable) {
        debug(message, List.of(arg), throwable);
    }

    public void debug(String message, Arg<?> arg1, Arg<?> arg2, Throwable throwable) {
        debug(message, List.of(arg1, arg2), throwable);
    }

    public void debug(String message, List<? extends Arg<?>> args) {
        debug(message, args, null);
    }

    public void debug(String message, List<? extends Arg<?>> args, @Nullable Throwable throwable) {
        if (delegate.isDebugEnabled()) {
            delegate.debug(render(message, args), throwable);
        }
    }

    public void info(String message, Arg<?>... args) {
        info(message, Arrays.asList(args), null);
    }

    public void info(String message, Throwable throwable) {
        info(message, List.of(), throwable);
    }

    public void info(String message, Arg<?> arg, Throwable throwable) {
        info(message, List.of(arg), throwable);
    }

    public void info(String message, Arg<?> arg1, Arg<?> arg2, Throwable throwable) {
        info(message, List.of(arg1, arg2), throwable);
    }

    public void info(String message, List<? extends Arg<?>> args) {
        info(message, args, null);
    }

    public void info(String message, List<? extends Arg<?>> args, @Nullable Throwable throwable) {
        if (delegate.isInfoEnabled()) {
            delegate.info(render(message, args), throwable);
        }
    }

    public void warn(String message, Arg<?>... args) {
        warn(message, Arrays.asList(args), null);
    }

    public void warn(String message, Throwable throwable) {
        warn(message, List.of(), throwable);
    }

    public void warn(String message, Arg<?> arg, Throwable throwable) {
        warn(message, List.of(arg), throwable);
    }

    public void warn(String message, List<? extends Arg<?>> args) {
        warn(message, args, null);
    }

    public void warn(String message, List<? extends Arg<?>> args, @Nullable Throwable throwable) {
        if (delegate.isWarnEnabled()) {
            delegate.warn(render(message, args), throwable);
        }
    }

    public void error(String message, Arg<?>... args) {
        error(message, Arrays.asList(args), null);
    }

    public void error(String message, Throwable throwable) {
        error(message, List.of(), throwable);
    }

    public void error(String message, Arg<?> arg, Throwable throwable) {
        error(message, List.of(arg), throwable);
    }

    public void error(String message, Arg<?> arg1, Arg<?> arg2, Throwable throwable) {
        error(message, List.of(arg1, arg2), throwable);
    }

    public void error(String message, List<? extends Arg<?>> args, @Nullable Throwable throwable) {
        if (delegate.isErrorEnabled()) {
            delegate.error(render(message, args), throwable);
        }
    }

    /**
     * This stub folds the args into the message text, so "Done" with SafeArg.of("n", 3) is logged
     * as the single string "Done {n=3}", and safe and unsafe args come out alike; the library's
     * SLF4J-backed logger instead passes each arg to the backend as a separate parameter rather
     * than appending it to the message.
     */
    private static String render(String message, List<? extends Arg<?>> args) {
        if (args.isEmpty()) {
            return message;
        }
        return args.stream().map(Arg::toString).collect(Collectors.joining(", ", message + " {", "}"));
    }
}
