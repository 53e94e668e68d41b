/*
 * Thread subclass that logs whenever a different thread interrupts it, plus a ThreadFactory that
 * builds such threads. At debug level the log carries a new exception whose stack trace shows the
 * interrupting caller, at info level only the thread name, otherwise nothing. The factory picks
 * its thread group once, at construction, and gives it to every thread it creates.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.util.concurrent.ThreadFactory;

/** {@link Thread} that logs when it is interrupted by another thread. */
final class WitchcraftThread extends Thread {
    private static final SafeLogger log = SafeLoggerFactory.get(WitchcraftThread.class);

    WitchcraftThread(ThreadGroup group, Runnable runnable) {
        super(group, runnable);
    }

    @Override
    public void interrupt() {
        // A thread interrupting itself is not logged; only interruptions from a different thread
        // are.
        if (Thread.currentThread() != this) {
            if (log.isDebugEnabled()) {
                // log a throwable such that we can see where the interruption came from
                // only worth doing at debug because it's noisy
                log.debug(
                        "Thread was interrupted",
                        SafeArg.of("name", getName()),
                        new SafeRuntimeException("interruption location"));
            } else if (log.isInfoEnabled()) {
                log.info("Thread was interrupted", SafeArg.of("name", getName()));
            }
        }
        // The interrupt is delivered in every case, whatever the log level.
        super.interrupt();
    }

    static final class Factory implements ThreadFactory {
        private final ThreadGroup group;

        Factory() {
            SecurityManager securityManager = System.getSecurityManager();
            this.group = securityManager != null
                    ? securityManager.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new WitchcraftThread(group, runnable);
        }
    }
}
