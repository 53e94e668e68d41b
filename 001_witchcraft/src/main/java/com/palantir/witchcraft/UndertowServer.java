/*
 * Builds and runs the HTTP server: it sets up an XNIO worker, a TLS context and Undertow
 * listeners, then combines the servlets, filters, Jersey resources, Conjure Undertow services and
 * websocket handlers registered beforehand into layered handler chains. start() opens the
 * listeners with a placeholder user handler that answers through NotReadyHandler until
 * initializationComplete() builds the real chain and publishes it through a volatile field. Status
 * and debug endpoints share the service port, or get their own listener when a different
 * management port is configured. Registrations must come before initializationComplete(), which
 * reads them once. stop() drains requests, tears down the deployment, listeners, worker and
 * executor, then releases join().
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.CompileTimeConstant;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.conjure.java.server.jersey.ConjureJerseyFeature;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.conjure.java.undertow.runtime.ConjureExceptions;
import com.palantir.conjure.java.undertow.runtime.ConjureHandler;
import com.palantir.conjure.java.undertow.runtime.ConjureUndertowRuntime;
import com.palantir.conjure.java.undertow.runtime.Encoding;
import com.palantir.conjure.java.undertow.runtime.Encodings;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.conjure.java.undertow.runtime.JsonWebTokenHandler;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.undertow.SlsDebugHandler;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.http.SlsStatusHandler;
import com.palantir.sls.status.readiness.ReadinessCheckRegistry;
import com.palantir.tokens.auth.http.BearerTokenLoggingFeature;
import com.palantir.tracing.TagTranslator;
import com.palantir.tracing.servlet.LeakedTraceFilter;
import com.palantir.tracing.undertow.TracedRequestHandler;
import com.palantir.tritium.metrics.MetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.ClientTrustStoreConfiguration;
import com.palantir.witchcraft.config.InstallConfiguration;
import com.palantir.witchcraft.config.LimitsConfiguration;
import com.palantir.witchcraft.config.LoggingConfiguration;
import com.palantir.witchcraft.config.Refreshable;
import com.palantir.witchcraft.config.RuntimeConfiguration;
import com.palantir.witchcraft.config.ServerConfiguration;
import com.palantir.witchcraft.endpoints.EndpointDescription;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;
import com.palantir.witchcraft.jersey.JerseyInternalErrors;
import com.palantir.witchcraft.jersey.filters.MetricsFilter;
import com.palantir.witchcraft.jersey.filters.NoCachingResponseFilter;
import com.palantir.witchcraft.jersey.filters.WebSecurityFilter;
import com.palantir.witchcraft.logging.undertow.BytesReadHandler;
import com.palantir.witchcraft.logging.undertow.RequestLogHandler;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAnnotationFilter;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.logging.undertow.SafeParamMarker;
import com.palantir.witchcraft.logging.undertow.WitchcraftRequestArgHandler;
import com.palantir.witchcraft.metrics.AllocationTrackingUndertowService;
import com.palantir.witchcraft.metrics.EndpointMetricsSink;
import com.palantir.witchcraft.metrics.InstrumentedEncoding;
import com.palantir.witchcraft.metrics.undertow.EndpointExceptionMetricsHandler;
import com.palantir.witchcraft.metrics.undertow.EndpointMetricsHandler;
import com.palantir.witchcraft.metrics.undertow.MetricsHandler;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.Handlers;
import io.undertow.UndertowOptions;
import io.undertow.connector.ByteBufferPool;
import io.undertow.server.DefaultByteBufferPool;
import io.undertow.server.HandlerWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.RoutingHandler;
import io.undertow.server.handlers.GracefulShutdownHandler;
import io.undertow.server.handlers.PathHandler;
import io.undertow.server.handlers.ResponseCodeHandler;
import io.undertow.server.handlers.SecureCookieHandler;
import io.undertow.server.handlers.URLDecodingHandler;
import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.Deployment;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.DeploymentManager;
import io.undertow.servlet.api.ServletContainerInitializerInfo;
import io.undertow.servlet.util.ImmediateInstanceFactory;
import io.undertow.util.Headers;
import io.undertow.util.Methods;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletContainerInitializer;
import jakarta.servlet.ServletException;

import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.xnio.OptionMap;
import org.xnio.Options;
import org.xnio.Sequence;
import org.xnio.SslClientAuthMode;
import org.xnio.Xnio;
import org.xnio.XnioWorker;
import org.xnio.ssl.JsseSslUtils;

/**
 * Instances come only from create(), because the worker and SimpleUndertow must be built from the
 * install configuration before the constructor runs.
 */
final class UndertowServer {
    private static final SafeLogger log = SafeLoggerFactory.get(UndertowServer.class);

    /**
     * Feeds the DefaultByteBufferPool built in builderWithDefaultConfiguration, so the listeners
     * use direct buffers.
     */
    private static final boolean USE_DIRECT_BUFFERS = true;
    private static final int GLOBAL_BUFFER_POOL_SIZE = 1024;
    private static final int THREAD_LOCAL_POOL_SIZE_FOR_REQUEST_BUFFERING_HANDLER_WRAPPER = 6;
    private static final int CACHED_BUFFER_SIZE = 16384;
    /**
     * Taken off CACHED_BUFFER_SIZE, so each pooled buffer holds 16384 - 20 = 16364 bytes.
     */
    private static final int SPACE_FOR_PROTOCOL_HEADERS = 20;

    /**
     * Eight hours is 28,800,000 ms, and dividing by 1000 gives 28800, because the XNIO session
     * timeout options take seconds.
     */
    private static final int TLS_SESSION_CACHE_TIMEOUT_SECONDS =
            (int) (Duration.ofHours(8).toMillis() / 1000);
    /**
     * Used for NO_REQUEST_TIMEOUT when the server configuration has no idleConnectionTimeout,
     * which gives 60000 ms.
     */
    private static final HumanReadableDuration DEFAULT_NO_REQUEST_TIMEOUT = HumanReadableDuration.minutes(1);
    /**
     * 5 * 1024 * 4 = 20480 entries, a lower bound: createSslContext raises the cache size to
     * maxConnections when that is larger.
     */
    private static final int TLS_SESSION_CACHE_DEFAULT_SIZE = 5 * 1024 * 4;

    /**
     * Used as is for the root context path; otherwise the context path is put in front, for
     * example "/foo/debug".
     */
    private static final String DEBUG_PATH = "/debug";
    private static final String STATUS_PATH = "/status";

    /**
     * Endpoint tag that NO_RESPONSE_COMPRESSION_WRAPPER looks for.
     */
    private static final String NO_RESPONSE_COMPRESSION_TAG = "no-response-compression";

    // Resources of these classes are registered only once the Jersey configuration is being finished.
    private static final Set<String> LAZY_RESOURCES = Set.of(
            "com.palantir.witchcraft.oauth2.CookieAuthJerseyFilterFeature");

