/*
 * Holds one endpoint's metric registry and precomputed metric names, and hands out a timer for
 * server.response, a meter for server.response.error and a histogram for server.allocated.memory.
 * All three names carry the same seven tags: the four per-endpoint values plus library name,
 * library version and Java version. Instances are created only through a staged builder whose
 * interfaces force registry, serviceName, endpoint, framework and lifecycleStage to be set in that
 * order before build() is reachable. The names are built once in the constructor, while each
 * metric accessor asks the registry again on every call.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class EndpointMetrics {

    /**
     * Read once at class load; when the property is absent the tag value is "unknown".
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    /**
     * Fixed text used as the libraryVersion tag on every metric name; it changes only when this
     * constant is edited.
     */
    private static final String LIBRARY_VERSION = "4.237.0";

    private final TaggedMetricRegistry registry;
    private final String serviceNameValue;
    private final String endpointValue;
    private final String frameworkValue;
    private final String lifecycleStageValue;
    private final MetricName responseMetricName;
    private final MetricName responseErrorMetricName;
    private final MetricName allocatedMemoryMetricName;

    /**
     * The staged builder guarantees each argument was set and non-null before reaching here; a
     * null lifecycleStage would fail on getValue().
     */
    private EndpointMetrics(
            TaggedMetricRegistry registry,
            String serviceName,
            String endpoint,
            String framework,
            EndpointMetrics.Endpoint_LifecycleStage lifecycleStage) {
        this.registry = registry;
        this.serviceNameValue = serviceName;
        this.endpointValue = endpoint;
        this.frameworkValue = framework;
        this.lifecycleStageValue = lifecycleStage.getValue();
        // The three names below differ only in their safeName, so the response, error and
        // allocation metrics for one endpoint share an identical tag set.
        responseMetricName = MetricName.builder()
                .safeName("server.response")
                .putSafeTags("service-name", this.serviceNameValue)
                .putSafeTags("endpoint", this.endpointValue)
                .putSafeTags("framework", this.frameworkValue)
                .putSafeTags("lifecycle-stage", this.lifecycleStageValue)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
        responseErrorMetricName = MetricName.builder()
                .safeName("server.response.error")
                .putSafeTags("service-name", this.serviceNameValue)
                .putSafeTags("endpoint", this.endpointValue)
                .putSafeTags("framework", this.frameworkValue)
                .putSafeTags("lifecycle-stage", this.lifecycleStageValue)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
        allocatedMemoryMetricName = MetricName.builder()
                .safeName("server.allocated.memory")
                .putSafeTags("service-name", this.serviceNameValue)
                .putSafeTags("endpoint", this.endpointValue)
                .putSafeTags("framework", this.frameworkValue)
                .putSafeTags("lifecycle-stage", this.lifecycleStageValue)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    /**
     * Typed as the first stage, so a caller can only call registry() first, and each stage returns
     * the interface for the next one.
     */
    @CheckReturnValue
    static EndpointMetrics.EndpointBuilderRegistryStage builder() {
        return new EndpointMetrics.EndpointBuilder();
    }

    /**
     * Not cached here: each call goes through the registry's timer lookup by the precomputed name.
     */
    @CheckReturnValue
    Timer response() {
        return registry.timer(responseMetricName());
    }

    MetricName responseMetricName() {
        return responseMetricName;
    }

    @CheckReturnValue
    Meter responseError() {
        return registry.meter(responseErrorMetricName());
    }

    MetricName responseErrorMetricName() {
        return responseErrorMetricName;
    }

    /**
     * The histogram that AllocationTrackingUndertowService updates with per-request allocated
     * bytes.
     */
    @CheckReturnValue
    Histogram allocatedMemory() {
        return registry.histogram(allocatedMemoryMetricName());
    }

    MetricName allocatedMemoryMetricName() {
        return allocatedMemoryMetricName;
    }

    /**
     * Lists only the per-endpoint values; the constant library and Java tags are left out.
     */
    @Override
    public String toString() {
        return "EndpointMetrics{"
                + "registry=" + registry
                + ", service-name=" + serviceNameValue
                + ", endpoint=" + endpointValue
                + ", framework=" + frameworkValue
                + ", lifecycle-stage=" + lifecycleStageValue
                + '}';
    }

    /**
     * Each constant's string is the exact text written into the lifecycle-stage tag.
     */
    enum Endpoint_LifecycleStage {
        INCUBATING("incubating"),
        STABLE("stable"),
        DEPRECATED("deprecated"),
        DEPRECATED_FOR_REMOVAL("deprecated-for-removal"),
        UNKNOWN("unknown");

        private final String value;

        Endpoint_LifecycleStage(String value) {
            this.value = value;
        }

        /**
         * Private, yet reachable from the enclosing class's constructor because the enum is nested
         * in it.
         */
        private String getValue() {
            return this.value;
        }
    }

    /**
     * Final stage: build() is available only after all five setters have been called in order.
     */
    interface EndpointBuildStage {
        @CheckReturnValue
        EndpointMetrics build();
    }

    interface EndpointBuilderRegistryStage {
        @CheckReturnValue
        EndpointMetrics.EndpointBuilderServiceNameStage registry(@Safe TaggedMetricRegistry registry);
    }

    interface EndpointBuilderServiceNameStage {
        @CheckReturnValue
        EndpointMetrics.EndpointBuilderEndpointStage serviceName(@Safe String serviceName);
    }

    interface EndpointBuilderEndpointStage {
        @CheckReturnValue
        EndpointMetrics.EndpointBuilderFrameworkStage endpoint(@Safe String endpoint);
    }

    interface EndpointBuilderFrameworkStage {
        @CheckReturnValue
        EndpointMetrics.EndpointBuilderLifecycleStageStage framework(@Safe String framework);
    }

    interface EndpointBuilderLifecycleStageStage {
        @CheckReturnValue
        EndpointMetrics.EndpointBuildStage lifecycleStage(
                @Safe EndpointMetrics.Endpoint_LifecycleStage lifecycleStage);
    }

    /**
     * One mutable object implements every stage. Each setter returns this as EndpointBuilder,
     * which satisfies the next stage's declared return type, so a chain never allocates a new
     * builder.
     */
    private static final class EndpointBuilder
            implements EndpointMetrics.EndpointBuilderRegistryStage,
                    EndpointMetrics.EndpointBuilderServiceNameStage,
                    EndpointMetrics.EndpointBuilderEndpointStage,
                    EndpointMetrics.EndpointBuilderFrameworkStage,
                    EndpointMetrics.EndpointBuilderLifecycleStageStage,
                    EndpointMetrics.EndpointBuildStage {
        private TaggedMetricRegistry registry;
        private String serviceName;
        private String endpoint;
        private String framework;
        private EndpointMetrics.Endpoint_LifecycleStage lifecycleStage;

        @Override
        public EndpointMetrics build() {
            // No fields are re-checked here; calling build() twice yields two separate instances
            // with the same values.
            return new EndpointMetrics(this.registry, this.serviceName, this.endpoint, this.framework, this.lifecycleStage);
        }

        @Override
        public EndpointMetrics.EndpointBuilder registry(@Safe TaggedMetricRegistry registry) {
            // Each setter fails on a second call and on a null argument, so every field is
            // assigned exactly once with a non-null value.
            Preconditions.checkState(this.registry == null, "registry is already set");
            this.registry = Preconditions.checkNotNull(registry, "registry is required");
            return this;
        }

        @Override
        public EndpointMetrics.EndpointBuilder serviceName(@Safe String serviceName) {
            Preconditions.checkState(this.serviceName == null, "service-name is already set");
            this.serviceName = Preconditions.checkNotNull(serviceName, "service-name is required");
            return this;
        }

        @Override
        public EndpointMetrics.EndpointBuilder endpoint(@Safe String endpoint) {
            Preconditions.checkState(this.endpoint == null, "endpoint is already set");
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint is required");
            return this;
        }

        @Override
        public EndpointMetrics.EndpointBuilder framework(@Safe String framework) {
            Preconditions.checkState(this.framework == null, "framework is already set");
            this.framework = Preconditions.checkNotNull(framework, "framework is required");
            return this;
        }

        @Override
        public EndpointMetrics.EndpointBuilder lifecycleStage(
                @Safe EndpointMetrics.Endpoint_LifecycleStage lifecycleStage) {
            Preconditions.checkState(this.lifecycleStage == null, "lifecycle-stage is already set");
            this.lifecycleStage = Preconditions.checkNotNull(lifecycleStage, "lifecycle-stage is required");
            return this;
        }
    }
}
