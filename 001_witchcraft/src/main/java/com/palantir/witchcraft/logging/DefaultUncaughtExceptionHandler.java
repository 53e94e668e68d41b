/*
 * Singleton handler that logs any uncaught failure at error level, with the message calling it an
 * Exception or, for errors and other throwables, a Throwable.
 */
package com.palantir.witchcraft.logging;

import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

enum DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    INSTANCE;

    private static final SafeLogger log = SafeLoggerFactory.get(DefaultUncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable instanceof Exception) {
            log.error("Uncaught Exception", throwable);
        } else {
            log.error("Uncaught Throwable", throwable);
        }
    }
}
