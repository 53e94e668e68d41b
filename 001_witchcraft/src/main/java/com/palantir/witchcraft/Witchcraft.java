/*
 * Builds, starts and stops an embedded Undertow HTTP server together with the metrics, health
 * checks, readiness checks, diagnostics, executors and clients around it. Builder.unsafeBuild
 * reads install and runtime configuration, wires every component into one LifeCycleManager and one
 * set of registries, and hands them to the private constructor. The returned instance exposes
 * those components and accepts endpoint registrations. start() moves a shared State from CREATED
 * through STARTING to RUNNING: it starts the server listening, runs the user Initializer through
 * WitchcraftInitializer, then starts the managed components. stop() moves the state through
 * STOPPING to STOPPED, and endpoints may only be added before RUNNING, which in practice means
 * inside the Initializer.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.common.annotations.Beta;
import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.okhttp.HostMetricsRegistry;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.dialogue.DialogueService;
import com.palantir.errorprone.ForbidJavax;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.nylon.threads.VirtualThreads;
import com.palantir.sls.debug.DefaultDiagnosticRegistry;
import com.palantir.sls.debug.annotations.AutoDiagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.logging.AutoDetectUseConsoleLog;
import com.palantir.sls.logging.Entity;
import com.palantir.sls.logging.diagnostic.DiagnosticLogger;
import com.palantir.sls.logging.diagnostic.DiagnosticLogs;
import com.palantir.sls.logging.metric.IncludeGauges;
import com.palantir.sls.logging.metric.MetricLogger;
import com.palantir.sls.logging.metric.MetricLogs;
import com.palantir.sls.logging.metric.ScheduledTaggedMetricLogReporter;
import com.palantir.sls.spec.logging.Diagnostic;
import com.palantir.sls.spec.logging.GenericDiagnostic;
import com.palantir.sls.status.ReadinessCheckType;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.health.SchedulingHealthCheckRegistry;
import com.palantir.sls.status.readiness.ReadinessCheckRegistry;
import com.palantir.sls.status.readiness.ReadinessCheckResult;
import com.palantir.sls.status.readiness.TypedReadinessCheck;
import com.palantir.sls.status.service.ServiceDependencyHealthCheck;
import com.palantir.tracing.CloseableTracer;
import com.palantir.tritium.Tritium;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.client.ConjureClientFactory;
import com.palantir.witchcraft.config.Configuration;
import com.palantir.witchcraft.config.DeadlinesConfiguration;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;
import com.palantir.witchcraft.config.HealthChecksConfiguration;
import com.palantir.witchcraft.config.InstallConfiguration;
import com.palantir.witchcraft.config.LoggingConfiguration;
import com.palantir.witchcraft.config.Refreshable;
import com.palantir.witchcraft.config.RuntimeConfiguration;
import com.palantir.witchcraft.config.ServerConfiguration;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;
import com.palantir.witchcraft.diagnostics.Diagnostics;
import com.palantir.witchcraft.diagnostics.DiagnosticsLoggerMemoryHistogramRunnable;
import com.palantir.witchcraft.diagnostics.DiagnosticsLoggerRunnable;
import com.palantir.witchcraft.diagnostics.UnstableServiceThreadDumper;
import com.palantir.witchcraft.health.ConfigReloadHealthCheck;
import com.palantir.witchcraft.health.Endpoint500HealthCheck;
import com.palantir.witchcraft.health.HostStatuses;
import com.palantir.witchcraft.health.InvalidConfigOverridesHealthCheck;
import com.palantir.witchcraft.health.UncaughtErrorsHealthCheck;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;
import com.palantir.witchcraft.lifecycle.InternalJbossThreadsProperties;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;
import com.palantir.witchcraft.lifecycle.ManagedScheduledTaggedMetricReporter;
import com.palantir.witchcraft.lifecycle.ManagedScheduledTask;
import com.palantir.witchcraft.lifecycle.ManagedScheduledTaskConfig;
import com.palantir.witchcraft.logging.Logging;
import com.palantir.witchcraft.logging.spi.LoggingInitializationArgs;
import com.palantir.witchcraft.metrics.EndpointMetricsSink;
import com.palantir.witchcraft.metrics.GarbageCollectionMetricsLogger;
import com.palantir.witchcraft.metrics.HiccupMeter;
import com.palantir.witchcraft.metrics.Metrics;
import com.palantir.witchcraft.metrics.NativeMemoryTrackingGaugeRunnable;
import com.palantir.witchcraft.metrics.TaggedMetricsSink;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.Handlers;
import io.undertow.server.HandlerWrapper;
import io.undertow.websockets.WebSocketConnectionCallback;
import io.undertow.websockets.WebSocketProtocolHandshakeHandler;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletContainerInitializer;
import jakarta.servlet.ServletException;
import jakarta.ws.rs.Path;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * The {@code Witchcraft} class represents the capabilities of a service built with Witchcraft,
 * which includes access to metrics, health checks, readiness checks, executors and much more.
 *
 * @see Witchcraft.Builder To see how the {@code Witchcraft} instance is constructed.
 */
public final class Witchcraft {

    private static final SafeLogger log = SafeLoggerFactory.get(Witchcraft.class);

    private final ExecutorFactory executors;
    private final ConjureClientFactory clients;
    private final UserAgent userAgent;
    private final com.codahale.metrics.MetricRegistry metrics;
    private final TaggedMetricRegistry taggedMetrics;
    private final HostMetricsRegistry hostMetrics;
    private final ReadinessCheckRegistry readinessChecks;
    private final HealthCheckRegistry healthChecks;
    private final ServiceDependencyHealthCheck serviceDependencyHealthCheck;

    private final LifeCycleManager lifeCycleManager;
    private final UndertowServer server;
    /**
     * Counted down when the lifecycle manager stops the entry added by
     * registerLifeCycleManagerLatch; join() waits on it after the server has joined.
     */
    private final CountDownLatch lifeCycleManagerStopped;
    /**
     * Starts at CREATED and in this class only ever holds a State constant. start() advances it
     * with compare-and-exchange so that one caller wins; stop() uses plain sets.
     */
    private final AtomicReference<State> lifecycleState = new AtomicReference<>(State.CREATED);
    /**
     * Holds the one-shot user initializer. The same object is registered as a readiness check, so
     * readiness reports false until it has run.
     */
    private final WitchcraftInitializer witchcraftInitializer;

    /**
     * Only Builder.unsafeBuild calls this, after it has created and wired each argument, so the
     * constructor just stores them.
     */
    private Witchcraft(
            ExecutorFactory executors,
            ConjureClientFactory clients,
            UserAgent userAgent,
            com.codahale.metrics.MetricRegistry metrics,
            TaggedMetricRegistry taggedMetrics,
            HostMetricsRegistry hostMetrics,
            ReadinessCheckRegistry readinessChecks,
            HealthCheckRegistry healthChecks,
            ServiceDependencyHealthCheck serviceDependencyHealthCheck,
            LifeCycleManager lifeCycleManager,
            UndertowServer server,
            CountDownLatch lifeCycleManagerStopped,
            WitchcraftInitializer initializer) {
        this.executors = executors;
        this.clients = clients;
        this.userAgent = userAgent;
        this.metrics = metrics;
        this.taggedMetrics = taggedMetrics;
        this.hostMetrics = hostMetrics;
        this.readinessChecks = readinessChecks;
        this.healthChecks = healthChecks;
        this.serviceDependencyHealthCheck = serviceDependencyHealthCheck;

        this.lifeCycleManager = lifeCycleManager;
        this.server = server;
        this.lifeCycleManagerStopped = lifeCycleManagerStopped;
        this.witchcraftInitializer = initializer;
    }

    /**
     * By default {@link Endpoint500HealthCheck} is registered as a {@link HealthCheck}.
     * This marks it as advisory.
     */
    public Witchcraft disableEndpoint500HealthCheck() {
        // The check is looked up by its type key. If nothing is registered under that key the call
        // does nothing, and an entry of another class under the key would fail the cast.
        healthChecks()
                .get(Endpoint500HealthCheck.TYPE)
                .map(Endpoint500HealthCheck.class::cast)
                .ifPresent(check -> check.setAdvisory(true));
        return this;
    }

    /** @see ManagedLifeCycle */
    public LifeCycleManager lifeCycleManager() {
        return lifeCycleManager;
    }

    /**
     * Returns an instrumented version of the provided {@code instance}, using the registry from {@link #metrics()}.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public <T> T instrument(Class<T> serviceClass, T instance) {
        // The instrumentation records into the Codahale registry from metrics(), not into the
        // tagged registry.
        return Tritium.instrument(serviceClass, instance, metrics());
    }

    /** @see ExecutorFactory */
    public ExecutorFactory executors() {
        return executors;
    }

    /** @see ConjureClientFactory */
    public ConjureClientFactory conjureClients() {
        return clients;
    }

    /** @see UserAgent */
    public UserAgent userAgent() {
        return userAgent;
    }

    /** Return the current state of the {@link Witchcraft} server. */
    public State state() {
        // With the reference starting at CREATED and every write storing an enum constant, this
        // check does not fail in the code here.
        return Preconditions.checkNotNull(
                lifecycleState.get(), "Unexpected null state, this should not be possible");
    }

