/*
 * Instruments Jersey endpoints with per-endpoint metrics. At configuration time, each resource
 * method gets a sink keyed by the service's simple name, the Java method name and a lifecycle
 * stage read from its Incubating and Deprecated annotations. A request filter holding that sink is
 * then registered at USER priority. At request time the filter adds a completion listener to the
 * Undertow exchange, so metrics are recorded when the exchange finishes. Methods whose class or
 * method cannot be resolved, and Jersey's own classes, get no filter.
 */
package com.palantir.witchcraft.jersey.filters;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.lib.internal.Incubating;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.witchcraft.metrics.EndpointMetricsSink;
import com.palantir.witchcraft.metrics.EndpointMetricsSink.EndpointSink;
import com.palantir.witchcraft.metrics.EndpointMetricsSink.EndpointSinkArgs;
import com.palantir.witchcraft.metrics.EndpointMetricsSink.LifecycleStage;
import com.palantir.witchcraft.metrics.undertow.EndpointMetricsHandler;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpServerExchange;
import io.undertow.servlet.handlers.ServletRequestContext;

import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.glassfish.jersey.server.model.AnnotatedMethod;
import org.glassfish.jersey.server.model.internal.ModelHelper;

public final class MetricsFilter implements DynamicFeature {
    private static final SafeLogger log = SafeLoggerFactory.get(MetricsFilter.class);

    private final EndpointMetricsSink metrics;

    /**
     * Builds a metrics filter.
     *
     * @param metrics tracks metrics by service / endpoint
     * @deprecated This version tracks metrics by service and endpoint names, and the service map argument is no longer
     * needed. Callers can switch to using {@link #MetricsFilter(EndpointMetricsSink)} without impact.
     */
    @Deprecated
    @SuppressWarnings("UnusedVariable")
    public MetricsFilter(EndpointMetricsSink metrics, Map<Class<?>, String> _serviceNames) {
        this(metrics);
    }

    /**
     * Builds a metrics filter.
     *
     * @param metrics tracks metrics by service / endpoint
     */
    public MetricsFilter(EndpointMetricsSink metrics) {
        this.metrics = Preconditions.checkNotNull(metrics, "EndpointMetricsSink is required");
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        // An empty result means this resource method is left uninstrumented.
        metrics(resourceInfo, metrics).ifPresent(endpointSink -> context.register(new MetricsEndpointFilter(endpointSink), Priorities.USER));
    }

    private static Optional<EndpointSink> metrics(ResourceInfo resourceInfo, EndpointMetricsSink metrics) {
        Class<?> clazz = resourceInfo.getResourceClass();
        Method endpoint = resourceInfo.getResourceMethod();
        // Without both the class and the method there is nothing to name the metric by, so this is
        // logged at info and skipped.
        if (clazz == null || endpoint == null) {
            log.info("Unable to find resource for endpoint", SafeArg.of("resourceInfo", Objects.toString(resourceInfo)));
            return Optional.empty();
        }

        // Exclusion is by package-name prefix, so any class under org.glassfish.jersey is skipped.
        if (clazz.getName().startsWith("org.glassfish.jersey.")) {
            // Jersey internals
            if (log.isDebugEnabled()) {
                log.debug("Excluding Jersey internals from instrumentation", SafeArg.of("serviceClass", clazz.getName()));
            }
            return Optional.empty();
        }

        // The service name comes from the class or interface that ModelHelper finds carrying the
        // resource annotations, not necessarily the runtime resource class.
        Class<?> serviceClass = getServiceClass(clazz);
        // Wrapping in AnnotatedMethod lets the Incubating and Deprecated checks see annotations
        // declared on the overridden or interface method.
        AnnotatedMethod annotatedMethod = new AnnotatedMethod(endpoint);
        return Optional.of(metrics.endpoint(EndpointSinkArgs.builder()
                .service(serviceClass.getSimpleName())
                .endpoint(endpoint.getName())
                .lifecycleStage(getLifecycleStage(serviceClass, annotatedMethod))
                .build()));
    }

    /**
     * Uses the same resolution as the metric's service name, so tests can check the name endpoints
     * are reported under.
     */
    @VisibleForTesting
    static String getServiceName(Class<?> resourceClass) {
        return getServiceClass(resourceClass).getSimpleName();
    }

    private static Class<?> getServiceClass(Class<?> resourceClass) {
        return ModelHelper.getAnnotatedResourceClass(resourceClass);
    }

    /**
     * Incubating wins over any deprecation. A Deprecated method gives DEPRECATED_FOR_REMOVAL if it
     * or the class is forRemoval, and DEPRECATED otherwise. A Deprecated class alone follows the
     * class's forRemoval flag, and no annotation gives STABLE. Example: a method marked Deprecated
     * in a class marked Deprecated(forRemoval = true) yields DEPRECATED_FOR_REMOVAL.
     */
    private static LifecycleStage getLifecycleStage(Class<?> serviceClass, AnnotatedMethod annotatedMethod) {
        if (annotatedMethod.isAnnotationPresent(Incubating.class)) {
            return LifecycleStage.INCUBATING;
        }

        @SuppressWarnings("deprecation")
        Deprecated methodAnnotation = annotatedMethod.getAnnotation(Deprecated.class);

        @SuppressWarnings("deprecation")
        Deprecated serviceClassAnnotation = serviceClass.getAnnotation(Deprecated.class);

        if (methodAnnotation != null) {
            // explicitly tagged endpoint
            if (methodAnnotation.forRemoval()) {
                return LifecycleStage.DEPRECATED_FOR_REMOVAL;
            }
            if (serviceClassAnnotation != null && serviceClassAnnotation.forRemoval()) {
                return LifecycleStage.DEPRECATED_FOR_REMOVAL;
            }
            return LifecycleStage.DEPRECATED;
        }
        if (serviceClassAnnotation != null) {
            return serviceClassAnnotation.forRemoval()
                    ? LifecycleStage.DEPRECATED_FOR_REMOVAL
                    : LifecycleStage.DEPRECATED;
        }

        return LifecycleStage.STABLE;
    }

    /**
     * One instance is created per resource method, and it reuses a single completion listener
     * built from that method's sink.
     */
    static final class MetricsEndpointFilter implements ContainerRequestFilter {
        private final ExchangeCompletionListener exchangeCompletionListener;

        private MetricsEndpointFilter(EndpointSink endpointSink) {
            this.exchangeCompletionListener = EndpointMetricsHandler.buildExchangeCompletionListener(endpointSink);
        }

        @Override
        public void filter(ContainerRequestContext context) {
            HttpServerExchange exchange = getExchange();
            // For an exchange that is already complete the listener is not added, so this request
            // is only logged at debug and adds nothing to the metrics.
            if (!exchange.isComplete()) {
                exchange.addExchangeCompleteListener(exchangeCompletionListener);
            } else {
                log.debug("Request has already completed");
            }
        }

        private static HttpServerExchange getExchange() {
            // Requires an active Undertow servlet request on this thread; otherwise this throws.
            ServletRequestContext requestContext =
                    Preconditions.checkNotNull(ServletRequestContext.current(), "There is no active request");
            return requestContext.getExchange();
        }
    }
}
