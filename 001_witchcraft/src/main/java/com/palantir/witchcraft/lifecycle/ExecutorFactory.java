package com.palantir.witchcraft.lifecycle;

import com.codahale.metrics.MetricRegistry;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.nylon.threads.VirtualThreads;
import com.palantir.tracing.Tracers;
import com.palantir.tritium.metrics.MetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.health.UncaughtErrorsHealthCheck;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nullable;

import org.jboss.threads.EnhancedQueueExecutor;

/**
 * Class to manage safe creation, registration, and naming of {@link ExecutorService} instances.
 */
public final class ExecutorFactory {

    /** The name of the default shared executor instance. */
    private static final ExecutorName SHARED_EXECUTOR_NAME = ExecutorName.of("witchcraft-shared");

    /** If no max thread count is specified, threads should not live forever by default. */
    private static final Duration ANONYMOUS_INSTANCE_THREAD_TIMEOUT = Duration.ofMinutes(1);

    private final LifeCycleManager lifeCycleManager;
    private final TaggedMetricRegistry taggedMetrics;
    private final UncaughtErrorsHealthCheck uncaughtErrors;
    private final Optional<ExecutorService> sharedExecutor;
    private final Optional<VirtualThreads.VirtualThreadSupport> virtualThreadsSupport;
    /**
     * Set to true by the start hook registered in the constructor. It is volatile because builders
     * may read it on other threads. Once it is true, fixed and cached builders get no
     * LifeCycleManager and scheduled builders throw.
     */
    private volatile boolean started = false;

    /**
     * lifeCycleManager, taggedMetrics and uncaughtErrors are required. The defaults are 0 minimum
     * shared threads, a one-minute idle timeout, sharing on and no virtual threads.
     */
    public static final class Builder {
        private @Nullable LifeCycleManager lifeCycleManager;
        private @Nullable TaggedMetricRegistry taggedMetrics;
        private @Nullable UncaughtErrorsHealthCheck uncaughtErrors;
        private int sharedExecutorMinThreads = 0;
        private Duration idleThreadTimeout = ANONYMOUS_INSTANCE_THREAD_TIMEOUT;
        private boolean shareExecutorResources = true;
        private Optional<VirtualThreads.VirtualThreadSupport> virtualThreadSupport = Optional.empty();

        private Builder() {}

        public Builder lifeCycleManager(LifeCycleManager value) {
            // The required setters reject null immediately rather than waiting for build().
            this.lifeCycleManager = Preconditions.checkNotNull(value, "LifeCycleManager");
            return this;
        }

        public Builder taggedMetrics(TaggedMetricRegistry value) {
            this.taggedMetrics = Preconditions.checkNotNull(value, "TaggedMetricRegistry");
            return this;
        }

        public Builder uncaughtErrors(UncaughtErrorsHealthCheck value) {
            this.uncaughtErrors = Preconditions.checkNotNull(value, "UncaughtErrorsHealthCheck");
            return this;
        }

        /**
         * Not validated here; the value is used as the shared pool's core size.
         */
        public Builder sharedExecutorMinThreads(int value) {
            this.sharedExecutorMinThreads = value;
            return this;
        }

        /**
         * Not null-checked here; the value becomes the shared pool's keep-alive time.
         */
        public Builder idleThreadTimeout(Duration value) {
            this.idleThreadTimeout = value;
            return this;
        }

        public Builder shareExecutorResources(boolean value) {
            this.shareExecutorResources = value;
            return this;
        }

        public Builder virtualThreadSupport(Optional<VirtualThreads.VirtualThreadSupport> value) {
            this.virtualThreadSupport = value;
            return this;
        }