    private final InstallConfiguration installConfiguration;
    private final TaggedMetricRegistry metricRegistry;
    private final HealthCheckRegistry healthCheckRegistry;
    private final ReadinessCheckRegistry readinessCheckRegistry;
    private final DiagnosticRegistry diagnosticRegistry;
    private final EndpointMetricsSink jerseyMetricsSink;
    private final EndpointMetricsSink undertowMetricsSink;
    private final List<RecommendedNodeSelectionStrategy> nodeSelectionStrategies;
    /**
     * Shared: create() hands it to the XNIO worker as its external executor, the saturation
     * handlers read its active count against maxThreads, and stop() shuts it down.
     */
    private final ActiveCountingExecutorService workerExecutor;
    private final ScheduledExecutorService workerInstrumentationScheduler;
    /**
     * stop() shuts this down, and initializationComplete() checks it so that nothing is built
     * after a stop.
     */
    private final XnioWorker worker;
    private final SimpleUndertow undertow;
    private final Refreshable<? extends RuntimeConfiguration> runtimeConfiguration;
    /**
     * Counted down exactly once, in the finally block of stop(); join() blocks on it.
     */
    private final CountDownLatch shutdownLatch = new CountDownLatch(1);
    /**
     * The same limit is applied twice: to Jersey through RequestLimitingInterceptor and to Conjure
     * bodies through the encodings made in wrap().
     */
    private final long maxRequestSizeBytes;
    private final BooleanSupplier isReadySupplier;
    /**
     * Sanitized once here; registerManagementHandlers, the Jersey endpoint listings and
     * ContextPathRedirectHandler all read this value.
     */
    private final String contextPath;
    /**
     * Built from the supplier only when a servlet, filter or initializer is added;
     * buildUserEndpointHandler uses isInitialized() to decide whether servlets are deployed at
     * all.
     */
    private final OptionalComponent<DeploymentInfo> servletDeployment;
    private final boolean virtualThreadsEnabled;
    private final DeadlineHandler.DeadlinesEnforcementSupplier deadlinesEnforcementSupplier;
    private final UndertowRuntime undertowRuntime;

    /**
     * Each Jersey config is created by resourceConfig() when the first eager resource is added; if
     * none is ever added, no Jersey servlet is mounted for that prefix.
     */
    private final OptionalComponent<ResourceConfig> apiResources = new OptionalComponent<>(UndertowServer::resourceConfig);
    private final OptionalComponent<ResourceConfig> appResources = new OptionalComponent<>(UndertowServer::resourceConfig);
    /**
     * Resources whose class is listed in LAZY_RESOURCES wait here. They are registered only if the
     * matching config was created by some other resource, because buildUserEndpointHandler tests
     * isInitialized() first.
     */
    private final List<Object> lazyApiResources = new ArrayList<>();
    private final List<Object> lazyAppResources = new ArrayList<>();
    /**
     * Keyed by the expanded template, so addWebSocket can detect duplicates before inserting.
     */
    private final Map<String, HttpHandler> webSocketHandlers = new HashMap<>();
    /**
     * Holds API services, already wrapped, and app services in one list in registration order;
     * they all become Conjure endpoints in one ConjureHandler.
     */
    private final List<UndertowService> undertowServices = new ArrayList<>();

    /**
     * Identity by default, so without a call to fallbackHandler the servlet deployment or the 404
     * handler is used as is.
     */
    private HandlerWrapper fallbackHandlerWrapper = handler -> handler;
    private boolean fallbackHandlerAlreadySet = false;

    /**
     * Assigned by start() through the consumer passed to addDefaultHandlerChain; while it is still
     * null, stop() skips draining requests.
     */
    @Nullable
    private GracefulShutdownHandler gracefulShutdownHandler;

    /**
     * Read by port(), managementPort(), join() and stop() under the instance lock; set in start()
     * just before the listeners are started.
     */
    @GuardedBy("this")
    private boolean started = false;

    /**
     * Non-null only after buildUserEndpointHandler deploys servlets;
     * stopAndUndeployDeploymentManager does nothing while it is null.
     */
    @Nullable
    private DeploymentManager deploymentManager;

    /**
     * Written once under the lock in initializationComplete() and read without a lock on request
     * threads by the placeholder handler; volatile makes the finished chain visible to those
     * threads.
     */
    @Nullable
    private volatile HttpHandler userEndpointsHandler;

    private UndertowServer(
            InstallConfiguration installConfiguration,
            TaggedMetricRegistry metricRegistry,
            HealthCheckRegistry healthCheckRegistry,
            ReadinessCheckRegistry readinessCheckRegistry,
            DiagnosticRegistry diagnosticRegistry,
            EndpointMetricsSink jerseyMetricsSink,
            EndpointMetricsSink undertowMetricsSink,
            List<RecommendedNodeSelectionStrategy> nodeSelectionStrategies,
            ActiveCountingExecutorService workerExecutor,
            ScheduledExecutorService workerInstrumentationScheduler,
            XnioWorker worker,
            SimpleUndertow undertow,
            Refreshable<? extends RuntimeConfiguration> runtimeConfiguration,
            long maxRequestSizeBytes,
            BooleanSupplier isReadySupplier,
            boolean virtualThreadsEnabled,
            DeadlineHandler.DeadlinesEnforcementSupplier deadlinesEnforcementSupplier) {
        this.installConfiguration = installConfiguration;
        this.metricRegistry = metricRegistry;
        this.healthCheckRegistry = healthCheckRegistry;
        this.readinessCheckRegistry = readinessCheckRegistry;
        this.diagnosticRegistry = diagnosticRegistry;
        this.jerseyMetricsSink = jerseyMetricsSink;
        this.undertowMetricsSink = undertowMetricsSink;
        this.nodeSelectionStrategies = nodeSelectionStrategies;
        this.workerExecutor = workerExecutor;
        this.workerInstrumentationScheduler = workerInstrumentationScheduler;
        this.worker = worker;
        this.undertow = undertow;
        this.runtimeConfiguration = runtimeConfiguration;
        this.maxRequestSizeBytes = maxRequestSizeBytes;
        this.isReadySupplier = isReadySupplier;
        this.contextPath = ContextPaths.sanitize(installConfiguration.contextPath());
        // The supplier runs only when servletDeployment.get() is first called; servlet security is
        // turned off when no client auth truststore is configured.
        this.servletDeployment = new OptionalComponent<>(() ->
                Servlets.deployment()
                        .setClassLoader(UndertowServer.class.getClassLoader())
                        .setContextPath(contextPath)
                        .setSecurityDisabled(installConfiguration.clientAuthTruststore().isEmpty())
                        .setDeploymentName(installConfiguration.productName())
                        .setExceptionHandler(ServletExceptionHandler.INSTANCE));
        this.virtualThreadsEnabled = virtualThreadsEnabled;
        this.deadlinesEnforcementSupplier = deadlinesEnforcementSupplier;
        // Built last because wrap(), createExceptionHandler() and buildJsonWebTokenHandler() read
        // maxRequestSizeBytes, metricRegistry, installConfiguration and runtimeConfiguration,
        // which must already be assigned above. Each of the three encodings gets the size limit
        // and the instrumentation.
        this.undertowRuntime = ConjureUndertowRuntime.builder()
                .paramMarker(SafeParamMarker.INSTANCE)
                .encodings(wrap(Encodings.json()))
                .encodings(wrap(Encodings.smile()))
                .encodings(wrap(Encodings.cbor()))
                .exceptionHandler(createExceptionHandler())
                .requestArgHandler(WitchcraftRequestArgHandler.INSTANCE)
                .jsonWebTokenHandler(buildJsonWebTokenHandler())
                .build();
    }

