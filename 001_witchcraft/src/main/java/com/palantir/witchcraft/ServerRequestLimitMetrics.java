/*
 * Publishes two gauges about request limiting, utilization-max and distinct, under metric names
 * tagged with the chosen limiter plus library and Java version. Instances come only from a staged
 * builder: builder(), then registry(), then limiter(), then build(). Each stage type exposes just
 * the next step, so at compile time calls can't be skipped or reordered. Both names are fixed in
 * the constructor, and registering a gauge replaces any gauge already held under that name.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class ServerRequestLimitMetrics {
    /**
     * Read once when the class loads; 'unknown' when the java.version property is missing.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    private final TaggedMetricRegistry registry;
    private final String limiterValue;
    private final MetricName utilizationMaxMetricName;
    private final MetricName distinctMetricName;

    /**
     * Both metric names carry the same four tags and differ only in their base name.
     */
    private ServerRequestLimitMetrics(
            TaggedMetricRegistry registry, ServerRequestLimitMetrics.ServerRequestLimit_Limiter limiter) {
        this.registry = registry;
        this.limiterValue = limiter.getValue();
        this.utilizationMaxMetricName = MetricName.builder()
                .safeName("server.request.limit.utilization-max")

                .putSafeTags("limiter", this.limiterValue)

                .putSafeTags("libraryName", ServerRequestLimitMetrics.LIBRARY_NAME)
                .putSafeTags("libraryVersion", ServerRequestLimitMetrics.LIBRARY_VERSION)
                .putSafeTags("javaVersion", ServerRequestLimitMetrics.JAVA_VERSION)

                .build();
        this.distinctMetricName = MetricName.builder()
                .safeName("server.request.limit.distinct")

                .putSafeTags("limiter", this.limiterValue)

                .putSafeTags("libraryName", ServerRequestLimitMetrics.LIBRARY_NAME)
                .putSafeTags("libraryVersion", ServerRequestLimitMetrics.LIBRARY_VERSION)
                .putSafeTags("javaVersion", ServerRequestLimitMetrics.JAVA_VERSION)

                .build();
    }

    @CheckReturnValue
    static ServerRequestLimitBuilderRegistryStage builder() {
        return new ServerRequestLimitBuilder();
    }

    void utilizationMax(Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(utilizationMaxMetricName(), gauge);
    }

    MetricName utilizationMaxMetricName() {
        return utilizationMaxMetricName;
    }

    void distinct(Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(distinctMetricName(), gauge);
    }

    MetricName distinctMetricName() {
        return distinctMetricName;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "ServerRequestLimitMetrics{"
                + "registry=" + registry
                + ", limiter=" + limiterValue
                + "}";
    }

    /**
     * Limiter kinds and their tag strings, e.g. SERVICE_USERID is tagged 'service-userid'.
     */
    enum ServerRequestLimit_Limiter {
        USERID("userid"),
        SERVICE_USERID("service-userid"),
        ORGID("orgid"),
        USER_AGENT("user-agent");

        private final String value;

        ServerRequestLimit_Limiter(String value) {
            this.value = value;
        }

        /**
         * Private, yet the enclosing class's constructor can call it because nested members share
         * access.
         */
        private String getValue() {
            return this.value;
        }
    }

    interface ServerRequestLimitBuildStage {
        @CheckReturnValue
        ServerRequestLimitMetrics build();
    }

    interface ServerRequestLimitBuilderRegistryStage {
        @CheckReturnValue
        ServerRequestLimitBuilderLimiterStage registry(@Safe TaggedMetricRegistry registry);
    }

    interface ServerRequestLimitBuilderLimiterStage {
        @CheckReturnValue
        ServerRequestLimitBuildStage limiter(@Safe ServerRequestLimitMetrics.ServerRequestLimit_Limiter limiter);
    }

    /**
     * One mutable object implements every stage and returns itself, so the stage interfaces alone
     * set the call order.
     */
    private static final class ServerRequestLimitBuilder implements ServerRequestLimitMetrics
            .ServerRequestLimitBuilderRegistryStage,
            ServerRequestLimitMetrics.ServerRequestLimitBuilderLimiterStage,
            ServerRequestLimitMetrics.ServerRequestLimitBuildStage {
        private TaggedMetricRegistry registry;
        private ServerRequestLimitMetrics.ServerRequestLimit_Limiter limiter;

        @Override
        public ServerRequestLimitMetrics build() {
            return new ServerRequestLimitMetrics(registry, limiter);
        }

        @Override
        public ServerRequestLimitBuilder registry(@Safe TaggedMetricRegistry registry) {
            // Each setter may run only once and rejects null; a second call fails even through a
            // reference cast back to this class.
            com.palantir.logsafe.Preconditions.checkState(this.registry == null, "registry is already set");
            this.registry = com.palantir.logsafe.Preconditions.checkNotNull(registry, "registry is required");
            return this;
        }

        @Override
        public ServerRequestLimitBuilder limiter(@Safe ServerRequestLimitMetrics.ServerRequestLimit_Limiter limiter) {
            com.palantir.logsafe.Preconditions.checkState(this.limiter == null, "limiter is already set");
            this.limiter = com.palantir.logsafe.Preconditions.checkNotNull(limiter, "limiter is required");
            return this;
        }
    }
}
