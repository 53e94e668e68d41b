/*
 * Adapts the witchcraft RequestLimitingInterceptor of the same simple name to Jersey's
 * DynamicFeature and forwards each resource-method configuration to it. Constructors fill in a
 * default size of 50,000,000 bytes and the shared singleton metric registry.
 */
package com.palantir.witchcraft.jersey;

import com.palantir.tritium.metrics.registry.SharedTaggedMetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;

public final class RequestLimitingInterceptor implements DynamicFeature {
    /**
     * Matches the default value of LimitRequestSize.
     */
    public static final long DEFAULT_MAX_REQUEST_SIZE_BYTES = 50_000_000;
    private final com.palantir.witchcraft.RequestLimitingInterceptor delegate;

    public RequestLimitingInterceptor() {
        this(DEFAULT_MAX_REQUEST_SIZE_BYTES);
    }

    public RequestLimitingInterceptor(TaggedMetricRegistry metricRegistry) {
        this(DEFAULT_MAX_REQUEST_SIZE_BYTES, metricRegistry);
    }

    public RequestLimitingInterceptor(long maxRequestSize) {
        this(maxRequestSize, SharedTaggedMetricRegistries.getSingleton());
    }

    public RequestLimitingInterceptor(long maxRequestSize, TaggedMetricRegistry metricRegistry) {
        this.delegate = new com.palantir.witchcraft.RequestLimitingInterceptor(maxRequestSize, metricRegistry);
    }

    /**
     * Jersey calls this once per resource method, and all limit handling happens in the delegate.
     */
    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        delegate.configure(resourceInfo, context);
    }
}