    DiagnosticRegistry getDiagnosticRegistry() {
        return diagnosticRegistry;
    }

    /**
     * A random UUID suffix keeps names unique when two instances of one class are added, for
     * example "MyServlet-" plus a UUID. Calling this creates the servlet deployment, so later
     * checks see servlets as present.
     */
    public void addServlet(Servlet servlet, String pathSpec) {
        String name = servlet.getClass().getSimpleName() + "-" + UUID.randomUUID();
        servletDeployment.get().addServlet(Servlets
                .servlet(name, servlet.getClass(), new ImmediateInstanceFactory<>(servlet))
                .addMapping(pathSpec)
                .setAsyncSupported(true)
                .setLoadOnStartup(1));
    }

    public void addServletContainerInitializer(ServletContainerInitializer initializer) {
        servletDeployment.get().addServletContainerInitializer(new ServletContainerInitializerInfo(
                initializer.getClass(),
                new ImmediateInstanceFactory<>(initializer),
                null));
    }

    /**
     * Uses the same UUID naming as addServlet. One URL mapping is added per dispatcher type in
     * dispatches, so an empty set registers the filter without mapping it anywhere.
     */
    public void addFilter(
            Filter filter,
            String pathSpec,
            EnumSet<DispatcherType> dispatches) {
        String name = filter.getClass().getSimpleName() + "-" + UUID.randomUUID();
        DeploymentInfo deploymentInfo = servletDeployment.get();
        deploymentInfo.addFilter(Servlets
                .filter(name, filter.getClass(), new ImmediateInstanceFactory<>(filter))
                .setAsyncSupported(true));
        dispatches.forEach(dispatcherType -> deploymentInfo.addFilterUrlMapping(name, pathSpec, dispatcherType));
    }

    /**
     * May succeed only once: a second call throws, even with the same wrapper. The wrapper is
     * applied around the servlet deployment or the 404 handler when the user chain is built.
     */
    void fallbackHandler(HandlerWrapper fallbackWrapper) {
        if (fallbackHandlerAlreadySet) {
            throw new SafeIllegalStateException(
                    "The fallbackHandler has already been set. You cannot re-set it again.");
        }
        fallbackHandlerAlreadySet = true;
        fallbackHandlerWrapper = fallbackWrapper;
    }

    /**
     * A resource of a LAZY_RESOURCES class is held back and registered in
     * buildUserEndpointHandler, just before endpoints are listed and finishSetup runs. Any other
     * resource creates the API config if needed and is registered now.
     */
    void addApiJerseyResource(Object resource) {
        if (LAZY_RESOURCES.contains(resource.getClass().getName())) {
            lazyApiResources.add(resource);
        } else {
            apiResources.get().register(resource);
        }
    }

    void addAppJerseyResource(Object resource) {
        if (LAZY_RESOURCES.contains(resource.getClass().getName())) {
            lazyAppResources.add(resource);
        } else {
            appResources.get().register(resource);
        }
    }

    /**
     * The wrapped service goes into the same list as app services, so registration order is kept
     * across both kinds.
     */
    void addApiUndertowService(UndertowService undertowService) {
        undertowServices.add(new ApiUndertowService(undertowService));
    }

    void addAppUndertowService(UndertowService undertowService) {
        undertowServices.add(undertowService);
    }

    /**
     * PathPrefix.WS.templates expands one template into one or more route templates. Each is
     * checked against the templates already stored, then stored with a tracing handler whose span
     * name uses the template as passed in.
     */
    void addWebSocket(String template, HttpHandler handler) {
        PathPrefix.WS.templates(template).forEach(webSocketTemplate -> {
            WebSockets.checkUniqueTemplate(webSocketTemplate, webSocketHandlers.keySet());
            webSocketHandlers.put(
                    webSocketTemplate,
                    new TracedRequestHandler(handler, "Websocket: " + template, NopTagTranslator.INSTANCE));
        });
    }

    /**
     * Passed to TracedRequestHandler so that websocket spans carry no extra tags.
     */
    private enum NopTagTranslator implements TagTranslator<Object> {
        INSTANCE;

        @Override
        public <T> void translate(TagAdapter<T> _adapter, T _target, Object _data) {}
    }

