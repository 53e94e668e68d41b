package com.palantir.witchcraft.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Configures system properties read by {@code jboss.threads}.
 */
public final class InternalJbossThreadsProperties {
    private InternalJbossThreadsProperties() {}

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static final int ENHANCED_QUEUE_EXECUTOR_MAX_THREADS = 1048575;

    /**
     * Disables MBean registration for {@code org.jboss.threads.EnhancedQueueExecutor} instances.
     * This method is idempotent.
     */
    public static void initialize() {
        // Only the first caller sets the property; repeated or concurrent calls find the flag
        // already true and do nothing.
        if (initialized.compareAndSet(false, true)) {
            System.setProperty("jboss.threads.eqe.register-mbean", "false");
        }
    }
}
