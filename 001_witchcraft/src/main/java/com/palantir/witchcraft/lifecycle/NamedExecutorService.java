/*
 * Wraps an ExecutorService so that Guava's ForwardingExecutorService passes every call to it, and
 * adds only a toString built from the safe name. ManagedExecutorService recognises this type and
 * uses that toString when logging.
 */
package com.palantir.witchcraft.lifecycle;

import com.google.common.util.concurrent.ForwardingExecutorService;

import java.util.concurrent.ExecutorService;

/** Exposes the safeName for display in internal tooling like {@link ManagedExecutorService}. */
final class NamedExecutorService extends ForwardingExecutorService {
    private final ExecutorService delegate;
    private final ExecutorName safeName;

    NamedExecutorService(ExecutorService delegate, ExecutorName safeName) {
        this.delegate = delegate;
        this.safeName = safeName;
    }

    @Override
    protected ExecutorService delegate() {
        return delegate;
    }

    @Override
    public String toString() {
        return "NamedExecutorService{"
                + "safeName="
                + safeName.get()
                + '}';
    }
}