    /**
     * Builds the handler for everything under the context path, from the inside out. Each wrap
     * adds an outer layer, so a request passes ConjureHandler, then websocket routing, readiness,
     * worker saturation, user agent concurrency, configurable user agent limits and the fallback
     * wrapper before it reaches servlets or the 404 handler. Conjure endpoints get the same checks
     * as per-endpoint wrappers.
     */
    private HttpHandler buildUserEndpointHandler() throws ServletException {
        // The supplier reads the refreshable on every call, so turning enforcement on or off in
        // runtime configuration applies without a rebuild; missing limits count as
        // LimitsConfiguration.EMPTY.
        Supplier<Boolean> enabledSupplier = runtimeConfiguration
                .map(RuntimeConfiguration::userAgentLimits)
                .map(item -> item.orElse(LimitsConfiguration.EMPTY))
                .map(LimitsConfiguration::enforceUserAgentConcurrency);

        // Concurrency limit per user agent, bounded by the server's maximum thread count.
        UserAgentConcurrencyLimiter userAgentConcurrencyLimiter =
                new UserAgentConcurrencyLimiter(installConfiguration.server().maxThreads(),
                        metricRegistry,
                        enabledSupplier::get);

        // Configurable user agent limits from the runtime configuration.
        ConfigurableUserAgentLimiter configurableUserAgentLimiter = new ConfigurableUserAgentLimiter(
                runtimeConfiguration.map(rc -> rc.userAgentLimits()
                        .map(LimitsConfiguration::clientConcurrency).orElseGet(ImmutableMap::of)));

        // Captured before the Jersey servlets are added below, so hasServlets reports only
        // servlets and filters registered by the user.
        boolean hasUndertow = !undertowServices.isEmpty();
        boolean hasWebSockets = !webSocketHandlers.isEmpty();
        boolean hasServlets = servletDeployment.isInitialized();

        // hasJersey is true once any resource was registered. hasJerseyEndpoints needs at least
        // one listed endpoint, so a config holding only filters or features leaves it false.
        boolean hasJersey = apiResources.isInitialized() || appResources.isInitialized();
        boolean hasJerseyEndpoints = false;
        if (apiResources.isInitialized()) {
            ResourceConfig config = apiResources.get();
            // Lazy resources are registered before the endpoints are listed, so their endpoints
            // count and get logged.
            lazyApiResources.forEach(config::register);
            List<EndpointDescription> endpoints =
                    JaxRsEndpoints.getEndpointDescriptions(config, JaxRsEndpoints.mergePaths(contextPath, "/api"));
            if (!endpoints.isEmpty()) {
                hasJerseyEndpoints = true;
            }
            finishSetup(config);
            config.register(NoCachingResponseFilter.class);
            // Every distinct resource class with endpoints is logged at warn level, so Jersey
            // resources are reported as deprecated.
            logDeprecatedJerseyResources("Enabling deprecated Jersey API resource", endpoints);
            log.info("Enabling API Endpoints", SafeArg.of("apiEndpoints", endpoints));
            // Mounting a Jersey config as a servlet creates the servlet deployment if nothing else
            // had done so, which is why the deployment check below comes after both Jersey blocks.
            addServlet(new ServletContainer(config), "/api/*");
        }

        if (appResources.isInitialized()) {
            ResourceConfig config = appResources.get();
            lazyAppResources.forEach(config::register);
            List<EndpointDescription> appEndpoints =
                    JaxRsEndpoints.getEndpointDescriptions(config, JaxRsEndpoints.mergePaths(contextPath, "/"));
            if (!appEndpoints.isEmpty()) {
                hasJerseyEndpoints = true;
            }
            finishSetup(config);
            logDeprecatedJerseyResources("Enabling deprecated Jersey application resource", appEndpoints);
            log.info("Enabling Application Endpoints", SafeArg.of("appEndpoints", appEndpoints));
            addServlet(new ServletContainer(config), "/*");
        }

        // With no servlet deployment, requests that no outer layer handles get a 404.
        HttpHandler baseHandler = ResponseCodeHandler.HANDLE_404;
        if (servletDeployment.isInitialized()) {
            log.info("Deploying servlets");

            // Added after all user filters and the Jersey servlets, for every dispatcher type.
            addFilter(MdcFilter.INSTANCE, "/*", EnumSet.allOf(DispatcherType.class));
            addFilter(new LeakedTraceFilter(), "/*", EnumSet.allOf(DispatcherType.class));

            // deploy() must come before start(), which returns the deployment's handler.
            deploymentManager = Servlets.newContainer().addDeployment(servletDeployment.get());
            deploymentManager.deploy();
            // Server options set DECODE_URL to false, so the URL is decoded here, as UTF-8, only
            // on the way to servlets. The redirect wrapper sends a request for exactly the context
            // path to the same path with a trailing slash.
            baseHandler = new URLDecodingHandler(
                    ContextPathRedirectHandler.wrap(deploymentManager.start(), contextPath), "UTF-8");
        }

        QosMetrics qosMetrics = QosMetrics.of(metricRegistry);
        // Innermost layer; each following assignment wraps the previous handler, so the last one
        // added runs first.
        HttpHandler userEndpointHandler = fallbackHandlerWrapper.wrap(baseHandler);

        userEndpointHandler = new ConfigurableUserAgentLimiterHandler(
                userEndpointHandler, configurableUserAgentLimiter, qosMetrics);

        userEndpointHandler = userAgentConcurrencyLimiter.wrap(userEndpointHandler);

        userEndpointHandler = new SaturatedWorkerPoolHandler(
                userEndpointHandler,
                qosMetrics,
                installConfiguration.server().maxThreads(),
                workerExecutor);

        // Make sure all endpoints stop responding when the server is not ready
        userEndpointHandler = new ReadinessCheckHandler(userEndpointHandler, isReadySupplier, qosMetrics);

        // Only built when websockets exist. Websocket templates are routed as GET; anything else
        // falls through to the chain above, so websocket upgrades skip the readiness and limit
        // handlers.
        if (!webSocketHandlers.isEmpty()) {
            RoutingHandler webSocketHandler = Handlers.routing(false);
            webSocketHandlers.forEach(webSocketHandler::get);
            webSocketHandler.setFallbackHandler(userEndpointHandler);
            userEndpointHandler = webSocketHandler;
        }

        // Only built when services exist. Requests that match no Conjure endpoint go to the
        // fallback chain; matched endpoints get the readiness, saturation, limiter, request log
        // tagging, metrics, compression, Location rewrite and deadline wrappers before work moves
        // off the IO thread.
        if (!undertowServices.isEmpty()) {
            userEndpointHandler = ConjureHandler.builder()
                    .runtime(undertowRuntime)
                    .fallback(userEndpointHandler)
                    .addWrapperBeforeBlocking(
                            ReadinessCheckHandler.buildEndpointWrapper(isReadySupplier, qosMetrics))
                    .addWrapperBeforeBlocking(SaturatedWorkerPoolHandler.buildEndpointWrapper(
                            qosMetrics, installConfiguration.server().maxThreads(), workerExecutor))
                    .addWrapperBeforeBlocking(ConfigurableUserAgentLimiterHandler.buildEndpointWrapper(
                            configurableUserAgentLimiter, metricRegistry))
                    .addWrapperBeforeBlocking(userAgentConcurrencyLimiter)
                    .addWrapperBeforeBlocking(DEPRECATED_ENDPOINT_WRAPPER)
                    .addWrapperBeforeBlocking(DEPRECATED_FOR_REMOVAL_ENDPOINT_WRAPPER)
                    .addWrapperBeforeBlocking(INCUBATING_ENDPOINT_WRAPPER)
                    .addWrapperBeforeBlocking(EndpointMetadataHandlerWrapper.INSTANCE)
                    .addWrapperBeforeBlocking(EndpointMetricsHandler.buildEndpointWrapper(undertowMetricsSink))
                    .addWrapperBeforeBlocking(NO_RESPONSE_COMPRESSION_WRAPPER)
                    .addWrapperBeforeBlocking(LocationRewriteHandler.buildEndpointWrapper())
                    .addWrapperBeforeBlocking(new DeadlineHandler(deadlinesEnforcementSupplier))

                    // Services are wrapped with allocation tracking
                    .addAllServices(wrapAfterBlocking(undertowServices))
                    .build();
        }

        // Recorded once per build, with the flags captured before Jersey and servlet setup changed
        // the deployment.
        reportStartupEndpointTypes(hasUndertow, hasWebSockets, hasJersey, hasJerseyEndpoints, hasServlets);
        return userEndpointHandler;
    }

    /**
     * Each step wraps the previous one, so ConjureExceptions builds the error response innermost,
     * and request logging, exception metrics, the JAX-RS adapter and endpoint metadata are added
     * layer by layer outward.
     */
    private ExceptionHandler createExceptionHandler() {
        ExceptionHandler exceptionHandler = ConjureExceptions.INSTANCE;
        exceptionHandler = new ErrorNameRequestLoggingExceptionHandler(exceptionHandler);
        exceptionHandler = EndpointExceptionMetricsHandler.of(exceptionHandler, metricRegistry);
        exceptionHandler = JaxrsAdapterExceptionHandler.of(exceptionHandler);
        exceptionHandler = EndpointMetadataHandlerWrapper.wrap(exceptionHandler);
        return exceptionHandler;
    }