    /** @see UndertowServer#addApiJerseyResource */
    public Witchcraft api(@ForbidJavax Object resource) {
        // The state check rejects registration once the server is RUNNING or later, and in that
        // case it stops the whole server before throwing.
        assertEndpointRegistrationAllowed();
        // The resource is validated before the server sees it, so a rejected resource throws
        // before anything reaches server.addApiJerseyResource.
        checkJerseyResource(resource);
        server.addApiJerseyResource(resource);
        return this;
    }

    /** @see UndertowServer#addApiJerseyResource */
    @Deprecated
    public <T> Witchcraft api(Class<T> serviceClass, T resource) {
        // The class argument is only checked to be an interface and is then dropped. Registration
        // goes through api(Object), with all of its state and Jersey checks.
        Preconditions.checkArgument(
                serviceClass.isInterface(), "serviceClass must be an interface", SafeArg.of("serviceClass", serviceClass));
        return api(resource);
    }

    /** @see UndertowServer#addApiUndertowService */
    public Witchcraft api(UndertowService service) {
        // Undertow services skip the Jersey checks; only the lifecycle state is checked before the
        // service is passed on.
        assertEndpointRegistrationAllowed();
        server.addApiUndertowService(service);
        return this;
    }

    /** @see UndertowServer#addAppJerseyResource */
    public Witchcraft app(@ForbidJavax Object resource) {
        // These are the same rules as api(Object), but the resource is added to the app side of
        // the server instead of the API side.
        assertEndpointRegistrationAllowed();
        checkJerseyResource(resource);
        server.addAppJerseyResource(resource);
        return this;
    }

    /** @see UndertowServer#addAppJerseyResource */
    @Deprecated
    public <T> Witchcraft app(Class<T> serviceClass, T resource) {
        // As with the deprecated api overload, only the interface check uses serviceClass before
        // delegating to app(Object).
        Preconditions.checkArgument(
                serviceClass.isInterface(), "serviceClass must be an interface", SafeArg.of("serviceClass", serviceClass));
        return app(resource);
    }

    /** @see UndertowServer#addAppUndertowService */
    public Witchcraft app(UndertowService service) {
        assertEndpointRegistrationAllowed();
        server.addAppUndertowService(service);
        return this;
    }

    /** @see UndertowServer#addWebSocket */
    public Witchcraft webSocket(String template, WebSocketConnectionCallback callback) {
        assertEndpointRegistrationAllowed();
        // The template is validated first. Undertow's Handlers.websocket then wraps the connection
        // callback in a protocol handshake handler.
        WebSockets.checkValidTemplate(template);
        server.addWebSocket(template, Handlers.websocket(callback));
        return this;
    }

    /** @see UndertowServer#addWebSocket */
    public Witchcraft webSocket(String template, WebSocketProtocolHandshakeHandler handler) {
        assertEndpointRegistrationAllowed();
        // The caller supplies the handshake handler directly, so only the template and the
        // lifecycle state are checked here.
        WebSockets.checkValidTemplate(template);
        server.addWebSocket(template, handler);
        return this;
    }

    /** @see UndertowServer#fallbackHandler */
    public Witchcraft fallbackHandler(HandlerWrapper fallbackWrapper) {
        // This is gated on the lifecycle state like other registrations, so the fallback can only
        // be replaced before the server is RUNNING.
        assertEndpointRegistrationAllowed();
        server.fallbackHandler(fallbackWrapper);
        return this;
    }

    /** @see LifeCycleManager#manage(ManagedLifeCycle) */
    public Witchcraft manage(ManagedLifeCycle managed) {
        // Unlike endpoint registration, this method does not check the State itself. Any limit on
        // late registration comes from the lifecycle manager.
        lifeCycleManager().manage(managed);
        return this;
    }

    /** @see LifeCycleManager#manage(ExecutorService) */
    public Witchcraft manage(ExecutorService executorService) {
        lifeCycleManager().manage(executorService);
        return this;
    }

    /** @see UndertowServer#addServlet */
    public Witchcraft servlet(Servlet servlet, String pathSpec) {
        // Servlets, servlet container initializers and filters share the same state gate as the
        // endpoint methods above.
        assertEndpointRegistrationAllowed();
        server.addServlet(servlet, pathSpec);
        return this;
    }

    /** @see UndertowServer#addServletContainerInitializer */
    public Witchcraft servletContainerInitializer(ServletContainerInitializer initializer) {
        assertEndpointRegistrationAllowed();
        server.addServletContainerInitializer(initializer);
        return this;
    }

    /** @see UndertowServer#addFilter */
    public Witchcraft filter(
            Filter filter,
            String pathSpec,
            EnumSet<DispatcherType> dispatches) {
        assertEndpointRegistrationAllowed();
        server.addFilter(filter, pathSpec, dispatches);
        return this;
    }

    /** The codahale MetricRegistry. */
    public com.codahale.metrics.MetricRegistry metrics() {
        return metrics;
    }

    /** @see TaggedMetricRegistry */
    public TaggedMetricRegistry taggedMetrics() {
        return taggedMetrics;
    }

    /** @see DiagnosticRegistry */
    public DiagnosticRegistry diagnostics() {
        // The diagnostic registry is held by the server, which received it from createDiagnostics
        // during the build.
        return server.getDiagnosticRegistry();
    }

    /** @see HostMetricsRegistry */
    public HostMetricsRegistry hostMetrics() {
        return hostMetrics;
    }

    /** @see ReadinessCheckRegistry */
    public ReadinessCheckRegistry readinessChecks() {
        return readinessChecks;
    }

    /** @see HealthCheckRegistry */
    public HealthCheckRegistry healthChecks() {
        return healthChecks;
    }

    /** @see ServiceDependencyHealthCheck */
    public ServiceDependencyHealthCheck serviceDependencyHealthCheck() {
        return serviceDependencyHealthCheck;
    }

    /**
     * The port that the server is running on.
     *
     * @throws SafeIllegalStateException If the server has not run {@link #start()} yet.
     */
    public int port() {
        // hasStarted is true for RUNNING, STOPPING and STOPPED, so the port can still be queried
        // after stop(). During STARTING, when the server is already listening, this still throws.
        State state = state();
        if (!state.hasStarted()) {
            throw new SafeIllegalStateException(
                    "The port cannot be queried before the server has started", SafeArg.of("state", state));
        }
        return server.port();
    }

    /**
     * Starts the server.
     *
     * @throws SafeRuntimeException when the server cannot be started.
     */
    public Witchcraft start() {
        // The span covers the whole start, including the user initializer. Any RuntimeException is
        // wrapped once more here, including the one innerStart throws after a failed start.
        try (CloseableTracer ignored = CloseableTracer.startSpan("Witchcraft#start")) {
            innerStart();
            return this;
        } catch (RuntimeException e) {
            throw new SafeRuntimeException("Error while starting Witchcraft server.", e);
        }
    }

    private void innerStart() {
        State state = state();
        // ensure that the lifecycle is still in the 'CREATED' state.
        if (state.hasStopBeenCalled()) {
            throw new SafeIllegalStateException(
                    "The server cannot be re-started after it has been stopped", SafeArg.of("state", state));
        }
        // The stop check comes first because STOPPING and STOPPED also count as "start called".
        // Without that order, a stopped instance would get the less specific "already started"
        // message.
        if (state.hasStartBeenCalled()) {
            throw new SafeIllegalStateException("The server had already been started", SafeArg.of("state", state));
        }

        // move from the 'CREATED' state to the 'STARTING' state.
        state = lifecycleState.compareAndExchange(State.CREATED, State.STARTING);
        // The checks above read the state separately, so a concurrent start could slip in between.
        // compareAndExchange returns the value it actually saw, and only one caller gets CREATED
        // back.
        if (state != State.CREATED) {
            throw new SafeIllegalStateException(
                    "The server is not in the expected 'CREATED' state", SafeArg.of("state", state));
        }

        try {
            // The server listens before the user initializer runs, so requests can arrive while
            // the state is still STARTING. Readiness stays false until WitchcraftInitializer has
            // finished.
            server.start();
            // This marks the time at which server starts listening on its port and can accept its first request.
            // Hint: this happens **before** the server runs the various initializers.
            reportStartupStage(taggedMetrics, ServerStartupMetrics.Time_Stage.LISTENING);

            // This runs while the state is STARTING, which is what lets the Initializer register
            // endpoints. It also marks servlet initialization complete and flips the
            // SERVER_INITIALIZED readiness result.
            witchcraftInitializer.initialize(this);

            // move from the 'STARTING' state to the 'RUNNING' state.
            state = lifecycleState.compareAndExchange(State.STARTING, State.RUNNING);
            // A failed exchange here means stop() ran during initialization and set STOPPING. The
            // throw lands in the catch below, which sees the stop and does not call stop() a
            // second time.
            if (state != State.STARTING) {
                throw new SafeIllegalStateException("State is no longer starting", SafeArg.of("state", state));
            }

            // Managed components start only after the state is RUNNING, so endpoint registration
            // is already closed by the time they run.
            lifeCycleManager().start();
        } catch (Throwable e) {
            // If stop() is called before the server has started propagate the exception
            state = state();
            // Throwable is caught, so Errors and checked exceptions from the Initializer also
            // arrive here. This branch covers stop() having been called by another thread during
            // startup: that caller already owns the shutdown, so this only logs at info and
            // rethrows.
            if (state.hasStopBeenCalled()) {
                log.info("Stopped Witchcraft before finished starting", SafeArg.of("state", state), e);
                throw new SafeRuntimeException("Stopped Witchcraft before finished starting", e, SafeArg.of("state", state));
            }

            // For any other failure the error is logged and the failed-startup gauge is written
            // directly. stop() is then attempted so the listening server and any started
            // components shut down. If stop fails too, that failure is attached as suppressed so
            // the original cause stays primary.
            log.error("Failed to start Witchcraft", e);
            reportStartupFailedMetricImmediately();
            SafeRuntimeException e1 = new SafeRuntimeException("Failed to start Witchcraft", e);
            try {
                // attempt to stop the server
                stop();
            } catch (Throwable e2) {
                e1.addSuppressed(new SafeRuntimeException("Failed to stop the server", e2));
            }
            throw e1;
        }
    }

