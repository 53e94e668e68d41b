/*
 * Defines three request-size metrics for one service, endpoint and framework: a histogram of
 * request sizes, a gauge of the configured limit, and a meter of requests exceeding it. All three
 * names share one tag set that also carries the library name, library version and Java version.
 * The names are built once in the constructor, and the accessors use them to obtain or register
 * metrics in the registry. Instances come only from a staged builder that fixes the order
 * registry, service name, endpoint, framework, then build.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

/**
 * Metrics for request sizes per endpoint: the distribution of request sizes, the configured size limit,
 * and the rate of requests exceeding it.
 */
final class EndpointSizeLimitMetrics {
    /**
     * Read once at class load. It falls back to "unknown" when the system property is absent.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    private final TaggedMetricRegistry registry;
    private final String serviceNameValue;
    private final String endpointValue;
    private final String frameworkValue;

    /**
     * Precomputed so each accessor call reuses the same name instead of rebuilding tags.
     */
    private final MetricName requestSizeMetricName;
    private final MetricName requestSizeLimitMetricName;

    private final MetricName requestSizeExceededMetricName;

    private EndpointSizeLimitMetrics(
            TaggedMetricRegistry registry, String serviceNameValue, String endpointValue, String frameworkValue) {
        this.registry = registry;
        this.serviceNameValue = serviceNameValue;
        this.endpointValue = endpointValue;
        this.frameworkValue = frameworkValue;

        // The three name builders differ only in `safeName`; the tag keys and values are
        // identical, so the metrics can be joined on tags.
        requestSizeMetricName = MetricName.builder()
                .safeName("server.request.size")
                .putSafeTags("service-name", this.serviceNameValue)
                .putSafeTags("endpoint", this.endpointValue)
                .putSafeTags("framework", this.frameworkValue)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();

        requestSizeLimitMetricName = MetricName.builder()
                .safeName("server.request.size.limit")
                .putSafeTags("service-name", this.serviceNameValue)
                .putSafeTags("endpoint", this.endpointValue)
                .putSafeTags("framework", this.frameworkValue)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();

        requestSizeExceededMetricName = MetricName.builder()
                .safeName("server.request.size.exceeded")
                .putSafeTags("service-name", this.serviceNameValue)
                .putSafeTags("endpoint", this.endpointValue)
                .putSafeTags("framework", this.frameworkValue)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    /**
     * Returns the first stage. Each stage interface exposes only the next setter, so skipping or
     * reordering a step does not compile.
     */
    @CheckReturnValue
    static EndpointSizeLimitBuilderRegistryStage builder() {
        return new EndpointSizeLimitBuilder();
    }

    @CheckReturnValue
    Histogram requestSize() {
        return registry.histogram(requestSizeMetricName());
    }

    MetricName requestSizeMetricName() {
        return requestSizeMetricName;
    }

    /**
     * Uses replacing registration, so registering a new limit gauge for the same endpoint swaps
     * out the previous one.
     */
    void requestSizeLimit(Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(requestSizeLimitMetricName(), gauge);
    }

    MetricName requestSizeLimitMetricName() {
        return requestSizeLimitMetricName;
    }

    @CheckReturnValue
    Meter requestSizeExceeded() {
        return registry.meter(requestSizeExceededMetricName());
    }

    MetricName requestSizeExceededMetricName() {
        return requestSizeExceededMetricName;
    }

    /**
     * The output leaves out the library and Java version tags, which are the same for every
     * instance.
     */
    @Override
    public String toString() {
        return "EndpointSizeLimitMetrics{"
                + "registry=" + registry
                + ", service-name=" + serviceNameValue
                + ", endpoint=" + endpointValue
                + ", framework=" + frameworkValue
                + "}";
    }

    interface EndpointSizeLimitBuildStage {
        @CheckReturnValue
        EndpointSizeLimitMetrics build();
    }

    interface EndpointSizeLimitBuilderRegistryStage {
        @CheckReturnValue
        EndpointSizeLimitBuilderServiceNameStage registry(@Safe TaggedMetricRegistry registry);
    }

    interface EndpointSizeLimitBuilderServiceNameStage {
        @CheckReturnValue
        EndpointSizeLimitBuilderEndpointStage serviceName(@Safe String serviceName);
    }

    interface EndpointSizeLimitBuilderEndpointStage {
        @CheckReturnValue
        EndpointSizeLimitBuilderFrameworkStage endpoint(@Safe String endpoint);
    }

    interface EndpointSizeLimitBuilderFrameworkStage {
        @CheckReturnValue
        EndpointSizeLimitBuildStage framework(@Safe String framework);
    }

    /**
     * One mutable object implements every stage and returns itself from each setter, so the chain
     * reaches `build` through successive interface views of the same builder.
     */
    private static final class EndpointSizeLimitBuilder
            implements EndpointSizeLimitBuilderRegistryStage,
                    EndpointSizeLimitBuilderServiceNameStage,
                    EndpointSizeLimitBuilderEndpointStage,
                    EndpointSizeLimitBuilderFrameworkStage,
                    EndpointSizeLimitBuildStage {
        private TaggedMetricRegistry registry;
        private String serviceName;
        private String endpoint;
        private String framework;

        @Override
        public EndpointSizeLimitMetrics build() {
            // `build` does not re-check the fields. The stage interfaces only reach it after all
            // four setters have run.
            return new EndpointSizeLimitMetrics(registry, serviceName, endpoint, framework);
        }

        @Override
        public EndpointSizeLimitBuilder registry(@Safe TaggedMetricRegistry registry) {
            // Each setter rejects a second call and a null value with a precondition failure, so a
            // field cannot be overwritten or left null through the chain.
            Preconditions.checkState(this.registry == null, "registry is already set");
            this.registry = Preconditions.checkNotNull(registry, "registry is required");
            return this;
        }

        @Override
        public EndpointSizeLimitBuilder serviceName(@Safe String serviceName) {
            Preconditions.checkState(this.serviceName == null, "service-name is already set");
            this.serviceName = Preconditions.checkNotNull(serviceName, "service-name is required");
            return this;
        }

        @Override
        public EndpointSizeLimitBuilder endpoint(@Safe String endpoint) {
            Preconditions.checkState(this.endpoint == null, "endpoint is already set");
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint is required");
            return this;
        }

        @Override
        public EndpointSizeLimitBuilder framework(@Safe String framework) {
            Preconditions.checkState(this.framework == null, "framework is already set");
            this.framework = Preconditions.checkNotNull(framework, "framework is required");
            return this;
        }
    }
}