    /**
     * The three limiters are created once and shared by all requests, while the limits
     * configuration is read again for each token. Toggles therefore apply on refresh, and each
     * enabled check runs on its own, so one token can be checked by all three.
     */
    private JsonWebTokenHandler buildJsonWebTokenHandler() {
        LimitsConfiguration defaultLimits = LimitsConfiguration.builder().build();
        Refreshable<LimitsConfiguration> limitsConfigurationRefreshable = runtimeConfiguration
                .map(value -> value.userAgentLimits().orElse(defaultLimits));

        // One limiter per token attribute, each enabled separately by the limits configuration.
        BearerTokenConcurrencyLimiter userIdConcurrencyLimiter = new BearerTokenConcurrencyLimiter(
                installConfiguration.server().maxThreads(), metricRegistry,
                BearerTokenConcurrencyLimiter.LimiterType.USERID);
        BearerTokenConcurrencyLimiter serviceUserIdConcurrencyLimiter = new BearerTokenConcurrencyLimiter(
                installConfiguration.server().maxThreads(), metricRegistry,
                BearerTokenConcurrencyLimiter.LimiterType.SERVICE_USERID);
        BearerTokenConcurrencyLimiter orgIdConcurrencyLimiter = new BearerTokenConcurrencyLimiter(
                installConfiguration.server().maxThreads(), metricRegistry,
                BearerTokenConcurrencyLimiter.LimiterType.ORGID);
        // Checks run in the order user id, service user id, org id.
        return (exchange, token) -> {
            if (limitsConfigurationRefreshable.get().enforceUserConcurrency()) {
                userIdConcurrencyLimiter.checkLimits(exchange, token);
            }
            if (limitsConfigurationRefreshable.get().enforceServiceUserConcurrency()) {
                serviceUserIdConcurrencyLimiter.checkLimits(exchange, token);
            }
            if (limitsConfigurationRefreshable.get().enforceOrgConcurrency()) {
                orgIdConcurrencyLimiter.checkLimits(exchange, token);
            }
        };
    }

    /**
     * Logs one warning per distinct resource class, not per endpoint; an empty list logs nothing.
     */
    private static void logDeprecatedJerseyResources(
            @Safe @CompileTimeConstant String message, List<EndpointDescription> endpoints) {
        endpoints.stream().map(EndpointDescription::resourceClass).distinct().forEach(resourceClass -> {
            log.warn(message, SafeArg.of("resourceClass", resourceClass));
        });
    }

    /**
     * Called for both configs after their resources and lazy resources are registered, so every
     * Jersey config gets the same security filter, token logging, Jackson mapper, Conjure feature,
     * request size limit, request log annotation handling and metrics.
     */
    private void finishSetup(ResourceConfig config) {
        config.register(WebSecurityFilter.class);
        config.register(BearerTokenLoggingFeature.class);

        // Use the Witchcraft object mapper.
        boolean enableScala = installConfiguration.remoting().enableScala();
        config.register(JacksonFeature.withoutExceptionMappers());
        // The mapper is built from the remoting setting, with Scala support only when enableScala
        // is true.
        config.register(new ObjectMapperProvider(WitchcraftObjectMappers.createDefaultJsonMapper(enableScala)));

        config.register(ConjureJerseyFeature.builder()
                .exceptionListener(JerseyInternalErrors.of(metricRegistry))
                .build());

        // Same maxRequestSizeBytes as the Conjure encodings, so both stacks enforce one limit.
        config.register(new RequestLimitingInterceptor(maxRequestSizeBytes, metricRegistry));

        config.register(RequestLoggingAnnotationFilter.class);
        config.register(new MetricsFilter(jerseyMetricsSink));
    }

    /**
     * Returns an immutable list of the same length and order as the input, with each service
     * wrapped for allocation tracking.
     */
    private List<UndertowService> wrapAfterBlocking(List<UndertowService> services) {
        return services.stream().map(this::wrapAfterBlocking).collect(ImmutableList.toImmutableList());
    }

    private UndertowService wrapAfterBlocking(UndertowService service) {
        return AllocationTrackingUndertowService.of(service, metricRegistry);
    }

    /**
     * Synchronized and one-shot: a second call fails the precondition. If stop() already shut the
     * worker down, nothing is built and the field stays null, so requests keep getting the
     * not-ready response. If the build throws, the field also stays null.
     */
    synchronized void initializationComplete() throws ServletException {
        Preconditions.checkState(userEndpointsHandler == null, "Initialization has already completed");

        // The worker is shut down if the server stopped before initialization completed.
        if (!worker.isShutdown()) {
            userEndpointsHandler = buildUserEndpointHandler();
        }
    }

    /**
     * Stands in for the user chain from start() onward. It reads the volatile field once per
     * request and uses the not-ready handler until initializationComplete() has published a chain.
     */
    private HttpHandler buildUninitializedUserEndpointHandler() {
        HttpHandler notReadyHandler = new NotReadyHandler(QosMetrics.of(metricRegistry));
        return exchange -> {
            HttpHandler next = userEndpointsHandler;
            if (next == null) {
                next = notReadyHandler;
            }
            next.handleRequest(exchange);
        };
    }

    /**
     * With contextPath "/foo" this registers "/foo/status" and "/foo/debug"; with "/" it registers
     * "/status" and "/debug". Both shared secrets are read from runtime configuration each time
     * they are needed, so refreshed values apply.
     */
    @CanIgnoreReturnValue
    private PathHandler registerManagementHandlers(PathHandler pathHandler, HttpHandler fallback) {
        String debugPath = "/".equals(contextPath) ? DEBUG_PATH : contextPath + DEBUG_PATH;
        String statusPath = "/".equals(contextPath) ? STATUS_PATH : contextPath + STATUS_PATH;
        return pathHandler
                .addPrefixPath(statusPath, SlsStatusHandler.builder()
                        .healthCheckRegistry(healthCheckRegistry)
                        .readinessCheckRegistry(readinessCheckRegistry)
                        .healthCheckSharedSecret(
                                () -> runtimeConfiguration.get().healthChecks().sharedSecret())
                        .build())
                .addPrefixPath(debugPath, SlsDebugHandler.builder()
                        .debugSharedSecretSupplier(
                                () -> runtimeConfiguration.get().diagnostics().debugSharedSecret())
                        .diagnosticRegistry(diagnosticRegistry)
                        .fallback(fallback)
                        .undertowRuntime(undertowRuntime)
                        .build());
    }

    /**
     * The size limit sits inside the instrumentation, so the instrumented encoding calls the
     * limiting one, which calls the original.
     */
    private Encoding wrap(Encoding input) {
        Encoding requestLimited = limitRequestSize(input, maxRequestSizeBytes);
        Encoding instrumented = instrumentEncoding(requestLimited);
        return instrumented;
    }

    private Encoding limitRequestSize(Encoding delegate, long maxRequestSize) {
        return new RequestLimitingEncoding(delegate, maxRequestSize, metricRegistry);
    }

    private Encoding instrumentEncoding(Encoding delegate) {
        return InstrumentedEncoding.of(delegate, metricRegistry);
    }

    /**
     * Reports a gauge with constant value 1 whose tags carry "true" or "false" for each endpoint
     * kind and for virtual threads.
     */
    private void reportStartupEndpointTypes(
            boolean hasUndertow,
            boolean hasWebSockets,
            boolean hasJersey,
            boolean hasJerseyEndpoints,
            boolean hasServlets) {
        ServerStartupMetrics.of(metricRegistry)
                .endpoints()
                .undertow(Boolean.toString(hasUndertow))
                .websocket(Boolean.toString(hasWebSockets))
                .jersey(Boolean.toString(hasJersey))
                .jerseyEndpoints(Boolean.toString(hasJerseyEndpoints))
                .servlet(Boolean.toString(hasServlets))
                .virtualThreads(Boolean.toString(virtualThreadsEnabled))
                .build(() -> 1);
    }

    /**
     * Returns empty for endpoints that are not deprecated, so they stay unwrapped; deprecated ones
     * mark the request log before delegating.
     */
    private static final EndpointHandlerWrapper DEPRECATED_ENDPOINT_WRAPPER = endpoint -> endpoint.deprecated()
            .map(_reason -> exchange -> {
                RequestLoggingAttachments.setDeprecated(exchange);
                endpoint.handler().handleRequest(exchange);
            });