    /**
     * Immediately report the server startup failed metric.
     * This is useful when a failure occurs before we create a managed scheduler and it is too late to report the metric.
     */
    private static void reportStartupFailedMetricImmediately() {
        // Immediately log a gauge telling about the failure, useful if early steps fail before a managed scheduler is created
        MetricName name = ServerStartupMetrics.failedMetricName();
        // A gauge with the constant value 1 is written straight to the metric log rather than
        // registered. At this point no scheduled reporter may exist yet to pick up a registry
        // entry.
        MetricLogger.metric(MetricLogs.v1gauge(SafeArg.of(name.safeName(), (Gauge<Integer>) () -> 1), name.safeTags()));
    }

    private void initializationComplete() throws ServletException {
        // This is called from WitchcraftInitializer.initialize after the user initializer returns.
        // The INITIALIZED stage is reported only if the server accepts completion without
        // throwing.
        server.initializationComplete();
        // This marks the time at which servlet container initializers have completed and all servlets, filters,
        // and listeners have been added to the servlet context.
        reportStartupStage(taggedMetrics, ServerStartupMetrics.Time_Stage.INITIALIZED);
    }

    private static void reportStartupStage(TaggedMetricRegistry registry, ServerStartupMetrics.Time_Stage stage) {
        // Stage times are JVM uptime, not wall-clock time. For example, an uptime of 1,500 ms is
        // recorded as 1,500,000 microseconds, and it is captured once so the gauge keeps that
        // value.
        long uptimeMillis = ManagementFactory.getRuntimeMXBean().getUptime();
        long uptimeMicros = TimeUnit.MILLISECONDS.toMicros(uptimeMillis);
        ServerStartupMetrics.of(registry).time().stage(stage).build(() -> uptimeMicros);
    }

    /**
     * Initiates server shutdown and managed components.
     *
     * Callers should later call {@link #join()} to block until complete shutdown.
     * It is safe to call {@code stop} multiple times.
     */
    public void stop() {
        try (CloseableTracer ignored = CloseableTracer.startSpan("Witchcraft#stop")) {
            State state = state();

            // Both STOPPING and STOPPED return early. A second caller during a stop that is still
            // in progress therefore returns at once instead of waiting for it to finish.
            if (state.hasStopBeenCalled()) {
                log.warn("The server had already been stopped", SafeArg.of("state", state));
                return;
            }

            // prevent any new managed LifeCycles from being registered.
            lifeCycleManager().preStop();
            // move to the 'STOPPING' state.
            lifecycleState.set(State.STOPPING);

            // The server is stopped first so that request handling ends before managed components
            // go. The nested finally blocks still stop the lifecycle manager if the server stop
            // throws, and they record STOPPED even if that fails too.
            try {
                server.stop();
            } finally {
                try {
                    lifeCycleManager().stop();
                } finally {
                    // move to the 'STOPPED' state.
                    lifecycleState.set(State.STOPPED);
                }
            }
        } catch (RuntimeException e) {
            // A failure from either stop step surfaces wrapped once; by then the state has already
            // been set to STOPPED.
            throw new SafeRuntimeException("Error while stopping Witchcraft server.", e);
        }
    }

    /**
     * Blocks until remaining shut down work is complete.
     *
     * This method is intended for use by:
     *      - main applications that need to know when their background work is complete
     *      - tests that need to know when background work is complete
     *
     * These use cases can be equated to: if main (or the test) thread finishes, the application terminates.
     * Library consumers should shutdown quickly and synchronously whenever possible and therefore may not need to
     * call {@code join}.
     */
    public void join() {
        try {
            // Waiting for the server first and then for the latch means that, on return, both HTTP
            // shutdown and managed-component shutdown are finished. An interrupt restores the
            // thread's flag before it is rethrown unchecked.
            server.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SafeRuntimeException("Interrupted while joining Witchcraft", e);
        } catch (RuntimeException e) {
            throw new SafeRuntimeException("Unable to join Jersey server", e);
        }
        try {
            // The await has no timeout. It returns only after the lifecycle manager has stopped
            // the latch entry, which happens as part of stop().
            lifeCycleManagerStopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SafeRuntimeException("Interrupted while joining Witchcraft", e);
        } catch (RuntimeException e) {
            throw new SafeRuntimeException("Unable to join life cycle manager", e);
        }
    }

    /**
     * Creates a new Witchcraft server from the provided install and runtime configuration.
     */
    public static <R extends RuntimeConfiguration> Witchcraft with(InstallConfiguration install, Refreshable<R> runtime) {
        // Console logging here follows the install configuration rather than auto-detection. The
        // no-op initializer from build(Class, Class) is used, so start() runs only the built-in
        // setup.
        return builder()
                .install(install)
                .runtime(runtime)
                .useConsole(install.useConsoleLog())
                .build(InstallConfiguration.class, RuntimeConfiguration.class);
    }

    /**
     * Creates a new Witchcraft server from the provided install and runtime configuration.
     */
    public static Witchcraft with(InstallConfiguration install, RuntimeConfiguration runtime) {
        return with(install, Refreshable.only(runtime));
    }

    /**
     * Creates a new Witchcraft server invoking the provided {@link Initializer} after the server is ready for traffic.
     * @see Initializer
     */
    public static <I extends InstallConfiguration, R extends RuntimeConfiguration>
            Witchcraft with(Class<I> installConfigClass, Class<R> runtimeConfigClass, Initializer<I, R> initializer) {
        // No install or runtime source is set on the builder here, so the configuration comes from
        // whatever the Configuration builder resolves by default.
        return builder().build(installConfigClass, runtimeConfigClass, initializer);
    }

    /**
     * Creates a new Witchcraft server invoking the provided {@link Initializer} after the server is ready for traffic.
     * @see Initializer
     */
    public static <R extends RuntimeConfiguration> Witchcraft with(
            Class<R> runtimeConfigClass, Initializer<InstallConfiguration, R> initializer) {
        return builder().build(InstallConfiguration.class, runtimeConfigClass, initializer);
    }

    /**
     * Returns a new Witchcraft builder.
     *
     * You may optionally specify the type of metrics registry to use.
     */
    public static Builder builder() {
        // This runs on every builder() call, before the Builder's field initializers create the
        // default metric registry and detect console use.
        InternalJbossThreadsProperties.initialize();
        return new Builder();
    }

    private static void checkJerseyResource(Object resource) {
        // Resources must be instances. A Class object is rejected before the Dialogue and Jersey
        // checks run.
        Preconditions.checkArgument(
                !(resource instanceof Class), "Must register an instance of resource", SafeArg.of("resource", resource));

        checkObjectDoesNotImplementDialogueInterface(resource);
        checkObjectIsJerseyComponent(resource);
    }

    private static void checkObjectDoesNotImplementDialogueInterface(Object resource) {
        // Only interfaces declared directly on the runtime class are inspected, not those of
        // superclasses or super-interfaces. Any that carry @DialogueService are collected for the
        // error message.
        List<Class<?>> dialogueInterfaces = Arrays.stream(resource.getClass().getInterfaces())
                .filter(Witchcraft::isDialogueInterface)
                .collect(Collectors.toList());
        if (!dialogueInterfaces.isEmpty()) {
            throw new SafeIllegalArgumentException(
                    "Refusing to serve a Jersey resource which implements Dialogue interfaces as Dialogue is for "
                            + "client-side usage only, not for serving requests. Please implement the Undertow handler "
                            + "variant (e.g. UndertowFooService) or a jax-rs annotated interface instead.",
                    SafeArg.of("resource", resource),
                    SafeArg.of("problematicInterfaces", dialogueInterfaces));
        }
    }

    private static void checkObjectIsJerseyComponent(Object resource) {
        Class<?> resourceType = resource instanceof Class ? (Class<?>) resource : resource.getClass();
        // The search succeeds if the type, or any class, interface or declared method in its
        // hierarchy, qualifies. A class implementing an interface annotated with @Path passes
        // through the interface recursion. A filter implementing a jakarta.ws.rs interface passes
        // on that interface's name alone. A plain class with neither is refused.
        boolean isJerseyResourceOrProvider = searchAnnotatedElements(resourceType, annotated -> {
            if (annotated instanceof Class<?>) {
                Class<?> clazz = (Class<?>) annotated;
                String className = clazz.getName();
                // The package-prefix test applies only to Class elements; methods pass only
                // through a @Path annotation.
                if (className.startsWith("jakarta.ws.rs.") || className.startsWith("org.glassfish.jersey")) {
                    return true;
                }
            }
            return annotated.isAnnotationPresent(Path.class);
        });
        if (!isJerseyResourceOrProvider) {
            throw new SafeIllegalArgumentException(
                    "Refusing to register a component which doesn't use Jersey. Note that "
                            + "conjure-undertow services must be registered using 'FooServiceEndpoints.of(fooResource)'",
                    SafeArg.of("resource", resource));
        }
    }

