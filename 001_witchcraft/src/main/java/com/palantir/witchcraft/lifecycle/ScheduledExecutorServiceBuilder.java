/*
 * Builds a scheduled executor in layers: a ScheduledThreadPoolExecutor on the factory's thread
 * factory, optionally wrapped for metrics, then for tracing, then in
 * NamedScheduledExecutorService. The outer wrapper is registered with the LifeCycleManager. The
 * setters only record options, so they must be called before build, and build must run before the
 * manager starts because manage throws after that. Since the named wrapper is outermost,
 * ManagedExecutorService logs its safe name when stopping it.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.tracing.Tracers;
import com.palantir.tritium.metrics.MetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Builds an instrumented scheduled executor service.
 */
public final class ScheduledExecutorServiceBuilder {
    private final ExecutorFactory executorFactory;
    private final LifeCycleManager lifeCycleManager;
    private final TaggedMetricRegistry taggedMetrics;
    private final ExecutorName name;
    /**
     * Defaults are one core thread, non-daemon threads, metrics on, and Tracers.wrap rather than
     * wrapWithNewTrace.
     */
    private int numThreads = 1;
    private boolean withNewTrace = false;
    private boolean daemon = false;
    private boolean withMetrics = true;

    ScheduledExecutorServiceBuilder(
            ExecutorFactory executorFactory,
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetrics,
            ExecutorName name) {
        this.executorFactory = executorFactory;
        this.lifeCycleManager = lifeCycleManager;
        this.taggedMetrics = taggedMetrics;
        this.name = name;
    }

    public ScheduledExecutorServiceBuilder numThreads(int value) {
        this.numThreads = value;
        return this;
    }

    public ScheduledExecutorServiceBuilder daemon(boolean value) {
        daemon = value;
        return this;
    }

    public ScheduledExecutorServiceBuilder disableAutomaticMetrics() {
        withMetrics = false;
        return this;
    }

    public ScheduledExecutorServiceBuilder withNewTrace(boolean value) {
        withNewTrace = value;
        return this;
    }

    public ScheduledExecutorService build() {
        ScheduledExecutorService executor = constructExecutor();
        executor = withMetrics ? addMetrics(executor) : executor;
        executor = addTracing(executor);
        executor = new NamedScheduledExecutorService(executor, name);
        // Registration makes LifeCycleManager.stop shut the executor down with shutdownNow and a
        // bounded wait; calling build after the manager has started throws here.
        lifeCycleManager.manage(executor);
        return executor;
    }

    private ScheduledExecutorService constructExecutor() {
        // The daemon factory takes the ExecutorName itself, while the non-daemon factory takes the
        // string from get().
        ThreadFactory threadFactory =
                daemon ? executorFactory.newDaemonThreadFactory(name) : executorFactory.newThreadFactory(name.get());
        // Subclass routes task exceptions to the worker thread's uncaught exception handler.
        ScheduledThreadPoolExecutor executor =
                new UncaughtExceptionHandlingScheduledThreadPoolExecutor(numThreads, threadFactory);
        // Delayed tasks still queued at shutdown are dropped rather than run.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        // Cancelled tasks leave the work queue at once instead of staying until their delay
        // elapses, so repeated cancel-and-reschedule does not grow the queue.
        executor.setRemoveOnCancelPolicy(true);
        return executor;
    }

    private ScheduledExecutorService addMetrics(ScheduledExecutorService executor) {
        return MetricRegistries.instrument(taggedMetrics, executor, name.get());
    }

    private ScheduledExecutorService addTracing(ScheduledExecutorService executor) {
        return withNewTrace
                ? Tracers.wrapWithNewTrace(name.get(), executor)
                : Tracers.wrap(name.get(), executor);
    }

    private static final class UncaughtExceptionHandlingScheduledThreadPoolExecutor
            extends ScheduledThreadPoolExecutor {
        UncaughtExceptionHandlingScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
        }

        @Override
        public void execute(Runnable runnable) {
            // Wraps each runnable passed to execute before the base class queues it.
            super.execute(new UncaughtExceptionHandlingRunnable(runnable));
        }
    }

    /**
     * Wraps a runnable so that unchecked exceptions it throws are passed to the current thread's
     * uncaught exception handler, or rethrown if the thread has none.
     */
    private static final class UncaughtExceptionHandlingRunnable implements Runnable {
        private final Runnable delegate;

        UncaughtExceptionHandlingRunnable(Runnable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } catch (RuntimeException | Error e) {
                Thread currentThread = Thread.currentThread();
                Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
                // With no handler the exception is rethrown to the executor; with one, it is
                // handed over and run returns normally.
                if (handler == null) {
                    throw e;
                }
                handler.uncaughtException(currentThread, e);
            }
        }

        @Override
        public String toString() {
            return "UncaughtExceptionHandlingRunnable{"
                    + "delegate="
                    + delegate + '}';
        }
    }
}