    // Adds a request log parameter for endpoints that are deprecated and also tagged 'deprecated-for-removal'.
    private static final EndpointHandlerWrapper DEPRECATED_FOR_REMOVAL_ENDPOINT_WRAPPER = endpoint -> {
        if (endpoint.deprecated().isPresent()
                && endpoint.tags().contains("deprecated-for-removal")) {
            HttpHandler handler = endpoint.handler();
            return Optional.of(exchange -> {
                RequestLoggingAttachments.addParam(
                        exchange,
                        SafeArg.of("_deprecatedForRemoval", true));
                handler.handleRequest(exchange);
            });
        }
        return Optional.empty();
    };

    /**
     * Only endpoints tagged "incubating" are wrapped; they mark the request log as incubating
     * before delegating.
     */
    private static final EndpointHandlerWrapper INCUBATING_ENDPOINT_WRAPPER = endpoint -> {
        if (endpoint.tags().contains("incubating")) {
            HttpHandler handler = endpoint.handler();
            return Optional.of(exchange -> {
                RequestLoggingAttachments.setIncubating(exchange);
                handler.handleRequest(exchange);
            });
        }
        return Optional.empty();
    };

    /**
     * For tagged endpoints the response Content-Encoding is set to "identity" before the endpoint
     * runs.
     */
    private static final EndpointHandlerWrapper NO_RESPONSE_COMPRESSION_WRAPPER = endpoint -> {
        if (endpoint.tags().contains(NO_RESPONSE_COMPRESSION_TAG)) {
            HttpHandler handler = endpoint.handler();
            return Optional.of(exchange -> {
                exchange.getResponseHeaders().put(Headers.CONTENT_ENCODING, "identity");
                handler.handleRequest(exchange);
            });
        }
        return Optional.empty();
    };

    /**
     * Redirects a request whose path is exactly the context path to the same path with a trailing
     * slash, keeping the query string; for "/foo", "/foo" is redirected and "/foo/bar" passes
     * through.
     */
    private static final class ContextPathRedirectHandler implements HttpHandler {
        private final HttpHandler next;
        private final HttpHandler redirectHandler;
        private final String contextPath;

        /**
         * "/" needs no redirect and returns next as is; an empty path or one ending in "/" is
         * rejected, since the redirect target appends "/".
         */
        static HttpHandler wrap(HttpHandler next, String contextPath) {
            if ("/".equals(contextPath)) {
                return next;
            }
            if (contextPath.isEmpty()) {
                throw new SafeIllegalArgumentException(
                        "Empty context path is not allowed, the value should be '/'");
            }
            if (contextPath.endsWith("/")) {
                throw new SafeIllegalArgumentException(
                        "Context path is malformed", SafeArg.of("contextPath", contextPath));
            }
            return new ContextPathRedirectHandler(next, contextPath);
        }

        private ContextPathRedirectHandler(HttpHandler next, String contextPath) {
            this.next = next;
            this.redirectHandler = Handlers.redirect(contextPath + "/%q");
            this.contextPath = contextPath;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            if (this.contextPath.equals(exchange.getRequestPath())) {
                redirectHandler.handleRequest(exchange);
            } else {
                next.handleRequest(exchange);
            }
        }
    }

    /**
     * Builds the shared outer chain from the inside out, so BytesReadHandler, added last, sees the
     * request first, and the input handler is reached last. Only the service chain gets a graceful
     * shutdown handler; the management chain passes an empty consumer.
     */
    private HttpHandler addDefaultHandlerChain(
            HttpHandler input,
            Optional<Consumer<GracefulShutdownHandler>> gracefulShutdownHandlerConsumer) {
        HttpHandler handler = input;
        // A keep-alive header handler is added only when an idle connection timeout is configured;
        // otherwise the identity wrapper leaves the handler unchanged.
        handler = installConfiguration.server().idleConnectionTimeout()
                .map(timeout -> (HandlerWrapper) nextHandler -> new KeepAliveHeaderHandler(nextHandler, timeout))
                .orElse(next -> next)
                .wrap(handler);

        // Both decompression and compression are given maxThreads.
        handler = installConfiguration.server().inflateGzipRequests()
                ? RequestDecompression.wrap(handler, installConfiguration.server().maxThreads())
                : handler;

        // compress responses
        handler = installConfiguration.server().gzip()
                ? UndertowResponseCompression.wrap(handler, installConfiguration.server().maxThreads())
                : handler;

        // Both blocking timeouts are fixed at one minute and are not read from configuration.
        handler = WitchcraftBlockingReadTimeoutHandler.builder()
                .nextHandler(handler)
                .readTimeout(Duration.ofMinutes(1))
                .taggedMetricRegistry(metricRegistry)
                .build();

        handler = WitchcraftBlockingWriteTimeoutHandler.builder()
                .nextHandler(handler)
                .writeTimeout(Duration.ofMinutes(1))
                .taggedMetricRegistry(metricRegistry)
                .build();

        // marks cookies as secure on secure connections
        handler = new SecureCookieHandler(handler);

        // Handle SameSite=None cookies for user agents that are incompatible with it
        HttpHandler terminalHandler = new SameSiteNoneIncompatibleHandler(handler);
        // The graceful shutdown handler sits inside the TRACE check and the logging, metrics and
        // validation layers, so only requests that reach the terminal handler count toward
        // draining in stop().
        if (gracefulShutdownHandlerConsumer.isPresent()) {
            GracefulShutdownHandler gracefulShutdownHandler = Handlers.gracefulShutdown(terminalHandler);
            gracefulShutdownHandlerConsumer.get().accept(gracefulShutdownHandler);
            terminalHandler = gracefulShutdownHandler;
        }

        // disallow TRACE requests
        handler = Handlers.predicate(value -> value.getRequestMethod().equals(Methods.TRACE),
                ResponseCodeHandler.HANDLE_405, terminalHandler);

        handler = new AsteriskFormOptionsHandler(handler);

        // Validate that url does not contain unescaped multi-byte character
        handler = new UrlUnescapedCharacterValidationHandler(handler, metricRegistry);

        handler = requestLoggingHandler(handler);
        handler = new ConnectionDiagnosticsHandler(handler, metricRegistry);
        handler = new ServerTimingHandler(handler);
        handler = new MetricsHandler(handler, metricRegistry);

        // Added only when strategies were supplied.
        if (!nodeSelectionStrategies.isEmpty()) {
            handler = new ServerSideNodeSelectionStrategyHandler(handler, nodeSelectionStrategies);
        }

        // adds a Server HTTP header to all responses
        handler = new ServerHeaderHandler(handler, installConfiguration.productName(),
                installConfiguration.productVersion());

        // Note that we count bytes before request decompression
        handler = new BytesReadHandler(handler);
        return handler;
    }