    private static boolean searchAnnotatedElements(Class<?> clazz, Predicate<AnnotatedElement> predicate) {
        // Reaching null ends a branch: both Object and every interface have a null superclass.
        if (clazz == null) {
            return false;
        }
        if (predicate.test(clazz)) {
            return true;
        }
        // getDeclaredMethods covers methods of any visibility, but only those declared on this
        // class. Inherited methods are reached through the interface and superclass recursion.
        for (Method method : clazz.getDeclaredMethods()) {
            if (predicate.test(method)) {
                return true;
            }
        }

        // Interfaces are searched depth-first before the superclass. A shared super-interface may
        // be visited more than once, but the first match returns immediately.
        for (Class<?> iface : clazz.getInterfaces()) {
            if (searchAnnotatedElements(iface, predicate)) {
                return true;
            }
        }
        return searchAnnotatedElements(clazz.getSuperclass(), predicate);
    }

    private static boolean isDialogueInterface(Class<?> serviceInterface) {
        return serviceInterface.isAnnotationPresent(DialogueService.class);
    }

    private void assertEndpointRegistrationAllowed() {
        // A registration after the server is RUNNING is treated as fatal. The whole server is
        // stopped, any stop failure is attached as suppressed, and the state exception is thrown.
        // During STARTING, that is inside the Initializer, registration is still accepted.
        State state = state();
        if (!state.isEndpointRegistrationAllowed()) {
            SafeIllegalStateException exception = new SafeIllegalStateException(
                    "Endpoints may not be registered after the server has started. Witchcraft will be stopped to prevent inconsistent state.",
                    SafeArg.of("state", state));
            try {
                stop();
            } catch (RuntimeException e) {
                exception.addSuppressed(e);
            }
            throw exception;
        }
    }

    /**
     * Interface which facilitates the creation of the Witchcraft server.
     */
    public interface Initializer<I extends InstallConfiguration, R extends RuntimeConfiguration> {

        /**
         * An {@link Initializer} implementation which will be invoked after a {@link Witchcraft} server is ready to
         * accept requests. One-time operations should be performed in this method including, but not limited to:
         * <p><ul>
         *   <li> server &amp; service implementation instantiation </li>
         *   <li> API and application {@link UndertowService} registration </li>
         *   <li> APP and API endpoint registration </li>
         *   <li> jersey and servlet registration </li>
         * </ul></p>
         *
         * Any errors thrown from the body of this method will immediately stop the server and fail the startup operation.
         *
         * @param witchcraft implementation which facilitates the creation of the Witchcraft server
         * @param install the provided {@link InstallConfiguration} which is immutable
         * @param runtime {@link Refreshable} view to the {@link RuntimeConfiguration} which may change while running
         * @throws Exception {@link Exception} which causes the initialization to fail
         */
        void initialize(Witchcraft witchcraft, I install, Refreshable<R> runtime) throws Exception;
    }

    /**
     * Builder for Witchcraft instances.
     */
    public static final class Builder {
        /**
         * The Codahale registry is created eagerly with the builder. metricRegistry replaces it,
         * and unsafeBuild later bridges whichever one is set into the tagged registry.
         */
        private com.codahale.metrics.MetricRegistry metrics = Metrics.createDefaultRegistry();
        /**
         * Null means unsafeBuild creates the tagged registry itself, choosing the exemplar variant
         * from collectMetricExemplars.
         */
        private @Nullable TaggedMetricRegistry taggedMetrics = null;
        private Configuration.Builder<InstallConfiguration, RuntimeConfiguration> configurationBuilder =
                Configuration.builder();
        /**
         * The value starts from auto-detection. Only the default logging set up at the start of
         * the build uses it; the full logging configuration reads useConsoleLog from install
         * instead.
         */
        private boolean useConsole = AutoDetectUseConsoleLog.useConsole();
        /**
         * 50_000_000 bytes is the decimal 50 MB named in the maxRequestSizeBytes docs, and it is
         * passed unchanged to UndertowServer.create.
         */
        private long maxRequestSizeBytes = 50_000_000;
        private Optional<StackFrameRedactionConfiguration> redactionConfiguration = Optional.empty();
        /**
         * This stays empty unless recommendedNodeSelectionStrategy is called, which requires at
         * least one entry.
         */
        private List<RecommendedNodeSelectionStrategy> nodeSelectionStrategies = ImmutableList.of();
        /**
         * Besides the executor factory setting, this flag chooses the handshake executor: true
         * gives a fixed pool with queue size zero, false gives a cached one.
         */
        private boolean shareExecutorResources = true;
        private boolean useVirtualThreads = false;
        /**
         * This is only the fallback. A present healthChecks.includeHealthInReadiness value in
         * runtime config overrides it on every read.
         */
        private boolean includeHealthInReadiness = false;
        /**
         * Empty leaves the choice to ConjureClientFactory; only an explicit call makes it present.
         */
        private Optional<Boolean> useDialogueDnsNodeDiscovery = Optional.empty();
        /**
         * Empty means exemplars are on for a built-in registry. Any present value, true or false,
         * conflicts with a custom tagged registry and fails the build.
         */
        private Optional<Boolean> collectMetricExemplars = Optional.empty();

        private Builder() {}

        /** Customize the {@link com.codahale.metrics.MetricRegistry} used when constructing {@link Witchcraft}. */
        public Builder metricRegistry(com.codahale.metrics.MetricRegistry metricRegistry) {
            this.metrics = Preconditions.checkNotNull(metricRegistry, "MetricRegistry");
            return this;
        }

        /** Customize the {@link TaggedMetricRegistry} used when constructing {@link Witchcraft}. */
        public Builder taggedMetricRegistry(TaggedMetricRegistry taggedMetricRegistry) {
            this.taggedMetrics = Preconditions.checkNotNull(taggedMetricRegistry, "MetricRegistry");
            return this;
        }

        /** Customize the {@link ObjectMapper} used when constructing {@link Witchcraft}. */
        public Builder mapper(Consumer<ObjectMapper> modifier) {
            configurationBuilder.mapper(modifier);
            return this;
        }

        /** Customize the {@link YAMLMapper} used to read configuration. */
        @SuppressWarnings("deprecation")
        public Builder configMapper(UnaryOperator<YAMLMapper> modifier) {
            configurationBuilder.mapper(modifier);
            return this;
        }

        /**
         * Configures whether logs should be printed to stdout rather than to the service log.
         *
         * By default, this setting is auto-detected.
         * Set this to true to send logs to stdout or false to force logs to the service log.
         */
        public Builder useConsole(boolean value) {
            this.useConsole = value;
            return this;
        }

        /** Configures Witchcraft from an {@link InstallConfiguration} file. */
        public Builder install(File file) {
            configurationBuilder.install(file);
            return this;
        }

        /**
         * Configures Witchcraft from an {@link InstallConfiguration} file located at the provided path string.
         */
        public Builder install(String file) {
            configurationBuilder.install(file);
            return this;
        }

        /** Configures Witchcraft with a pre-constructed {@link InstallConfiguration} instance. */
        public Builder install(InstallConfiguration config) {
            configurationBuilder.install(config);
            return this;
        }

        /** Configures Witchcraft from a {@link RuntimeConfiguration} file. */
        public Builder runtime(File file) {
            configurationBuilder.runtime(file);
            return this;
        }

        /**
         * Configures Witchcraft from a {@link RuntimeConfiguration} file located at the provided path string.
         */
        public Builder runtime(String file) {
            configurationBuilder.runtime(file);
            return this;
        }

        /**
         * Configures Witchcraft with a {@link Refreshable} view of the {@link RuntimeConfiguration}.
         */
        public Builder runtime(Refreshable<? extends RuntimeConfiguration> config) {
            configurationBuilder.runtime(config);
            return this;
        }

        /**
         * Configures the maximum allowed request size in bytes.
         *
         * The default maximum request size is 50MB.
         */
        public Builder maxRequestSizeBytes(long value) {
            // There is no range check: the value, including zero or a negative number, is passed
            // to the server as given.
            this.maxRequestSizeBytes = value;
            return this;
        }

        /**
         * Configure {@link StackFrameRedactionConfiguration} for stacktrace redaction.
         *
         * No redaction will occur if configuration is empty.
         */
        public Builder stackFrameRedactionConfiguration(Optional<StackFrameRedactionConfiguration> value) {
            // The value is stored as given. unsafeBuild passes it to logging, diagnostics and
            // crash-log handling, and its emptiness is passed as a flag to the crash-log check and
            // the virtual-thread-pinned logger.
            this.redactionConfiguration = value;
            return this;
        }

