/*
 * Wraps an Undertow service so that endpoints carrying the opt-in tag measure how many bytes the
 * handling thread allocates during each request. The public factory asks JvmDiagnostics for a
 * per-thread allocation accessor and returns the delegate untouched when none exists. Otherwise
 * endpoints() passes every delegate endpoint through wrap. Tagged endpoints get their handler
 * replaced by AllocationTrackingEndpointHandler, fed a histogram that EndpointMetrics resolves
 * from the registry using the endpoint's service name, name and derived lifecycle stage. The
 * handler reads the thread's allocation counter before and after the delegate handler and records
 * the difference.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Histogram;
import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.jvm.diagnostics.JvmDiagnostics;
import com.palantir.jvm.diagnostics.ThreadAllocatedBytesAccessor;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import java.util.List;

/**
 * Records allocated bytes per request for endpoints tagged with {@code server-track-allocations}.
 * Uses {@link JvmDiagnostics#threadAllocatedBytes()} for its implementation, which may not be available
 * on all platforms.
 */
public final class AllocationTrackingUndertowService implements UndertowService {

    /**
     * An endpoint is wrapped only when its tags() contain exactly this string; every other
     * endpoint is returned as the same instance.
     */
    private static final String OPT_IN_TAG = "server-track-allocations";

    private final UndertowService delegate;
    private final TaggedMetricRegistry registry;
    private final ThreadAllocatedBytesAccessor accessor;

    private AllocationTrackingUndertowService(
            UndertowService delegate, ThreadAllocatedBytesAccessor accessor, TaggedMetricRegistry registry) {
        this.delegate = delegate;
        this.accessor = accessor;
        this.registry = registry;
    }

    /**
     * If the platform offers no thread allocation accessor, the delegate itself is returned, so
     * there is no wrapping layer at all; the null checks only run in the private overload.
     */
    public static UndertowService of(UndertowService delegate, TaggedMetricRegistry registry) {
        return JvmDiagnostics.threadAllocatedBytes()
                .map(accessor -> AllocationTrackingUndertowService.of(delegate, accessor, registry))
                .orElse(delegate);
    }

    private static UndertowService of(
            UndertowService delegate, ThreadAllocatedBytesAccessor accessor, TaggedMetricRegistry registry) {
        return new AllocationTrackingUndertowService(
                Preconditions.checkNotNull(delegate, "delegate"),
                Preconditions.checkNotNull(accessor, "accessor"),
                Preconditions.checkNotNull(registry, "registry"));
    }

    @Override
    public List<Endpoint> endpoints(UndertowRuntime runtime) {
        // Wrapping runs on each call, and the immutable result keeps the delegate's endpoint
        // order.
        return delegate.endpoints(runtime).stream().map(this::wrap).collect(ImmutableList.toImmutableList());
    }

    private Endpoint wrap(Endpoint endpoint) {
        if (endpoint.tags().contains(OPT_IN_TAG)) {
            // Copies every field of the original endpoint and swaps only the handler, so the path,
            // method, tags and deprecation stay the same.
            return Endpoint.builder()
                    .from(endpoint)
                    .handler(new AllocationTrackingEndpointHandler(
                            endpoint.handler(),
                            accessor,
                            EndpointMetrics.builder()
                                    .registry(registry)
                                    .serviceName(endpoint.serviceName())
                                    .endpoint(endpoint.name())
                                    .framework("conjure-undertow")
                                    .lifecycleStage(lifecycleStage(endpoint))
                                    .build()
                                    .allocatedMemory()))
                    .build();
        } else {
            return endpoint;
        }
    }

    private static final class AllocationTrackingEndpointHandler implements HttpHandler {

        private final HttpHandler delegate;
        private final ThreadAllocatedBytesAccessor accessor;
        private final Histogram allocationHistogram;

        AllocationTrackingEndpointHandler(
                HttpHandler delegate,
                ThreadAllocatedBytesAccessor accessor,
                Histogram allocationHistogram) {
            this.delegate = delegate;
            this.accessor = accessor;
            this.allocationHistogram = allocationHistogram;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            ThreadAllocatedBytesAccessor localAccessor = this.accessor;
            // The id is captured once so both readings refer to the same thread; allocations made
            // on any other thread that the delegate hands work to are not counted.
            long id = Thread.currentThread().getId();
            long before = localAccessor.getAllocatedBytes(id);
            try {
                delegate.handleRequest(exchange);
            } finally {
                // A negative first reading skips recording entirely, and a second reading below
                // the first is dropped. Example: before 1000, after 5200 records 4200; before
                // 5200, after 1000 records nothing.
                if (before >= 0) {
                    long after = localAccessor.getAllocatedBytes(id);
                    if (after >= before) {
                        allocationHistogram.update(after - before);
                    }
                }
            }
        }
    }

    /**
     * Checks run in order, so an endpoint that is both tagged incubating and deprecated is
     * reported as INCUBATING. This method never yields DEPRECATED_FOR_REMOVAL or UNKNOWN.
     */
    private static EndpointMetrics.Endpoint_LifecycleStage lifecycleStage(Endpoint endpoint) {
        if (endpoint.tags().contains("incubating")) {
            return EndpointMetrics.Endpoint_LifecycleStage.INCUBATING;
        }
        if (endpoint.deprecated().isPresent()) {
            return EndpointMetrics.Endpoint_LifecycleStage.DEPRECATED;
        }
        return EndpointMetrics.Endpoint_LifecycleStage.STABLE;
    }
}