    /**
     * Builds both chains fully before any listener opens, and starts the management listener
     * first. started is set before the listeners start, so if a start fails, stop() still attempts
     * undertow.stop(). Runtime failures are rethrown wrapped with a fixed message.
     */
    public synchronized void start() {
        try {
            int servicePort = installConfiguration.port();
            int managementPort = installConfiguration.managementPort().orElse(servicePort);
            Optional<SimpleUndertow.UndertowListenerArgs> managementListener;
            // A separate management listener is made only when the ports differ; it has its own
            // default chain and answers 404 outside the status and debug paths.
            if (managementPort != servicePort) {
                managementListener = Optional.of(ImmutableUndertowListenerArgs.builder()
                        .handler(addDefaultHandlerChain(
                                registerManagementHandlers(Handlers.path(), ResponseCodeHandler.HANDLE_404),
                                Optional.empty()))
                        .port(managementPort)
                        .build());
            } else {
                managementListener = Optional.empty();
            }

            HttpHandler userEndpointHandler = buildUninitializedUserEndpointHandler();

            PathHandler serviceHandler = Handlers.path();
            // When sharing the service port, debug falls back to the user handler rather than a
            // 404.
            if (managementListener.isEmpty()) {
                registerManagementHandlers(serviceHandler, userEndpointHandler);
            }

            // The status and debug prefixes include the context path and are more specific, so
            // they take precedence over this prefix.
            serviceHandler.addPrefixPath(contextPath, userEndpointHandler);
            HttpHandler rootHandler = addDefaultHandlerChain(serviceHandler, Optional.of(
                    shutdownHandler -> gracefulShutdownHandler = shutdownHandler));

            started = true;

            // Start the listeners only after all handlers have been created, the management listener first.
            managementListener.ifPresent(mgmt -> undertow.start(ServerListeners.MANAGEMENT, mgmt));
            undertow.start(ServerListeners.SERVICE, ImmutableUndertowListenerArgs.builder()
                    .handler(rootHandler)
                    .port(servicePort)
                    .build());

            WorkerMetrics.register(
                    metricRegistry, undertow, installConfiguration.server(), workerExecutor,
                    workerInstrumentationScheduler);
        } catch (RuntimeException e) {
            throw new SafeRuntimeException("Failed to start UndertowServer", e);
        }
    }

    private HttpHandler requestLoggingHandler(HttpHandler next) {
        return new RequestLogHandler(
                next, runtimeConfiguration.map(RuntimeConfiguration::logging).map(LoggingConfiguration::request)
                        .toOpenSource());
    }

    /**
     * Fails before start(); orElseThrow fails if the service listener reports no port.
     */
    public synchronized int port() {
        if (!started) {
            throw new SafeIllegalStateException("The server has not been started");
        }
        return undertow.port(ServerListeners.SERVICE).orElseThrow();
    }

    public synchronized int managementPort() {
        if (!started) {
            throw new SafeIllegalStateException("The server has not been started");
        }
        // Falls back to the service port when no separate management listener exists.
        return undertow.port(ServerListeners.MANAGEMENT).orElseGet(this::port);
    }

    /**
     * Only the started check holds the lock; the wait happens outside it, so stop(), which is
     * synchronized, can run and release the latch.
     */
    public void join() throws InterruptedException {
        synchronized (this) {
            Preconditions.checkState(started, "The server has not been started");
        }
        shutdownLatch.await();
    }

    /**
     * Steps run in order: drain in-flight requests up to shutdownTimeout, tear down servlets and
     * listeners, shut down the XNIO worker, then give the executor one second. Each step logs its
     * own failure so later steps still run, and the finally block releases join() even if one
     * throws.
     */
    public synchronized void stop() {
        try {
            if (gracefulShutdownHandler != null) {
                try {
                    gracefulShutdownHandler.shutdown();
                    gracefulShutdownHandler.awaitShutdown(
                            installConfiguration.server().shutdownTimeout().toMilliseconds());
                } catch (RuntimeException e) {
                    log.warn("Exception waiting for graceful request completion.", e);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before continuing the shutdown.
                    Thread.currentThread().interrupt();
                    log.warn("Interrupted waiting for ongoing requests to terminate.", e);
                }
            }

            if (started) {
                try {
                    stopAndUndeployDeploymentManager();
                    undertow.stop();
                } catch (RuntimeException e) {
                    log.warn("Failed to stop Undertow server", e);
                }
            }
            try {
                worker.shutdown();
            } catch (RuntimeException e) {
                log.warn("Failed to shutdown the xnio worker", e);
            }
            MoreExecutors.shutdownAndAwaitTermination(workerExecutor, Duration.ofSeconds(1));
        } finally {
            shutdownLatch.countDown();
        }
    }

    /**
     * Each step checks the manager's state first, so a stop that fails leaves the state STARTED
     * and skips undeploy, and removal happens only after state reaches UNDEPLOYED. The deployment
     * and container are captured before any of these steps.
     */
    private void stopAndUndeployDeploymentManager() {
        if (deploymentManager == null) {
            return;
        }
        Deployment deployment = deploymentManager.getDeployment();
        io.undertow.servlet.api.ServletContainer servletContainer =
                deployment != null ? deployment.getServletContainer() : null;

        if (deploymentManager.getState() == DeploymentManager.State.STARTED) {
            try {
                deploymentManager.stop();
            } catch (RuntimeException | ServletException e) {
                log.error("Failed to stop deployment", e);
            }
        }
        if (deploymentManager.getState() == DeploymentManager.State.DEPLOYED) {
            try {
                deploymentManager.undeploy();
            } catch (RuntimeException e) {
                log.error("Error encountered undeploying", e);
            }
        }
        if (servletContainer != null && deploymentManager.getState() == DeploymentManager.State.UNDEPLOYED) {
            DeploymentInfo deploymentInfo = deployment.getDeploymentInfo();
            try {
                servletContainer.removeDeployment(deploymentInfo);
            } catch (RuntimeException e) {
                log.error("Failed to remove deployment", e);
            }
        }
    }

    /**
     * Builds the worker, then the SimpleUndertow, whose SSL context creation can throw before the
     * server object exists.
     */
    public static UndertowServer create(
            InstallConfiguration install,
            ActiveCountingExecutorService workerExecutor,
            Executor handshakeExecutor,
            ScheduledExecutorService workerInstrumentationScheduler,
            Refreshable<? extends RuntimeConfiguration> runtime,
            TaggedMetricRegistry metricRegistry,
            HealthCheckRegistry healthCheckRegistry,
            ReadinessCheckRegistry readinessCheckRegistry,
            DiagnosticRegistry diagnosticRegistry,
            EndpointMetricsSink jerseyMetricsSink,
            EndpointMetricsSink undertowMetricsSink,
            List<RecommendedNodeSelectionStrategy> nodeSelectionStrategies,
            long maxRequestSizeBytes,
            BooleanSupplier isReadySupplier,
            boolean virtualThreadsEnabled,
            DeadlineHandler.DeadlinesEnforcementSupplier deadlinesEnforcementSupplier) {
        XnioWorker worker = createXnioWorker(install, workerExecutor);
        SimpleUndertow simpleUndertow =
                builderWithDefaultConfiguration(install, metricRegistry, worker, handshakeExecutor);
        return new UndertowServer(
                install,
                metricRegistry,
                healthCheckRegistry,
                readinessCheckRegistry,
                diagnosticRegistry,
                jerseyMetricsSink,
                undertowMetricsSink,
                nodeSelectionStrategies,
                workerExecutor,
                workerInstrumentationScheduler,
                worker,
                simpleUndertow,
                runtime,
                maxRequestSizeBytes,
                isReadySupplier,
                virtualThreadsEnabled,
                deadlinesEnforcementSupplier);
    }