        /**
         * Configure {@link StackFrameRedactionConfiguration} for stacktrace redaction.
         * Alias of {@link #stackFrameRedactionConfiguration(Optional)} when passing a single
         * {@link StackFrameRedactionConfiguration} rather than an {@link Optional}.
         */
        public Builder stackFrameRedactionConfiguration(StackFrameRedactionConfiguration value) {
            // Optional.of throws on null, so a null argument fails here; the Optional overload is
            // the way to clear redaction.
            this.redactionConfiguration = Optional.of(value);
            return this;
        }

        /**
         * Configures whether executors share resources. Resource sharing is enabled by default.
         *
         * @param value whether resources for all endpoints should be shared or not.
         */
        @Beta
        public Builder shareExecutorResources(boolean value) {
            this.shareExecutorResources = value;
            return this;
        }

        /** Has no effect. */
        @Deprecated
        public Builder continuousJfrProfiling(boolean _value) {
            return this;
        }

        /**
         * Configure Witchcraft to use virtual threads.
         *
         * If virtual thread support is not available on this JVM, a warning is logged and virtual threads
         * are not used.
         *
         * @param value whether virtual threads should be used.
         */
        @Beta
        public Builder useVirtualThreads(boolean value) {
            // This only records a request. unsafeBuild asks VirtualThreads for support and logs a
            // warning instead of failing when none is found.
            this.useVirtualThreads = value;
            return this;
        }

        /**
         * Configures whether the readiness endpoint also includes healthiness. Disabled by default. This value
         * can be overridden by `healthChecks.includeHealthInReadiness` in the runtime config file.
         * @param value whether readiness should include healthiness
         * @see HealthChecksConfiguration#includeHealthInReadiness()
         */
        @Beta
        public Builder includeHealthInReadiness(boolean value) {
            this.includeHealthInReadiness = value;
            return this;
        }

        /**
         * Configure whether Dialogue clients are built with DNS-based node discovery.
         * @param value whether dialogue clients should be configured with DNS node discovery
         */
        @Beta
        public Builder useDialogueDnsNodeDiscovery(boolean value) {
            this.useDialogueDnsNodeDiscovery = Optional.of(value);
            return this;
        }

        /**
         * Configure whether Witchcraft collects metric exemplars.
         *
         * Exemplars are enabled by default. Setting this is not compatible with a custom
         * {@link TaggedMetricRegistry}.
         * @param value whether to enable collection of exemplars for metrics
         */
        @Beta
        public Builder collectMetricExemplars(boolean value) {
            this.collectMetricExemplars = Optional.of(value);
            return this;
        }

        /**
         * Configure the recommended node selection strategies.
         *
         * @param strategies node selection strategies, at least one is required
         */
        public Builder recommendedNodeSelectionStrategy(RecommendedNodeSelectionStrategy... strategies) {
            // Strategies are copied in order with duplicates kept; ImmutableList.copyOf throws on
            // a null element.
            Preconditions.checkArgument(strategies.length > 0, "At least one strategy is required");
            nodeSelectionStrategies = ImmutableList.copyOf(strategies);
            return this;
        }

        /**
         * Constructs a {@link Witchcraft} instance from the provided install and runtime configuration.
         * @see Initializer
         */
        public <I extends InstallConfiguration, R extends RuntimeConfiguration> Witchcraft build(
                Class<I> installClass, Class<R> runtimeClass) {
            // The no-op initializer still goes through WitchcraftInitializer, so start() flips the
            // SERVER_INITIALIZED readiness result even though no user code runs.
            return build(installClass, runtimeClass, (_server, _install, _runtime) -> {});
        }

        /**
         * Constructs a {@link Witchcraft} instance from the provided install and runtime configuration,
         * which invokes the provided {@link Initializer} when the server is started.
         * @see Initializer
         */
        public <I extends InstallConfiguration, R extends RuntimeConfiguration> Witchcraft build(
                Class<I> installClass, Class<R> runtimeClass, Initializer<I, R> initializer) {
            // Unlike start(), a build failure is rethrown unwrapped, after it is logged and the
            // failed-startup gauge is written. Errors are caught as well, so they also produce the
            // gauge.
            try (CloseableTracer t = CloseableTracer.startSpan("Witchcraft#build")) {
                return unsafeBuild(installClass, runtimeClass, initializer);
            } catch (RuntimeException | Error t) {
                log.error("Unable to build Witchcraft", t);
                reportStartupFailedMetricImmediately();
                throw t;
            }
        }

