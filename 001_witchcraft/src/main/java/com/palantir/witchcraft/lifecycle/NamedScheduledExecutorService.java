/*
 * Wraps a ScheduledExecutorService, handing it to the forwarding base class through delegate(),
 * and overrides only toString to show the safe name. ManagedExecutorService checks for this type
 * to log that string instead of the class name and identity hash.
 */
package com.palantir.witchcraft.lifecycle;

import java.util.concurrent.ScheduledExecutorService;

/** Exposes the safeName for display in internal tooling like {@link ManagedExecutorService}. */
final class NamedScheduledExecutorService extends ForwardingScheduledExecutorService {
    private final ScheduledExecutorService delegate;
    private final ExecutorName safeName;

    NamedScheduledExecutorService(ScheduledExecutorService delegate, ExecutorName safeName) {
        this.delegate = delegate;
        this.safeName = safeName;
    }

    @Override
    protected ScheduledExecutorService delegate() {
        return delegate;
    }

    @Override
    public String toString() {
        return "NamedScheduledExecutorService{"
                + "safeName="
                + safeName.get()
                + '}';
    }
}