        public ExecutorFactory build() {
            // These checks are repeated because a setter may never have been called, which leaves
            // its field null.
            Preconditions.checkNotNull(lifeCycleManager, "LifeCycleManager");
            Preconditions.checkNotNull(taggedMetrics, "TaggedMetricRegistry");
            Preconditions.checkNotNull(uncaughtErrors, "UncaughtErrorsHealthCheck");
            return new ExecutorFactory(
                    lifeCycleManager,
                    taggedMetrics,
                    uncaughtErrors,
                    sharedExecutorMinThreads,
                    idleThreadTimeout,
                    shareExecutorResources,
                    virtualThreadSupport);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private ExecutorFactory(
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetrics,
            UncaughtErrorsHealthCheck uncaughtErrors,
            int sharedExecutorMinThreads,
            Duration idleThreadTimeout,
            boolean shareExecutorResources,
            Optional<VirtualThreads.VirtualThreadSupport> virtualThreadSupport) {
        this.lifeCycleManager = lifeCycleManager;
        this.taggedMetrics = taggedMetrics;
        this.uncaughtErrors = uncaughtErrors;
        this.virtualThreadsSupport = virtualThreadSupport;
        // Runs before the shared EnhancedQueueExecutor is built below.
        InternalJbossThreadsProperties.initialize();

        // Registered before the shared executor. When the manager starts this hook, started flips
        // to true and lifeCycleManager() begins returning empty.
        lifeCycleManager.manage(this.onStart(() -> this.started = true));

        // disable shared executor if virtual threads are on;
        // and we don't need a special shared executor instance for virtual threads
        if (virtualThreadsSupport.isEmpty() && shareExecutorResources) {
            // The shared pool grows past sharedExecutorMinThreads up to 1048575 threads. Threads
            // above the core size exit after idleThreadTimeout. Its threads are daemon threads,
            // and its errors are reported under "witchcraft-shared".
            EnhancedQueueExecutor executor = new EnhancedQueueExecutor.Builder()
                    .setCorePoolSize(sharedExecutorMinThreads)
                    .setMaximumPoolSize(1048575)
                    .setMaximumQueueSize(Integer.MAX_VALUE)
                    .setRegisterMBean(false)
                    .setGrowthResistance(0)
                    .setKeepAliveTime(idleThreadTimeout)
                    .setThreadFactory(newDaemonThreadFactory(SHARED_EXECUTOR_NAME))
                    .setExceptionHandler(new ExecutorUncaughtExceptionHandler(
                            SHARED_EXECUTOR_NAME,
                            throwable -> uncaughtErrors.uncaughtThrowableListener(
                                    SHARED_EXECUTOR_NAME.get(), throwable)))
                    .build();

            // The shared pool itself is always handed to the lifecycle manager, because executors
            // built on it may be created after start and are then unmanaged.
            lifeCycleManager.manage(executor);
            this.sharedExecutor = Optional.of(executor);
        } else {
            this.sharedExecutor = Optional.empty();
        }
    }

    /** @deprecated Use {@link #builder()} */
    @Deprecated
    public ExecutorFactory(
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetrics,
            UncaughtErrorsHealthCheck uncaughtErrors) {
        // Same defaults as Builder: 0 min threads, one-minute timeout, sharing on, no virtual
        // threads.
        this(
                lifeCycleManager,
                taggedMetrics,
                uncaughtErrors,
                0,
                ANONYMOUS_INSTANCE_THREAD_TIMEOUT,
                true,
                Optional.empty());
    }

    /** @deprecated Use {@link #builder()} */
    @Deprecated
    public ExecutorFactory(
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetrics,
            UncaughtErrorsHealthCheck uncaughtErrors,
            int sharedExecutorMinThreads,
            Duration idleThreadTimeout,
            boolean shareExecutorResources) {
        this(
                lifeCycleManager,
                taggedMetrics,
                uncaughtErrors,
                sharedExecutorMinThreads,
                idleThreadTimeout,
                shareExecutorResources,
                Optional.empty());
    }

    /** @deprecated Use {@link #builder()} */
    @Deprecated
    public ExecutorFactory(
            LifeCycleManager lifeCycleManager,
            MetricRegistry _metrics,
            TaggedMetricRegistry taggedMetrics,
            UncaughtErrorsHealthCheck uncaughtErrors) {
        // The MetricRegistry argument is ignored; only the tagged registry is used.
        this(lifeCycleManager, taggedMetrics, uncaughtErrors);
    }

    /** @deprecated Use {@link #builder()} */
    @Deprecated
    public ExecutorFactory(
            LifeCycleManager lifeCycleManager, MetricRegistry _metrics, TaggedMetricRegistry taggedMetrics) {
        // Creates its own UncaughtErrorsHealthCheck, so errors reach that instance and not one the
        // caller holds.
        this(lifeCycleManager, taggedMetrics, new UncaughtErrorsHealthCheck());
    }

    /**
     * Creates a fixed executor builder.
     *
     * @param name base thread prefix
     */
    public FixedThreadPoolExecutorServiceBuilder fixed(@Safe String name) {
        // ExecutorName.of throws if the name contains "%d". An executor built after start is not
        // lifecycle-managed.
        return new FixedThreadPoolExecutorServiceBuilder(
                this, lifeCycleManager(), taggedMetrics, ExecutorName.of(name), virtualThreadsSupport);
    }

    /**
     * Creates a cached executor builder. The corePoolSize is 0 so threads initially do not take up resources. The
     * threads will be kept alive for 60 seconds and then idly terminated.
     *
     * @param name base thread prefix
     */
    public CachedThreadPoolExecutorServiceBuilder cached(@Safe String name) {
        return new CachedThreadPoolExecutorServiceBuilder(
                this, lifeCycleManager(), taggedMetrics, ExecutorName.of(name), virtualThreadsSupport);
    }

    /**
     * Creates a scheduled executor builder.
     *
     * @param name base thread prefix
     */
    public ScheduledExecutorServiceBuilder scheduled(@Safe String name) {
        // Unlike fixed and cached, scheduled executors always receive the LifeCycleManager, so
        // they may only be created before start.
        Preconditions.checkState(!started, "Scheduled executors must be created before the server has started");
        return new ScheduledExecutorServiceBuilder(this, lifeCycleManager, taggedMetrics, ExecutorName.of(name));
    }

    /**
     * Creates a managed thread pool with the number of threads specified.
     *
     * @param numThreads the number threads in the underlying thread pool
     * @param name base thread prefix
     *
     * @deprecated Use {@link #fixed(String)} instead.
     */
    @Deprecated
    public ExecutorService newFixedThreadPoolExecutorService(int numThreads, @Safe String name) {
        // The deprecated path uses fromString, which strips "%d" from the name instead of failing.
        return new FixedThreadPoolExecutorServiceBuilder(
                        this,
                        lifeCycleManager(),
                        taggedMetrics,
                        ExecutorName.fromString(name),
                        virtualThreadsSupport)
                .numThreads(numThreads)
                .build();
    }

    /**
     * Creates a cached thread pool. The corePoolSize is 0 so threads initially do not take up resources. The threads
     * will be kept alive for 60 seconds and then idly terminated.
     *
     * @param name base thread prefix
     *
     * @deprecated Use {@link #cached(String)} instead.
     */
    @Deprecated
    public ExecutorService newCachedThreadPoolExecutorService(@Safe String name) {
        return new CachedThreadPoolExecutorServiceBuilder(
                        this, lifeCycleManager(), taggedMetrics, ExecutorName.fromString(name), virtualThreadsSupport)
                .build();
    }

    /**
     * Creates a managed scheduled thread pool with the number of core threads specified.
     *
     * @param numThreads the number threads in the underlying thread pool
     * @param name base thread prefix
     *
     * @deprecated This is an original API, use {@link #scheduled(String)} instead.
     */
    @Deprecated
    public ScheduledExecutorService newScheduledExecutorService(int numThreads, @Safe String name) {
        Preconditions.checkState(!started, "Scheduled executors must be created before the server has started");
        return new ScheduledExecutorServiceBuilder(this, lifeCycleManager, taggedMetrics, ExecutorName.fromString(name))
                .numThreads(numThreads)
                .build();
    }

    /**
     * Creates a managed scheduled thread pool builder.
     *
     * @param name base thread prefix
     *
     * @deprecated This is an original API, use {@link #scheduled(String)} instead.
     */
    @Deprecated
    public ScheduledExecutorServiceBuilder newScheduledExecutorServiceBuilder(@Safe String name) {
        Preconditions.checkState(!started, "Scheduled executors must be created before the server has started");
        return new ScheduledExecutorServiceBuilder(this, lifeCycleManager, taggedMetrics, ExecutorName.fromString(name));
    }

    /**
     * Creates named thread factory that uses non-daemon threads.
     *
     * <p>This is useful for user provided executors so that they aren't the source of unhandled exceptions.
     *
     * @param nameString base thread name; a "%d" placeholder, if present, is stripped, e.g. "example-thread-%d"
     * @return {@link ThreadFactory}
     * @deprecated Use {@link #newThreadFactory(String)} to get metrics support.
     */
    @Deprecated
    public static ThreadFactory newNamedThreadFactory(@Safe String nameString) {
        ExecutorName name = ExecutorName.fromString(nameString);

        // There are no metrics here, and the listener does nothing, so uncaught errors are logged
        // but not reported to the health check.
        return (new ThreadFactoryBuilder())
                .setNameFormat(name.toNameFormat())
                // uncaught exceptions are only logged
                .setUncaughtExceptionHandler(new ExecutorUncaughtExceptionHandler(name, _ignored -> {}))
                .build();
    }

    /**
     * Creates thread factory that uses non-daemon threads.
     *
     * <p>This is useful for user provided executors so that they aren't the source of unhandled exceptions.
     *
     * @param nameString base thread name, which must not contain "%d"
     * @return {@link ThreadFactory}
     */
    public ThreadFactory newThreadFactory(@Safe String nameString) {
        ExecutorName name = ExecutorName.of(nameString);

        ThreadFactory delegate = new ThreadFactoryBuilder()
                .setNameFormat(name.toNameFormat())
                .setThreadFactory(new WitchcraftThread.Factory())
                // uncaught exceptions are logged and reported to the uncaught errors health check
                .setUncaughtExceptionHandler(uncaughtExceptionHandler(name))
                .build();

        // The raw nameString is used as the metric name; it equals name.get(), since of() does not
        // alter it.
        return MetricRegistries.instrument(taggedMetrics, delegate, nameString);
    }

    /**
     * Daemon threads do not keep the JVM alive, so the shared pool cannot block shutdown on its
     * own.
     */
    ThreadFactory newDaemonThreadFactory(ExecutorName name) {
        ThreadFactory delegate = new ThreadFactoryBuilder()
                .setNameFormat(name.toNameFormat())
                .setThreadFactory(new WitchcraftThread.Factory())
                // uncaught exceptions are logged and reported to the uncaught errors health check
                .setUncaughtExceptionHandler(uncaughtExceptionHandler(name))
                .setDaemon(true)
                .build();

        return MetricRegistries.instrument(taggedMetrics, delegate, name.get());
    }

    ThreadFactory newVirtualThreadFactory(ExecutorName name) {
        // Threads are named as the prefix plus a counter from 0, for example "foo-0", "foo-1".
        // This throws if virtual threads are unsupported; callers check support first.
        ThreadFactory delegate = virtualThreadsSupport
                .map(support -> support.ofVirtual()
                        .name(name.toNamePrefix(), 0)
                        .uncaughtExceptionHandler(uncaughtExceptionHandler(name))
                        .factory())
                .orElseThrow(() -> new SafeIllegalStateException(
                        "Virtual thread support is not available, please contact infra"));

        return MetricRegistries.instrument(taggedMetrics, delegate, name.get());
    }

    /**
     * Logs each error under the executor's name, then reports it to the health check under the
     * same name.
     */
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler(ExecutorName name) {
        return new ExecutorUncaughtExceptionHandler(
                name, throwable -> uncaughtErrors.uncaughtThrowableListener(name.get(), throwable));
    }

    Optional<ExecutorService> sharedExecutor() {
        return this.sharedExecutor;
    }

    private Optional<LifeCycleManager> lifeCycleManager() {
        // After start, new fixed and cached executors are not registered with the manager.
        return started ? Optional.empty() : Optional.of(lifeCycleManager);
    }

    /**
     * Adds metrics, tracing and naming.
     *
     * @param base managed executor
     * @param name safe name for metrics, and tracing. This is also the thread pool prefix.
     * @param taggedMetrics metrics
     * @param withTracing if true, tracing is enabled
     * @param withMetrics if true, metrics are enabled
     */
    static ExecutorService buildInternal(
            ExecutorService base,
            ExecutorName name,
            TaggedMetricRegistry taggedMetrics,
            boolean withTracing,
            boolean withMetrics,
            boolean withQueuedDurationMetrics,
            Optional<LifeCycleManager> lifeCycleManager) {
        // The layers are metrics innermost, then tracing, then naming outermost. The lifecycle
        // manager receives the outermost wrapper, and that wrapper is what callers get back.
        ExecutorService instrumentedExecutorService = withMetrics
                ? MetricRegistries.executor()
                        .registry(taggedMetrics)
                        .name(name.get())
                        .executor(base)
                        .reportQueuedDuration(withQueuedDurationMetrics)
                        .build()
                : base;

        // optionally add tracing
        ExecutorService instrumentedService = withTracing
                ? Tracers.wrap(name.get(), instrumentedExecutorService)
                : instrumentedExecutorService;

        // always add names
        NamedExecutorService namedExecutor = new NamedExecutorService(instrumentedService, name);

        // optionally manage the executor lifecycle
        lifeCycleManager.ifPresent(manager -> manager.manage(namedExecutor));
        return namedExecutor;
    }

    /**
     * Only start() is overridden; the other lifecycle methods keep the ManagedLifeCycle defaults.
     */
    private static ManagedLifeCycle onStart(Runnable task) {
        return new ManagedLifeCycle() {
            @Override
            public void start() {
                task.run();
            }
        };
    }
}