        @SuppressWarnings("Slf4jLogsafeArgs")
        private <I extends InstallConfiguration, R extends RuntimeConfiguration>
                Witchcraft unsafeBuild(Class<I> installClass, Class<R> runtimeClass, Initializer<I, R> initializer) {
            // This runs before anything else is built. Later, stopServerWhenJvmShutdownTriggered
            // adds this instance's stop to the same ShutdownActions.
            ShutdownActions.installShutdownHookIfNecessary();

            // Default logging is set before any component can log. The full Logging.configure call
            // comes later, once the health check registry it needs exists.
            Logging.configureDefault(useConsole);

            TaggedMetricRegistry registry;
            // For example, with no custom registry and collectMetricExemplars(false), the plain
            // registry is built. With a custom registry, setting collectMetricExemplars to either
            // value throws instead of being ignored.
            if (taggedMetrics == null) {
                registry = collectMetricExemplars.orElse(true)
                        ? Metrics.createTaggedMetricRegistryWithExemplars()
                        : Metrics.createTaggedMetricRegistry();
            } else {
                if (collectMetricExemplars.isPresent()) {
                    throw new SafeRuntimeException(
                            "collectMetricExemplars is not compatible with a custom TaggedMetricRegistry");
                }
                registry = taggedMetrics;
            }

            // The configuration builder takes the chosen tagged registry, so that choice has to be
            // settled before any configuration is read.
            Configuration<I, R> configuration = configurationBuilder
                    .withInstallClass(installClass)
                    .withRuntimeClass(runtimeClass)
                    .taggedMetrics(registry)
                    .build();

            I install = configuration.install();
            Refreshable<R> runtime = configuration.runtime();

            Entity agent = Entity.of(install.productName(), install.productVersion());
            // ShutdownActions gets the product identity and a mapped view of the memory log
            // target, so later runtime changes to that target reach it.
            ShutdownActions.configure(
                    agent, runtime.map(innerRuntime -> innerRuntime.diagnostics().memoryLogTarget()));

            LifeCycleManager lifeCycleManager = new LifeCycleManager();
            // The latch entry is the first thing the new lifecycle manager manages, before any
            // executor, client or health component.
            CountDownLatch lifeCycleManagerStopped = registerLifeCycleManagerLatch(lifeCycleManager);
            // This check is passed to the executor factory below and is also registered as a
            // health check, so failures it records from executor threads become visible through
            // health.
            UncaughtErrorsHealthCheck uncaughtErrors = new UncaughtErrorsHealthCheck();
            if (!this.shareExecutorResources) {
                log.info("Executor resource sharing is disabled");
            }
            Optional<VirtualThreads.VirtualThreadSupport> virtualThreadSupport =
                    useVirtualThreads ? VirtualThreads.get() : Optional.empty();
            if (useVirtualThreads && virtualThreadSupport.isEmpty()) {
                log.warn(
                        "virtual threads were requested but virtual thread support is not available on this JVM; virtual"
                                + " thread support will be disabled.");
            }
            // Each executor built in this class comes from this factory, which carries the
            // lifecycle manager, the tagged registry and the uncaught-error check. The shared-pool
            // minimum and idle timeout come from the install server block.
            ExecutorFactory executors = ExecutorFactory.builder()
                    .lifeCycleManager(lifeCycleManager)
                    .taggedMetrics(registry)
                    .uncaughtErrors(uncaughtErrors)
                    .sharedExecutorMinThreads(install.server().minThreads())
                    .idleThreadTimeout(install.server().idleThreadTimeout().toJavaDuration())
                    .shareExecutorResources(shareExecutorResources)
                    .virtualThreadSupport(virtualThreadSupport)
                    .build();

            // The first callback records the ENDPOINTS_AVAILABLE stage and hands
            // lifeCycleManager::ready to the executor it is given instead of running it inline.
            // The second callback records the READY stage.
            WitchcraftReadinessCheckRegistry readinessChecks =
                    new WitchcraftReadinessCheckRegistry(executors, executor -> {
                        reportStartupStage(registry, ServerStartupMetrics.Time_Stage.ENDPOINTS_AVAILABLE);
                        executor.execute(lifeCycleManager::ready);
                    }, _executor -> reportStartupStage(registry, ServerStartupMetrics.Time_Stage.READY));

            // The health registry's result callback reads the readiness registry, so readiness has
            // to be created first.
            HealthCheckRegistry healthChecks = buildHealthCheckRegistry(runtime, lifeCycleManager, executors, readinessChecks);
            healthChecks.register(UncaughtErrorsHealthCheck.TYPE, uncaughtErrors);

            Refreshable<LoggingConfiguration> loggingConfig = runtime.map(RuntimeConfiguration::logging);
            // Logging is configured from a Refreshable slice of runtime config. Console use now
            // comes from the install file rather than the builder flag, and the health registry
            // and redaction settings are passed in as well.
            Logging.configure(
                    LoggingInitializationArgs.builder()
                            .useConsole(install.useConsoleLog())
                            .serviceName(install.productName())
                            .serviceVersion(install.productVersion())
                            .produceWrappedLogs(install.useWrappedLogs())
                            .taggedMetricRegistry(registry)
                            .healthCheckRegistry(healthChecks)
                            .stackFrameRedaction(redactionConfiguration)
                            .build(),
                    loggingConfig);

            // Server resources derived from the install server block are managed like any other
            // component, so they start and stop with the lifecycle manager.
            lifeCycleManager.manage(ServiceResources.create(install.server()));
            // Crash logs present at startup are reported once here, and a metric counting them is
            // then installed on the tagged registry.
            JvmCrashLogs.logIfJvmCrashLogsArePresent(redactionConfiguration.isEmpty());
            JvmCrashLogs.installJvmCrashLogCountMetric(registry);

            HostMetricsRegistry hostMetrics = new HostMetricsRegistry();
            // Clients read the services block through a mapped Refreshable, so runtime changes to
            // service URIs reach the client factory without a rebuild.
            Refreshable<Optional<ServicesConfigBlock>> servicesBlock =
                    runtime.map(RuntimeConfiguration::servicesBlock);
            UserAgent userAgent = UserAgent.of(UserAgent.Agent.of(install.productName(), install.productVersion()));
            Endpoint500HealthCheck endpoint500HealthCheck = new Endpoint500HealthCheck();
            // The 500-response check is registered by type, which disableEndpoint500HealthCheck
            // later looks up to mark it advisory.
            healthChecks.register(Endpoint500HealthCheck.TYPE, endpoint500HealthCheck);
            ConjureClientFactory clients = ConjureClientFactory.builder()
                    .servicesBlock(servicesBlock)
                    .codahaleMetrics(metrics)
                    .taggedMetrics(registry)
                    .hostEventsSink(hostMetrics)
                    .userAgent(userAgent)
                    .executorFactory(executors)
                    .useDialogueDnsNodeDiscovery(useDialogueDnsNodeDiscovery)
                    .build();
            // Clients and the readiness registry are both managed, so they take part in lifecycle
            // start and stop along with the executors.
            lifeCycleManager.manage(clients);
            lifeCycleManager.manage(readinessChecks);

            // Handshake work gets its own executor, separate from the worker pool created next.
            Executor handshakeExecutor = createHandshakeExecutor(shareExecutorResources, executors, registry, install.server());
            // Automatic tracing and metrics are switched off for the worker pool. The wrapper
            // counts active tasks for the saturation figure below.
            ActiveCountingExecutorService workerExecutor = new ActiveCountingExecutorService(
                    executors.cached("witchcraft-worker task").disableAutomaticTracing().disableAutomaticMetrics().build());
            // Saturation is the share of maxThreads that is busy, capped at 1. For example, 30
            // active tasks with maxThreads 120 gives 0.25, and 150 active tasks gives 1.0.
            DoubleSupplier workerSaturationSupplier =
                    () -> Math.min(workerExecutor.getActiveTaskCount() / (double) install.server().maxThreads(), 1d);

            // The thread-saturation monitor reads this supplier on its fixed schedule.
            setupThreadSaturationMonitor(agent, executors, workerSaturationSupplier, lifeCycleManager);

            // Both sinks also feed the 500 health check, so server errors from Jersey and from
            // conjure-undertow endpoints both count toward it. Their metrics stay apart under the
            // jersey and conjure-undertow names.
            EndpointMetricsSink jerseyMetricsSink = EndpointMetricsSink.concat(
                    new TaggedMetricsSink(registry, "jersey"), endpoint500HealthCheck);
            EndpointMetricsSink undertowMetricsSink = EndpointMetricsSink.concat(
                    new TaggedMetricsSink(registry, "conjure-undertow"), endpoint500HealthCheck);

            InvalidConfigOverridesHealthCheck invalidConfigOverridesHealthCheck =
                    new InvalidConfigOverridesHealthCheck();
            // The invalid-overrides check is created empty here and registered by type alongside
            // the other built-in checks.
            healthChecks.register(InvalidConfigOverridesHealthCheck.TYPE, invalidConfigOverridesHealthCheck);

            // This must come after the health registry exists, because a CONFIG_RELOAD check is
            // registered when a config observer is present.
            observeConfigReloads(configuration, runtime, lifeCycleManager, healthChecks);

            // The dependency check reads host statuses built from hostMetrics, the same registry
            // the client factory reports host events into.
            ServiceDependencyHealthCheck serviceDependencyHealthCheck =
                    registerServiceDependencyCheck(healthChecks, hostMetrics);

            // The user initializer is wrapped so it runs inside its own span and receives the
            // built instance, install config and runtime Refreshable. Registering the wrapper as a
            // readiness check keeps readiness false until it has finished.
            WitchcraftInitializer witchcraftInitializer = new WitchcraftInitializer(initializedWitchcraft ->
                    runUserProvidedInitializerFunction(initializer, install, runtime, initializedWitchcraft));
            readinessChecks.register(witchcraftInitializer);

            // The runtime value wins when present; otherwise the builder default applies. Because
            // get is called on each read, a config change takes effect without a restart.
            BooleanSupplier healthInReadinessSupplier = runtime.map(RuntimeConfiguration::healthChecks)
                    .map(HealthChecksConfiguration::includeHealthInReadiness)
                    .map(optional -> optional.orElse(includeHealthInReadiness))::get;
            // When health is not included the condition is always true. When it is included, the
            // condition is whatever readinessChecks.isReady() reports at that moment.
            readinessChecks.register(new HealthBasedReadinessCheck(
                    healthChecks,
                    () -> !healthInReadinessSupplier.getAsBoolean() || readinessChecks.isReady()));

            // A single daemon thread serves worker instrumentation for the server.
            ScheduledExecutorService workerInstrumentationScheduler = executors.scheduled("worker-instrumentation-scheduler")
                            .numThreads(1)
                            .disableAutomaticMetrics()
                            .daemon(true)
                            .build();

            // The diagnostic registry is built before the server because UndertowServer.create
            // takes it as an argument.
            DiagnosticRegistry diagnosticRegistry = createDiagnostics(runtime, lifeCycleManager, registry);

            // JFR events are routed by name: pinned virtual threads go to a logger that records
            // into the tagged registry, and native memory usage events go to the NMT handlers.
            lifeCycleManager.manage(JfrObserver.builder()
                    .executorFactory(executors)
                    .onEvent("jdk.VirtualThreadPinned", new VirtualThreadPinnedLogger(registry, redactionConfiguration.isEmpty()))
                    .onEvent("jdk.NativeMemoryUsage", NativeMemoryTrackingHandlers::handleNmtUsage)
                    .onEvent("jdk.NativeMemoryUsageTotal", NativeMemoryTrackingHandlers::handleNmtUsageTotal)
                    .build());

            // The last argument reads the current deadline enforcement setting each time it is
            // called. The readiness predicate is likewise passed as a method reference, so the
            // server consults it live rather than as a snapshot.
            UndertowServer undertowServer = UndertowServer.create(
                    install,
                    workerExecutor,
                    handshakeExecutor,
                    workerInstrumentationScheduler,
                    runtime,
                    registry,
                    healthChecks,
                    readinessChecks,
                    diagnosticRegistry,
                    jerseyMetricsSink,
                    undertowMetricsSink,
                    nodeSelectionStrategies,
                    maxRequestSizeBytes,
                    readinessChecks::isReadyForRequests,
                    virtualThreadSupport.isPresent(),
                    runtime.map(RuntimeConfiguration::deadlines)
                            .map(DeadlinesConfiguration::enforcement)
                            ::get);

            // The instance is assembled only after every component exists; nothing it holds is
            // created later.
            Witchcraft witchcraft = new Witchcraft(
                    executors,
                    clients,
                    userAgent,
                    metrics,
                    registry,
                    hostMetrics,
                    readinessChecks,
                    healthChecks,
                    serviceDependencyHealthCheck,
                    lifeCycleManager,
                    undertowServer,
                    lifeCycleManagerStopped,
                    witchcraftInitializer);

            // The instance has to exist before its stop can be hooked to JVM shutdown. Codahale
            // metrics are bridged into the tagged registry, and reporters and loggers are set up
            // last, after every component has registered its metrics.
            stopServerWhenJvmShutdownTriggered(witchcraft);
            Metrics.addCodahaleToTaggedMetricRegistry(registry, metrics);
            setupMetricsAndLoggers(install, runtime, lifeCycleManager, executors, registry);
            return witchcraft;
        }

        private static Executor createHandshakeExecutor(
                boolean useBoundedExecutor,
                ExecutorFactory executors,
                TaggedMetricRegistry metrics,
                ServerConfiguration config) {
            // For the fixed pool the thread count is the larger of ioThreads and 40 percent of
            // maxThreads, truncated to int. For example, ioThreads 8 and maxThreads 100 give
            // max(8, 40.0), so 40 threads.
            ExecutorService executor = useBoundedExecutor
                    ? executors.fixed("witchcraft-handshake")
                            .queueSize(0)
                            .numThreads((int) Math.max(config.ioThreads(), config.maxThreads() * 0.4))
                            .disableAutomaticTracing()
                            .build()
                    : executors.cached("witchcraft-handshake").disableAutomaticTracing().build();
            // Handshake rejections are counted as dropped requests with the reason
            // handshake-task-rejection.
            Meter rejectionMeter = QosMetrics.of(metrics)
                    .requestDropped()
                    .reason("handshake-task-rejection")
                    .dueTo("default")
                    .retryHint("default")
                    .build();
            // The wrapper only adds the meter. The RejectedExecutionException is rethrown, so the
            // caller still sees each rejection.
            return command -> {
                try {
                    executor.execute(command);
                } catch (RejectedExecutionException e) {
                    rejectionMeter.mark();
                    throw e;
                }
            };
        }

