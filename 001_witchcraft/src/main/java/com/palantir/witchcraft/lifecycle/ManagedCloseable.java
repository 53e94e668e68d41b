package com.palantir.witchcraft.lifecycle;

/**
 * Adapter to support {@link AutoCloseable} instances that have no associated start step.
 */
final class ManagedCloseable implements ManagedLifeCycle {

    private final AutoCloseable closeable;

    /**
     * This adapter has no start step. close() runs during stop, so LifeCycleManager logs any
     * exception from it instead of propagating it.
     */
    ManagedCloseable(AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override
    public void start() {}

    @Override
    public void stop() throws Exception {
        closeable.close();
    }
}