    /**
     * Work that leaves the IO threads runs on the given executor; IO thread count comes from
     * server configuration and the threads are daemons.
     */
    static XnioWorker createXnioWorker(InstallConfiguration install, ExecutorService executor) {
        return Xnio.getInstance(Witchcraft.class.getClassLoader())
                .createWorkerBuilder()
                .setExternalExecutorService(executor)
                .setWorkerName("witchcraft-worker")
                .setWorkerIoThreads(install.server().ioThreads())
                .setDaemon(true)
                .build();
    }

    static SimpleUndertow builderWithDefaultConfiguration(
            InstallConfiguration install,
            TaggedMetricRegistry metrics,
            XnioWorker worker,
            Executor handshakeExecutor) {
        ServerConfiguration serverConfiguration = install.server();
        boolean useHttp2 = serverConfiguration.http2();
        // HTTP/2 follows configuration. URL decoding is off here and done by URLDecodingHandler
        // for servlets only.
        OptionMap serverOptions = OptionMap.builder()
                .set(UndertowOptions.ENABLE_HTTP2, useHttp2)
                .set(UndertowOptions.RECORD_REQUEST_START_TIME, true)
                .set(UndertowOptions.ALWAYS_SET_KEEP_ALIVE, false)
                .set(UndertowOptions.ALLOW_EQUALS_IN_COOKIE_VALUE, true)
                .set(UndertowOptions.DECODE_URL, false)
                .set(UndertowOptions.DECODE_SLASH, true)
                .set(UndertowOptions.ALLOW_UNESCAPED_CHARACTERS_IN_URL, true)
                .set(UndertowOptions.ENABLE_STATISTICS, true)

                // set a timeout on idle connections, after which no further traffic is expected. The default is 1
                // minute.
                .set(
                        UndertowOptions.NO_REQUEST_TIMEOUT,
                        Ints.saturatedCast(serverConfiguration
                                .idleConnectionTimeout()
                                .orElse(DEFAULT_NO_REQUEST_TIMEOUT)
                                .toMilliseconds()))
                .getMap();

        // High and low water are both maxConnections. Client certificates are REQUESTED, never
        // required, and only when a client auth truststore exists.
        OptionMap.Builder socketOptionsBuilder = OptionMap.builder()
                .set(Options.WORKER_IO_THREADS, worker.getIoThreadCount())
                .set(Options.TCP_NODELAY, true)
                .set(Options.REUSE_ADDRESSES, true)
                .set(Options.BALANCING_TOKENS, 1)
                .set(Options.BALANCING_CONNECTIONS, 2)
                .set(Options.BACKLOG, 1000)
                .set(Options.CLOSE_ABORT, serverConfiguration.abortConnectionsOnClose())
                .set(Options.CONNECTION_HIGH_WATER, serverConfiguration.maxConnections())
                .set(Options.CONNECTION_LOW_WATER, serverConfiguration.maxConnections())
                .set(
                        Options.SSL_ENABLED_CIPHER_SUITES,
                        Sequence.of(WitchcraftTransportLayerSecurity.includedCipherSuites()))
                .set(UndertowOptions.SSL_USER_CIPHER_SUITES_ORDER, true)
                .set(Options.SSL_ENABLED_PROTOCOLS, Sequence.of(WitchcraftTransportLayerSecurity.ENABLED_PROTOCOLS))
                .set(
                        Options.SSL_CLIENT_AUTH_MODE,
                        install.clientAuthTruststore().isPresent()
                                ? SslClientAuthMode.REQUESTED
                                : SslClientAuthMode.NOT_REQUESTED);
        // IP traffic class is set only when configured.
        serverConfiguration
                .trafficClass()
                .ifPresent(trafficClass -> socketOptionsBuilder.set(Options.IP_TRAFFIC_CLASS, trafficClass));
        OptionMap socketOptions = socketOptionsBuilder.getMap();
        // Buffers of 16364 bytes, with 1024 in the global pool and 6 per thread.
        ByteBufferPool bufferPool = new DefaultByteBufferPool(
                USE_DIRECT_BUFFERS,
                CACHED_BUFFER_SIZE - SPACE_FOR_PROTOCOL_HEADERS,
                GLOBAL_BUFFER_POOL_SIZE,
                THREAD_LOCAL_POOL_SIZE_FOR_REQUEST_BUFFERING_HANDLER_WRAPPER);
        return new SimpleUndertow(SimpleUndertow.UndertowServerArgs.builder()
                .bindToLocalhost(install.bindToLocalhost())
                .buffers(bufferPool)
                .serverOptions(serverOptions)
                .socketOptions(socketOptions)
                .maxConnectionsPerSource(serverConfiguration.maxConnectionsPerSource())
                .delegatedTaskExecutor(handshakeExecutor)
                .sslContext(createSslContext(install, metrics))
                .worker(worker)
                .metrics(metrics)
                .build());
    }

    /**
     * The session cache size is the larger of 20480 and maxConnections, so maxConnections 50000
     * gives 50000; both client and server sessions time out after 28800 seconds. With no
     * truststore an empty trust manager is used. The context is instrumented under the name
     * "server".
     */
    private static SSLContext createSslContext(InstallConfiguration install, TaggedMetricRegistry metrics) {
        KeyManagerFactory keyManagerFactory = install.keystore().keyManagerFactory();
        int sessionCacheSize = Math.max(TLS_SESSION_CACHE_DEFAULT_SIZE, install.server().maxConnections());
        OptionMap.Builder options = OptionMap.builder()
                .set(Options.SSL_CLIENT_SESSION_CACHE_SIZE, sessionCacheSize)
                .set(Options.SSL_SERVER_SESSION_CACHE_SIZE, sessionCacheSize)
                .set(Options.SSL_CLIENT_SESSION_TIMEOUT, TLS_SESSION_CACHE_TIMEOUT_SECONDS)
                .set(Options.SSL_SERVER_SESSION_TIMEOUT, TLS_SESSION_CACHE_TIMEOUT_SECONDS)
                .set(Options.SSL_PROTOCOL, "TLS");
        try {
            return MetricRegistries.instrument(
                    metrics,
                    JsseSslUtils.createSSLContext(
                            keyManagerFactory.getKeyManagers(),
                            install.clientAuthTruststore()
                                    .map(ClientTrustStoreConfiguration::createTrustManager)
                                    .orElseGet(ClientTrustStoreConfiguration::getEmptyTrustManager),
                            null,
                            options.getMap()),
                    "server");
        } catch (GeneralSecurityException e) {
            // Security failures surface as an argument error from create().
            throw new SafeIllegalArgumentException("Failed to create SSLContext", e);
        }
    }

    /**
     * Called by each OptionalComponent, so the API and app configs are separate instances, each
     * with auto discovery and WADL turned off.
     */
    private static ResourceConfig resourceConfig() {
        return new ResourceConfig()

                // Disable Jersey auto discovery.
                .property("jersey.config.disableAutoDiscovery", true)

                // Disable WADL.
                .property("jersey.config.server.wadl.disableWadl", true);
    }
}