        private DiagnosticRegistry createDiagnostics(
                Supplier<? extends RuntimeConfiguration> runtime,
                LifeCycleManager lifeCycleManager,
                TaggedMetricRegistry registry) {
            // The metric-names task is wrapped by AutoMetricNamesDiagnostic before registration;
            // the built-in, networking and crash-log diagnostics are then added in that order.
            DiagnosticRegistry diagnostics = new DefaultDiagnosticRegistry();
            diagnostics.register(AutoMetricNamesDiagnostic.of(new MetricNamesDiagnostic(registry)));

            Diagnostics.registerBuiltInDiagnostics(diagnostics, lifeCycleManager, registry, redactionConfiguration);
            NetworkDiagnostics.registerNetworkingDiagnostics(runtime, diagnostics);
            JvmCrashLogs.registerDiagnostics(diagnostics, redactionConfiguration);
            return diagnostics;
        }

        /**
         * Output is a streamed JSON array with one object per metric. The tags field is written
         * only when a metric has tags, so an untagged metric appears as just its name, and an
         * empty registry produces an empty array.
         */
        @Safe
        @AutoDiagnostic(
                type = "metric.names.v1",
                contentType = "application/json",
                docs =
                        "Lists the names of all registered metrics. This can be helpful to debug metric leaks where the"
                                + " number of reported metrics grows over time. Example output:"
                                + " `[{\"name\":\"server.response\",\"tags\":{\"endpoint\":\"getFoo\"}}]`")
        static final class MetricNamesDiagnostic implements DiagnosticTask {
            /**
             * One JSON mapper is shared across all instances; each call creates its own generator.
             */
            private static final JsonMapper mapper = ObjectMappers.newServerJsonMapper();

            private final TaggedMetricRegistry taggedMetrics;

            MetricNamesDiagnostic(TaggedMetricRegistry taggedMetrics) {
                this.taggedMetrics = taggedMetrics;
            }

            @Override
            public void record(OutputStream output) throws IOException {
                try (JsonGenerator generator = mapper.createGenerator(output)) {
                    generator.writeStartArray();
                    // The callback cannot throw a checked IOException, so a write failure is
                    // rethrown unchecked and ends the iteration.
                    taggedMetrics.forEachMetric((name, _metric) -> {
                        try {
                            generator.writeStartObject();
                            generator.writeStringField("name", name.safeName());
                            Map<String, String> tags = name.safeTags();
                            if (!tags.isEmpty()) {
                                generator.writeFieldName("tags");
                                generator.writeObject(tags);
                            }
                            generator.writeEndObject();
                        } catch (IOException e) {
                            throw new SafeIllegalStateException("Failed to write json", e);
                        }
                    });
                    generator.writeEndArray();
                }
            }
        }

        private <I extends InstallConfiguration, R extends RuntimeConfiguration> void
                runUserProvidedInitializerFunction(
                        Initializer<I, R> initializer, I install, Refreshable<R> runtime, Witchcraft witchcraft)
                        throws Exception {
            // The span covers only the user's initialize call, separating its time from the rest
            // of Witchcraft#start.
            try (CloseableTracer t = CloseableTracer.startSpan("Witchcraft#initialize")) {
                initializer.initialize(witchcraft, install, runtime);
            }
        }

        private CountDownLatch registerLifeCycleManagerLatch(LifeCycleManager lifeCycleManager) {
            // A count of one means the first stop call on this entry releases every thread waiting
            // in join().
            CountDownLatch lifeCycleManagerStopped = new CountDownLatch(1);
            lifeCycleManager.manage(new ManagedLifeCycle() {
                @Override
                public void stop() {
                    lifeCycleManagerStopped.countDown();
                }
            });
            return lifeCycleManagerStopped;
        }

        private <R extends RuntimeConfiguration> HealthCheckRegistry
                buildHealthCheckRegistry(Refreshable<R> runtime, LifeCycleManager lifeCycleManager, ExecutorFactory executors, WitchcraftReadinessCheckRegistry readinessChecks) {
            // The health check executor has ten daemon threads and starts a new trace for each
            // task. The wrapper's lifecycle is handed to the lifecycle manager, so that manager
            // controls when it starts and stops.
            DelayStartingScheduledExecutorService healthCheckExecutor = new DelayStartingScheduledExecutorService(
                    executors.scheduled("health-check-executor")
                            .daemon(true)
                            .numThreads(10)
                            .withNewTrace(true)
                            .build());
            lifeCycleManager.manage(healthCheckExecutor.managedLifeCycle());

            // A separate two-thread executor supervises the check runs.
            ScheduledExecutorService supervisingExecutor = executors.scheduled("health-check-executor-supervising")
                            .daemon(true)
                            .numThreads(2)
                            .disableAutomaticMetrics()
                            .build();
            return new SchedulingHealthCheckRegistry.Builder()
                    .healthCheckExecutor(healthCheckExecutor)
                    .supervisingExecutor(supervisingExecutor)
                    .checkRunInterval(runtime.map(c -> c.healthChecks().cacheExpiration().toJavaDuration()))
                    .onResultUpdate(() -> {
                        // Health results feed the health-based readiness check. Until readiness
                        // has succeeded, each health update therefore re-runs readiness checks so
                        // a newly healthy service can become ready; once ready, updates no longer
                        // trigger runs.
                        if (!readinessChecks.isReady()) {
                            readinessChecks.runChecks();
                        }
                    })
                    .build();
        }


        private static void setupMetricsAndLoggers(
                InstallConfiguration install,
                Refreshable<? extends RuntimeConfiguration> runtime,
                LifeCycleManager lifeCycleManager,
                ExecutorFactory executors,
                TaggedMetricRegistry taggedMetrics) {
            // GC metric loggers are driven by the runtime diagnostics section and managed by the
            // lifecycle manager.
            GarbageCollectionMetricsLogger.registerGcMetricLoggers(
                    runtime.map(RuntimeConfiguration::diagnostics), lifeCycleManager, taggedMetrics);

            Entity entity = Entity.of(install.productName(), install.productVersion());

            // Log directory cleanup runs on its own single-thread scheduler and reports into
            // logging metrics on the tagged registry.
            lifeCycleManager.manage(new LogDirectoryCleanup(
                    executors
                            .scheduled("log-directory-cleanup")
                            .numThreads(1)
                            .disableAutomaticMetrics()
                            .build(),
                    LoggingMetrics.of(taggedMetrics)));

            setupMetricReporters(executors, taggedMetrics, lifeCycleManager);
            setupDiagnostics(runtime, lifeCycleManager, executors, entity);

            // The hiccup meter is managed, so it starts and stops with the other components.
            lifeCycleManager.manage(new HiccupMeter(taggedMetrics));

            // The first run is 30 seconds after scheduling, then every 30 seconds after each run
            // finishes. The current runtime config is read on each run.
            executors
                    .scheduled("network-diagnostic")
                    .numThreads(1)
                    .disableAutomaticMetrics()
                    .build()
                    .scheduleWithFixedDelay(
                            () -> {
                                // Catching Throwable keeps the schedule alive, because a
                                // ScheduledExecutorService suppresses later runs of a task that
                                // throws.
                                try {
                                    NetworkDiagnostics.NetworkStatusDiagnostic diagnostic =
                                            NetworkDiagnostics.checkNetworkStatus(runtime.current());
                                    DiagnosticLogger.diagnostic(DiagnosticLogs.v1(Diagnostic.generic(GenericDiagnostic.builder()
                                            .diagnosticType("witchcraft.networking.status.v1")
                                            .value(diagnostic)
                                            .build())));
                                } catch (Throwable t) {
                                    log.error("Failed to collect network diagnostics", t);
                                }
                            },
                            30,
                            30,
                            TimeUnit.SECONDS);
        }

