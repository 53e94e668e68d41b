/*
 * Builds an executor that runs at most numThreads tasks at once, with a bounded or unbounded
 * backlog, and wraps it through ExecutorFactory.buildInternal with metrics, optional tracing and
 * naming. Three paths exist. With virtual threads, a ViewExecutor caps concurrency over a
 * thread-per-task executor. With sharing on and a shared executor present, a NylonExecutor applies
 * the same caps over the shared pool. Otherwise a private fixed-size EnhancedQueueExecutor is
 * built. Metrics are always enabled. Settings are read only when build() runs, and each build()
 * call creates a new executor.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.nylon.threads.NylonExecutor;
import com.palantir.nylon.threads.VirtualThreads;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.threads.EnhancedQueueExecutor;
import org.jboss.threads.ViewExecutor;

public final class FixedThreadPoolExecutorServiceBuilder {

    private final ExecutorFactory executorFactory;
    private final Optional<LifeCycleManager> lifeCycleManager;
    private final TaggedMetricRegistry taggedMetrics;
    private final ExecutorName name;
    /**
     * Defaults to 1. It is not validated here, so zero or negative values reach the underlying
     * executor unchanged.
     */
    private int numThreads;
    /**
     * Empty means unbounded; getQueueSize() turns it into Integer.MAX_VALUE.
     */
    private OptionalInt queueSize = OptionalInt.empty();
    private boolean withTracing;
    private boolean resourceSharing;
    private final Optional<VirtualThreads.VirtualThreadSupport> virtualThreadSupport;

    FixedThreadPoolExecutorServiceBuilder(
            ExecutorFactory executorFactory,
            Optional<LifeCycleManager> lifeCycleManager,
            TaggedMetricRegistry taggedMetrics,
            ExecutorName name,
            Optional<VirtualThreads.VirtualThreadSupport> virtualThreadSupport) {
        InternalJbossThreadsProperties.initialize();
        this.executorFactory = executorFactory;
        this.lifeCycleManager = lifeCycleManager;
        this.taggedMetrics = taggedMetrics;
        this.name = name;
        this.numThreads = 1;
        this.withTracing = true;
        this.resourceSharing = true;
        this.virtualThreadSupport = virtualThreadSupport;
    }

    public FixedThreadPoolExecutorServiceBuilder numThreads(int numThreads) {
        this.numThreads = numThreads;
        return this;
    }

    // allow Tracers to be bypassed
    public FixedThreadPoolExecutorServiceBuilder disableAutomaticTracing() {
        this.withTracing = false;
        return this;
    }

    /**
     * Executors by default use a shared threadpool to minimise the number of
     * spare threads in the system, this feature disables this behaviour by causing the executor
     * to use an internal isolated threadpool.
     */
    @Deprecated
    public FixedThreadPoolExecutorServiceBuilder disableResourceSharing() {
        this.resourceSharing = false;
        return this;
    }

    /** Total number of runnables to queue after all threads are busy. */
    public FixedThreadPoolExecutorServiceBuilder queueSize(OptionalInt queueSize) {
        // A size of zero is accepted and means tasks are never queued once all threads are busy;
        // only negative sizes are rejected.
        Preconditions.checkNotNull(queueSize, "queueSize is required");
        if (queueSize.isPresent() && queueSize.getAsInt() < 0) {
            throw new SafeIllegalArgumentException(
                    "QueueSize mustn't be negative", SafeArg.of("queueSize", queueSize));
        }
        this.queueSize = queueSize;
        return this;
    }

    /** Total number of runnables to queue after all threads are busy. */
    public FixedThreadPoolExecutorServiceBuilder queueSize(int queueSize) {
        return queueSize(OptionalInt.of(queueSize));
    }

    public ExecutorService build() {
        // Queued-duration metrics are reported only when tasks can wait. An unset queue counts as
        // Integer.MAX_VALUE, so it enables them; queueSize(0) disables them.
        boolean hasQueue = getQueueSize() != 0;
        return ExecutorFactory.buildInternal(
                createExecutorInternal(), name, taggedMetrics, withTracing, true, hasQueue, lifeCycleManager);
    }

    private int getQueueSize() {
        // For example, an unset queue gives 2147483647, while queueSize(50) gives 50.
        return queueSize.orElse(Integer.MAX_VALUE);
    }

    private ExecutorService createExecutorInternal() {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = executorFactory.uncaughtExceptionHandler(name);

        // virtual thread execution path
        if (virtualThreadSupport.isPresent()) {
            // resourceSharing is ignored on this path. The ViewExecutor limits concurrent tasks to
            // numThreads and holds up to getQueueSize() waiting tasks in front of one virtual
            // thread per task.
            return Executors.unconfigurableExecutorService(
                    ViewExecutor.builder(virtualThreadSupport
                                    .get()
                                    .newThreadPerTaskExecutor(
                                            executorFactory.newVirtualThreadFactory(name)))
                            .setMaxSize(numThreads)
                            .setQueueLimit(getQueueSize())
                            .setUncaughtHandler(executorFactory.uncaughtExceptionHandler(name))
                            .build());
        }

        // platform thread execution path
        Optional<ExecutorService> sharedExecutor = executorFactory.sharedExecutor();
        // The shared pool supplies the threads, while the view enforces this executor's own thread
        // and queue limits, so idle threads are pooled across executors.
        if (resourceSharing && sharedExecutor.isPresent()) {
            return NylonExecutor.builder()
                    .name(name.get())
                    .executor(sharedExecutor.get())
                    .maxThreads(numThreads)
                    .queueSize(getQueueSize())
                    .uncaughtExceptionHandler(uncaughtExceptionHandler)
                    .build();
        } else {
            // EnhancedQueueExecutor cannot have corePoolSize = maximumPoolSize > 2^20
            // so we use the minimum of either our target numThreads, or the SOFT maximum threads supported
            int normalizedThreads = Math.min(numThreads, 1048575);

            // Core size equals maximum size, so the pool grows to the clamped count and no
            // keep-alive is configured. For example, numThreads 4 gives four threads, and
            // 2,000,000 is clamped to 1048575.
            return Executors.unconfigurableExecutorService(new EnhancedQueueExecutor.Builder()
                    .setCorePoolSize(normalizedThreads)
                    .setMaximumPoolSize(normalizedThreads)
                    .setMaximumQueueSize(getQueueSize())
                    .setRegisterMBean(false)
                    .setGrowthResistance(0)
                    .setThreadFactory(executorFactory.newThreadFactory(name.get()))
                    .setExceptionHandler(executorFactory.uncaughtExceptionHandler(name))
                    .build());
        }
    }
}
