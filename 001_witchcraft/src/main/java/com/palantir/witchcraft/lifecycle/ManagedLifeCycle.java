package com.palantir.witchcraft.lifecycle;

/**
 * A resource managed by {@link LifeCycleManager} having an optional corresponding {@link #start()},
 * {@link #ready()}, {@link #preStop()}, and {@link #stop()} step.
 *
 * <pre>{@code
 * ExecutorService executor;
 * lifeCycleManager.manage(executor);
 * lifeCycleManager.manage(new ManagedLifeCycle() {
 *     {@literal @}Override public void ready() {
 *     }
 *     {@literal @}Override public void preStop() {
 *     }
 * });
 * }</pre>
 */
public interface ManagedLifeCycle {
    /** Called when the service starts. */
    default void start() throws Exception {}

    /**
     * The service is now ready to serve requests.
     */
    default void ready() throws Exception {}

    /**
     * The service is going to be stopped soon.
     */
    default void preStop() throws Exception {}

    /**
     * The service is expected to completely stop after this method has completed.
     * Exceptions are logged by {@link LifeCycleManager} but not propagated.
     */
    default void stop() throws Exception {}
}
