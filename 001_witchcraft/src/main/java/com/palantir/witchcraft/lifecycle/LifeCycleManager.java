package com.palantir.witchcraft.lifecycle;

import com.google.common.collect.Lists;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tracing.CloseableTracer;
import com.palantir.tracing.TagTranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Manages objects implementing {@link ManagedLifeCycle}.
 * <ul>
 * <li>Registration order is start order.</li>
 * <li>Registration reverse order is stop order.</li>
 * <li>{@link #manage} cannot be called after starting.</li>
 * </ul>
 * Executors and {@link AutoCloseable} instances are adapted via {@link ManagedExecutorService} and
 * {@link ManagedCloseable}.
 */
public final class LifeCycleManager {
    private static final SafeLogger log = SafeLoggerFactory.get(LifeCycleManager.class);

    /**
     * Registration order: start and ready walk this list forwards, while preStop and stop walk it
     * in reverse.
     */
    private final List<ManagedLifeCycle> managedObjects = new ArrayList<>();
    /**
     * Only start() sets this and nothing clears it, so once start() has been called every later
     * manage() call is rejected.
     */
    private boolean started;
    private boolean ready;

    /**
     * Manage an object implementing {@link ManagedLifeCycle}.
     *
     * @param managedLifeCycle object to manage
     * @throws SafeIllegalStateException if {@link #start} or {@link #ready} have already been called
     */
    public void manage(ManagedLifeCycle managedLifeCycle) {
        // Checking started also covers ready(), since ready() requires start() to have run first.
        if (started) {
            throw new SafeIllegalStateException(
                    "ManagedLifeCycle objects must be registered before the service starts",
                    UnsafeArg.of("object", managedLifeCycle),
                    SafeArg.of("name", debugName(managedLifeCycle)));
        }
        managedObjects.add(managedLifeCycle);
    }

    /**
     * Manage an {@link ExecutorService}.
     *
     * @param executorService executor to manage
     * @throws SafeIllegalStateException if {@link #start} or {@link #ready} have already been called
     */
    public void manage(ExecutorService executorService) {
        manage(new ManagedExecutorService(executorService));
    }

    /**
     * Manage a {@link AutoCloseable}.
     *
     * @param closeable closeable to manage
     * @throws SafeIllegalStateException if {@link #start} or {@link #ready} have already been called
     */
    public void manage(AutoCloseable closeable) {
        manage(new ManagedCloseable(closeable));
    }

    /**
     * Start managed objects. Will traverse all managed objects calling {@link ManagedLifeCycle#start()} in order.
     * If a {@link ManagedLifeCycle#start()} throws, that exception will be propagated out.
     *
     * @throws IllegalStateException if {@link #start()} has already been called
     */
    public void start() throws Exception {
        Preconditions.checkState(!started, "LifeCycleManager has already started");
        // Set before any object starts, so if start() fails partway, a retry is still refused and
        // no more objects can be registered.
        started = true;

        // exceptions propagate immediately, leaving later objects unstarted
        for (ManagedLifeCycle managed : managedObjects) {
            // Each object gets its own trace span tagged with its debug name. The span closes even
            // if start() throws, and the exception then stops the loop.
            try (CloseableTracer t = CloseableTracer.startSpan(
                    "LifeCycleManager: start", ManagedLifeCycleTranslator.INSTANCE, managed)) {
                managed.start();
            }
        }
    }

    /**
     * Signal readiness of managed objects. Will traverse all managed objects calling {@link ManagedLifeCycle#ready()}
     * in order. Any exception will be logged but not propagated out.
     *
     * @throws IllegalStateException if {@link #start} has not been called
     */
    public void ready() {
        Preconditions.checkState(started, "LifeCycleManager has not started yet");
        // A second call only logs a warning, so each object's ready() runs at most once.
        if (!ready) {
            ready = true;
            for (ManagedLifeCycle managed : managedObjects) {
                try (CloseableTracer t = CloseableTracer.startSpan(
                        "LifeCycleManager: ready", ManagedLifeCycleTranslator.INSTANCE, managed)) {
                    managed.ready();
                } catch (Throwable t) {
                    log.error("ManagedLifeCycle.ready() failed", SafeArg.of("name", debugName(managed)), t);
                }
            }
        } else {
            log.warn("LifeCycleManager is already ready");
        }
    }

    /**
     * Signal preliminary stopping of managed objects. Will traverse all managed objects calling
     * {@link ManagedLifeCycle#preStop()} in reverse order. Any exceptions will be logged but not propagated out.
     */
    public void preStop() {
        // There is no started check here or in stop(). After a failed or missing start(), objects
        // that never started still receive preStop.
        for (ManagedLifeCycle managed : Lists.reverse(managedObjects)) {
            try (CloseableTracer t = CloseableTracer.startSpan(
                    "LifeCycleManager: preStop", ManagedLifeCycleTranslator.INSTANCE, managed)) {
                managed.preStop();
            } catch (Exception | Error e) {
                log.warn("ManagedLifeCycle.preStop() failed", SafeArg.of("name", debugName(managed)), e);
            }
        }
    }

    /**
     * Stop managed objects. Will traverse all managed objects calling {@link ManagedLifeCycle#stop()} in reverse order.
     * Any exceptions will be logged but not propagated out.
     */
    public void stop() {
        // Reverse order means an object is stopped before anything registered ahead of it. Each
        // failure is logged and the loop continues.
        for (ManagedLifeCycle managed : Lists.reverse(managedObjects)) {
            try (CloseableTracer t = CloseableTracer.startSpan(
                    "LifeCycleManager: stop", ManagedLifeCycleTranslator.INSTANCE, managed)) {
                managed.stop();
            } catch (Exception | Error e) {
                log.warn("ManagedLifeCycle threw while stopping", SafeArg.of("name", debugName(managed)), e);
            }
        }
    }

    /**
     * Tags every lifecycle span with the same name that the error logs use.
     */
    private enum ManagedLifeCycleTranslator implements TagTranslator<ManagedLifeCycle> {
        INSTANCE;

        @Override
        public <T> void translate(TagAdapter<T> adapter, T target, ManagedLifeCycle data) {
            adapter.tag(target, "name", debugName(data));
        }
    }

    @Safe
    private static String debugName(ManagedLifeCycle object) {
        if (object instanceof ManagedExecutorService) {
            return object.toString();
        }
        return object.getClass().getName();
    }
}