        private static void setupDiagnostics(
                Refreshable<? extends RuntimeConfiguration> runtime,
                LifeCycleManager lifeCycleManager,
                ExecutorFactory executors,
                Entity entity) {
            // The thread-dump task, the memory-histogram task and the NMT gauge all share these
            // two threads.
            ScheduledExecutorService diagnosticLoggerExecutor = executors.scheduled("scheduled-diagnostic-logger")
                    .numThreads(2)
                    .disableAutomaticMetrics()
                    .build();

            Refreshable<DiagnosticsConfiguration> diagnostics = runtime.map(RuntimeConfiguration::diagnostics);
            // The interval is an Optional from runtime config, and until bounds the schedule.
            // runOnStop(true) requests one more run as the component stops.
            ManagedScheduledTaskConfig threadDumpTaskConfig =
                    ManagedScheduledTaskConfig.builder()
                            .scheduledExecutorService(diagnosticLoggerExecutor)
                            .task(new DiagnosticsLoggerRunnable(entity))
                            .withFixedDelay(diagnostics.map(c ->
                                    c.jstackInterval().map(HumanReadableDuration::toJavaDuration)))
                            .until(diagnostics.map(DiagnosticsConfiguration::jstackUntil))
                            .runOnStop(true)
                            .build();
            lifeCycleManager.manage(ManagedScheduledTask.create(threadDumpTaskConfig));

            // This task is configured the same way as the thread-dump task but uses the jmap
            // interval and limit, and it writes to the configured memory log target.
            ManagedScheduledTaskConfig memoryHistogramTaskConfig =
                    ManagedScheduledTaskConfig.builder()
                            .scheduledExecutorService(diagnosticLoggerExecutor)
                            .task(new DiagnosticsLoggerMemoryHistogramRunnable(
                                    entity, diagnostics.map(DiagnosticsConfiguration::memoryLogTarget)))
                            .withFixedDelay(diagnostics.map(c ->
                                    c.jmapInterval().map(HumanReadableDuration::toJavaDuration)))
                            .until(diagnostics.map(DiagnosticsConfiguration::jmapUntil))
                            .runOnStop(true)
                            .build();
            lifeCycleManager.manage(ManagedScheduledTask.create(memoryHistogramTaskConfig));
            NativeMemoryTrackingGaugeRunnable.register(diagnosticLoggerExecutor);
        }

        private static <I extends InstallConfiguration, R extends RuntimeConfiguration> void observeConfigReloads(
                Configuration<I, R> configuration,
                Refreshable<R> runtime,
                LifeCycleManager lifeCycleManager,
                HealthCheckRegistry healthChecks) {
            // Nothing happens when there is no config observer. Otherwise every runtime update
            // logs the config path, a CONFIG_RELOAD health check reports the observer's last
            // failure, and the observer's executor is managed.
            configuration.configObserver().ifPresent(configObserver -> {
                runtime.subscribe(_ignored ->
                        log.info("Loaded runtime config from disk", SafeArg.of("runtimeConfigPath", configObserver.runtimeConfigPath())));
                healthChecks.register(
                        "CONFIG_RELOAD", new ConfigReloadHealthCheck(configObserver.runtimeConfigThrowable()));

                lifeCycleManager.manage(configObserver.executor());
            });
        }

        private static void stopServerWhenJvmShutdownTriggered(Witchcraft server) {
            // ShutdownActions returns a lifecycle entry. Managing it on the server ties that
            // entry's stop to the instance's own stop.
            ManagedLifeCycle disarm = ShutdownActions.add(server::stop);
            server.manage(disarm);
        }

        /**
         * Creates snapshot reporters that log metrics immediately and then log metrics every 30 seconds.
         */
        private static void setupMetricReporters(
                ExecutorFactory executors,
                TaggedMetricRegistry taggedMetrics,
                LifeCycleManager lifeCycleManager) {
            // Reporting runs on a cached executor, while a single-thread scheduler with a fresh
            // trace per run triggers it. Gauges are included in each report.
            ExecutorService reporter =
                    executors.cached("metric-reporter").build();
            ScheduledExecutorService scheduler = executors.scheduled("metric-logger")
                    .numThreads(1)
                    .withNewTrace(true)
                    .build();
            lifeCycleManager.manage(new ManagedScheduledTaggedMetricReporter(
                    ScheduledTaggedMetricLogReporter.builder()
                            .registry(taggedMetrics)
                            .scheduledExecutor(scheduler)
                            .reportingExecutor(reporter)
                            .includeGauges(IncludeGauges.YES)
                            .initialDelay(Duration.ZERO)
                            .reportingInterval(Duration.ofSeconds(30))
                            .build()));
        }

        private static void setupThreadSaturationMonitor(
                Entity agent,
                ExecutorFactory executors,
                DoubleSupplier workerSaturationSupplier,
                LifeCycleManager lifeCycleManager) {
            // This uses a single daemon thread. The dumper reads worker saturation every 60
            // seconds and does not run again on stop.
            ScheduledExecutorService threadSaturationExecutor = executors.scheduled("thread-saturation-monitor")
                    .daemon(true)
                    .numThreads(1)
                    .disableAutomaticMetrics()
                    .build();
            UnstableServiceThreadDumper unstableServiceThreadDumper =
                    UnstableServiceThreadDumper.create(workerSaturationSupplier, agent);

            ManagedScheduledTaskConfig taskConfig = ManagedScheduledTaskConfig.builder()
                    .scheduledExecutorService(threadSaturationExecutor)
                    .task(unstableServiceThreadDumper)
                    .withFixedDelay(Refreshable.only(Optional.of(Duration.ofSeconds(60))))
                    .runOnStop(false)
                    .build();
            lifeCycleManager.manage(ManagedScheduledTask.create(taskConfig));
        }

        private static ServiceDependencyHealthCheck registerServiceDependencyCheck(
                HealthCheckRegistry healthChecks, HostMetricsRegistry hostMetrics) {
            // This is guarded with checkState so a second registration under the dependency type
            // fails the build instead of being replaced silently.
            Optional<HealthCheck> existingCheck = healthChecks.get(ServiceDependencyHealthCheck.TYPE);
            Preconditions.checkState(existingCheck.isEmpty(), "ServiceDependencyHealthCheck must not already be registered");
            HostStatuses statuses = HostStatuses.create(hostMetrics);
            // Host statuses are derived from hostMetrics, which the client factory fills with host
            // events, so the check reflects client-side results for dependent services.
            ServiceDependencyHealthCheck serviceHealthCheck =
                    new ServiceDependencyHealthCheck().register(statuses);
            healthChecks.register(ServiceDependencyHealthCheck.TYPE, serviceHealthCheck);
            return serviceHealthCheck;
        }
    }

    /**
     * Runs the user initializer at most once and also serves as the SERVER_INITIALIZED readiness
     * check. The result becomes READY only after both the initializer and initializationComplete
     * succeed; any failure leaves it NOT_READY.
     */
    private static final class WitchcraftInitializer implements TypedReadinessCheck {
        private static final ReadinessCheckType TYPE = ReadinessCheckType.of("SERVER_INITIALIZED");
        private static final ReadinessCheckResult READY =
                ReadinessCheckResult.builder().successful(true).build();
        private static final ReadinessCheckResult NOT_READY =
                ReadinessCheckResult.builder().successful(false).build();

        private final AtomicReference<InitializeRunner> initializerReference;
        /**
         * The field is volatile so readiness checks on other threads see READY as soon as
         * initialize sets it.
         */
        private volatile ReadinessCheckResult result = NOT_READY;

        private WitchcraftInitializer(InitializeRunner block) {
            this.initializerReference = new AtomicReference<>(Preconditions.checkNotNull(block, "Initializer is required"));
        }

        void initialize(Witchcraft witchcraft) throws Exception {
            // getAndSet(null) claims the runner atomically. A second call, even a concurrent one,
            // finds null and fails with "Initializer has already run".
            Preconditions.checkNotNull(initializerReference.getAndSet(null), "Initializer has already run").initialize(witchcraft);
            // Completion and READY follow the user code, so an exception in the initializer skips
            // both.
            witchcraft.initializationComplete();
            result = READY;
        }

        @Override
        public ReadinessCheckResult checkReadiness() {
            return result;
        }

        @Override
        public ReadinessCheckType checkType() {
            return TYPE;
        }

        @FunctionalInterface
        interface InitializeRunner {
            void initialize(Witchcraft witchcraft) throws Exception;
        }
    }

    /**
     * The lifecycle state of a witchcraft instance.
     *
     * <p>
     * <pre>
     *                 CREATED
     *                    |
     *                    | (Witchcraft.start() called)
     *                    V
     *                 STARTING
     *                    |
     *                    | (server started and initializer succeeds); all endpoints are registered
     *                    V
     *                 RUNNING
     *                    |
     *                    | (Witchcraft.stop() called)
     *                    V
     *                 STOPPING
     *                    |
     *                    | (server and managed components stopped)
     *                    V
     *                 STOPPED
     *
     * </pre>
     * </p>
     */
    public enum State {
        CREATED(0),
        STARTING(1),
        RUNNING(2),
        STOPPING(3),
        STOPPED(4);

        /**
         * The levels give the enum an order: hasStarted and isEndpointRegistrationAllowed compare
         * against RUNNING's level of 2.
         */
        private final int level;

        State(int level) {
            this.level = level;
        }

        /**
         * Returns true if the state is anything other than {@code State.CREATED}.
         */
        boolean hasStartBeenCalled() {
            return this != CREATED;
        }

        /**
         * Returns true if the state is {@code State.RUNNING} or any later state.
         */
        boolean hasStarted() {
            // Level 2 or more covers RUNNING, STOPPING and STOPPED.
            return this.level >= RUNNING.level;
        }

        /**
         * Returns true if the state is in {@code State.STOPPING} or {@code State.STOPPED}.
         */
        boolean hasStopBeenCalled() {
            return this == STOPPING || this == STOPPED;
        }

        /**
         * Returns true if endpoints may still be registered, which is true if the state
         * is in {@code State.CREATED} or {@code State.STARTING}.
         */
        boolean isEndpointRegistrationAllowed() {
            // Level below 2 covers CREATED and STARTING, which makes this the exact complement of
            // hasStarted.
            return this.level < RUNNING.level;
        }
    }
}
