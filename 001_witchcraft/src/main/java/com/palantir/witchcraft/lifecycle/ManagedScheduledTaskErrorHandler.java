/*
 * Singleton Consumer used as the default errorHandler of ManagedScheduledTaskConfig; it logs each
 * throwable from a scheduled task at error level without extra arguments.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.util.function.Consumer;

enum ManagedScheduledTaskErrorHandler implements Consumer<Throwable> {
    INSTANCE;

    private static final SafeLogger log = SafeLoggerFactory.get(ManagedScheduledTaskErrorHandler.class);

    @Override
    public void accept(Throwable throwable) {
        log.error("Exception in managed scheduled task", throwable);
    }
}
