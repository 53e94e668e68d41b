/*
 * Logs a throwable that escaped an executor thread, tagged with the executor's name, and then
 * hands it to a listener. ExecutorFactory passes a listener that reports to the uncaught-errors
 * health check, or one that does nothing.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.util.function.Consumer;

final class ExecutorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final SafeLogger log = SafeLoggerFactory.get(ExecutorUncaughtExceptionHandler.class);

    private final ExecutorName executorName;
    private final SafeArg<String> safeArgExecutorName;
    private final Consumer<Throwable> uncaughtListener;

    ExecutorUncaughtExceptionHandler(ExecutorName executorName, Consumer<Throwable> uncaughtListener) {
        this.executorName = executorName;
        // The log argument is built once here and reused on every failure.
        this.safeArgExecutorName = SafeArg.of("executor", this.executorName.get());
        this.uncaughtListener = uncaughtListener;
    }

    @Override
    public void uncaughtException(Thread _thread, Throwable throwable) {
        // Exceptions and other throwables such as Errors differ only in the message; both are
        // logged at error level.
        if (throwable instanceof Exception) {
            log.error("Uncaught Exception on executor", this.safeArgExecutorName, throwable);
        } else {
            log.error("Uncaught Throwable on executor", this.safeArgExecutorName, throwable);
        }
        // The listener runs after logging, so the log line is written even if the listener itself
        // throws.
        this.uncaughtListener.accept(throwable);
    }
}
