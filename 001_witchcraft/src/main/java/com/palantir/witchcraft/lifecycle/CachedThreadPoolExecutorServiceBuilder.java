/*
 * Builds an unbounded, on-demand executor for one named pool and passes it to
 * ExecutorFactory.buildInternal, which layers metrics, tracing, naming and optional lifecycle
 * management on top. The underlying executor is chosen in a fixed order. Virtual-thread support
 * wins and yields a thread-per-task executor. Otherwise a NylonExecutor view over the factory's
 * shared executor is used, if sharing is on and that executor exists. Otherwise a private
 * EnhancedQueueExecutor is built. The flags are mutable and read only inside build(), so the
 * disable calls must come before it.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.nylon.threads.NylonExecutor;
import com.palantir.nylon.threads.VirtualThreads;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.threads.EnhancedQueueExecutor;

public final class CachedThreadPoolExecutorServiceBuilder {

    private final ExecutorFactory executorFactory;
    /**
     * Empty once the factory has started (see ExecutorFactory.lifeCycleManager()), in which case
     * the built executor is not registered for shutdown.
     */
    private final Optional<LifeCycleManager> lifeCycleManager;
    private final TaggedMetricRegistry taggedMetrics;
    private final ExecutorName name;
    private boolean withTracing;
    private boolean withMetrics;
    private boolean resourceSharing;
    private final Optional<VirtualThreads.VirtualThreadSupport> virtualThreadSupport;

    CachedThreadPoolExecutorServiceBuilder(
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
        // Tracing, metrics and sharing all default to on; each disable method turns exactly one of
        // them off.
        this.withTracing = true;
        this.withMetrics = true;
        this.resourceSharing = true;
        this.virtualThreadSupport = virtualThreadSupport;
    }

    // allow Tracers to be bypassed
    public CachedThreadPoolExecutorServiceBuilder disableAutomaticTracing() {
        this.withTracing = false;
        return this;
    }

    // Provide an escape hatch to disable automatic metric creation
    public CachedThreadPoolExecutorServiceBuilder disableAutomaticMetrics() {
        this.withMetrics = false;
        return this;
    }

    /**
     * Executors by default use a shared threadpool to minimise the number of
     * spare threads in the system, this feature disables this behaviour by causing the executor
     * to use an internal isolated threadpool.
     */
    @Deprecated
    public CachedThreadPoolExecutorServiceBuilder disableResourceSharing() {
        this.resourceSharing = false;
        return this;
    }

    public ExecutorService build() {
        // Queued-duration metrics are never requested for cached executors. Each call builds and
        // registers a fresh executor.
        return ExecutorFactory.buildInternal(createExecutorInternal(), name, taggedMetrics, withTracing, withMetrics,
                false, lifeCycleManager);
    }

    private ExecutorService createExecutorInternal() {
        // Virtual threads take precedence over resourceSharing, and the factory creates no shared
        // executor in that mode anyway.
        if (virtualThreadSupport.isPresent()) {
            return virtualThreadSupport
                    .get()
                    .newThreadPerTaskExecutor(executorFactory.newVirtualThreadFactory(name));
        }
        Optional<ExecutorService> sharedExecutor = executorFactory.sharedExecutor();
        // The shared pool is skipped either through disableResourceSharing() or because the
        // factory was built with sharing off.
        if (resourceSharing && sharedExecutor.isPresent()) {
            return NylonExecutor.builder()
                    .name(name.get())
                    .executor(sharedExecutor.get())
                    .uncaughtExceptionHandler(executorFactory.uncaughtExceptionHandler(name))
                    .build();
        } else {
            // Core size 0 with a one-minute keep-alive means threads start on demand and are
            // reclaimed after a minute idle. The 1048575 cap is 2^20 - 1. The unconfigurable
            // wrapper stops callers from casting back and resizing the pool.
            return Executors.unconfigurableExecutorService(new EnhancedQueueExecutor.Builder()
                    .setCorePoolSize(0)
                    .setMaximumPoolSize(1048575)
                    .setMaximumQueueSize(Integer.MAX_VALUE)
                    .setRegisterMBean(false)
                    .setGrowthResistance(0)
                    .setKeepAliveTime(Duration.ofMinutes(1))
                    .setThreadFactory(executorFactory.newThreadFactory(name.get()))
                    .setExceptionHandler(executorFactory.uncaughtExceptionHandler(name))
                    .build());
        }
    }
}
