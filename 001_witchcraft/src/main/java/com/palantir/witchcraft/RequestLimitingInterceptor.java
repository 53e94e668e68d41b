package com.palantir.witchcraft;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.jersey.LimitRequestSize;

import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.ext.ReaderInterceptor;
import jakarta.ws.rs.ext.ReaderInterceptorContext;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Limits the size of Jersey request bodies per resource method: the {@link LimitRequestSize} of the method, else the
 * configured default; {@link LimitRequestSize#UNLIMITED} (or any negative size) lifts the limit. A body read past
 * the limit fails with {@link ErrorType#REQUEST_ENTITY_TOO_LARGE}. The Jersey counterpart of
 * {@link RequestLimitingEncoding}.
 */
public final class RequestLimitingInterceptor implements DynamicFeature {
    private static final String FRAMEWORK = "jersey";

    private final long maxRequestSize;
    private final TaggedMetricRegistry metricRegistry;

    public RequestLimitingInterceptor(long maxRequestSize, TaggedMetricRegistry metricRegistry) {
        this.maxRequestSize = maxRequestSize;
        this.metricRegistry = metricRegistry;
    }

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        Method method = resourceInfo.getResourceMethod();
        LimitRequestSize annotation = method == null ? null : method.getAnnotation(LimitRequestSize.class);
        long limit = annotation == null ? maxRequestSize : annotation.value();
        long maximum = limit < 0 ? Long.MAX_VALUE : limit;
        EndpointSizeLimitMetrics metrics = EndpointSizeLimitMetrics.builder()
                .registry(metricRegistry)
                .serviceName(resourceInfo.getResourceClass() == null
                        ? "unknown"
                        : resourceInfo.getResourceClass().getSimpleName())
                .endpoint(method == null ? "unknown" : method.getName())
                .framework(FRAMEWORK)
                .build();
        // As for conjure-undertow endpoints, the limit gauge is registered only for a finite limit.
        if (maximum < Long.MAX_VALUE) {
            metrics.requestSizeLimit(() -> maximum);
        }
        context.register(new LimitingReaderInterceptor(maximum, metrics.requestSize(), metrics.requestSizeExceeded()));
    }

    private static final class LimitingReaderInterceptor implements ReaderInterceptor {
        private final long maximum;
        private final Histogram requestSize;
        private final Meter requestSizeExceeded;

        LimitingReaderInterceptor(long maximum, Histogram requestSize, Meter requestSizeExceeded) {
            this.maximum = maximum;
            this.requestSize = requestSize;
            this.requestSizeExceeded = requestSizeExceeded;
        }

        @Override
        public Object aroundReadFrom(ReaderInterceptorContext context) throws IOException {
            RequestLimitingEncoding.LimitingInputStream stream =
                    new RequestLimitingEncoding.LimitingInputStream(context.getInputStream(), maximum, requestSizeExceeded);
            context.setInputStream(stream);
            Object result = context.proceed();
            // Only reached on success, as for conjure-undertow endpoints.
            requestSize.update(stream.getBytesRead());
            return result;
        }
    }
}
