/*
 * Registers startup gauges in a tagged metric registry through staged builders. time() leads to a
 * stage choice and then a gauge under server.startup.time. endpoints() walks six string tags in a
 * fixed order before a gauge under server.startup.endpoints, and failed() registers under a
 * constant server.startup.failed name. Every name carries the library name, library version and
 * running Java version as tags. The builders write straight into the registry this instance holds,
 * and each register call replaces whatever gauge already sits under the same name.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class ServerStartupMetrics {
    /**
     * Read once at class load. When the system property is absent, the tag reads "unknown" instead
     * of being null.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    /**
     * Built once because it has no per-call tags, and failedMetricName() hands out this same
     * instance.
     */
    private static final MetricName failedMetricName = MetricName.builder()
            .safeName("server.startup.failed")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();

    private final TaggedMetricRegistry registry;

    private ServerStartupMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    static ServerStartupMetrics of(TaggedMetricRegistry registry) {
        // A null registry is reported here at construction, not at the first gauge registration.
        return new ServerStartupMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    /**
     * Each call returns a fresh builder, so one chain's stage cannot leak into another.
     */
    @CheckReturnValue
     TimeBuilderStageStage time() {
        return new TimeBuilder();
    }

     void failed(Gauge<? extends Number> gauge) {
         // A second call swaps in the new gauge under the same name.
         registry.registerWithReplacement(failedMetricName(), gauge);
     }

     static MetricName failedMetricName() {
         return failedMetricName;
     }

    @CheckReturnValue
    EndpointsBuilderUndertowStage endpoints() {
        return new EndpointsBuilder();
    }

    @Override
    public String toString() {
        return "ServerStartupMetrics{registry=" + registry + '}';
    }

    /**
     * Each constant carries the lowercase, hyphenated text used as the stage tag; for example,
     * ENDPOINTS_AVAILABLE becomes endpoints-available.
     */
    enum Time_Stage {
        LISTENING("listening"),
        INITIALIZED("initialized"),
        ENDPOINTS_AVAILABLE("endpoints-available"),
        READY("ready");

        private final String value;

        Time_Stage(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }

    /**
     * This final stage is reachable only after a stage is chosen, so buildMetricName never sees a
     * null stage when used through these interfaces.
     */
    interface TimeBuildStage {
         void build(Gauge<? extends Number> gauge);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    interface TimeBuilderStageStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        TimeBuildStage stage(@Safe Time_Stage stage);
    }

    /**
     * One mutable object plays both stages and returns itself from stage(). It is not shared,
     * since time() makes a new one per call.
     */
    private final class TimeBuilder implements TimeBuilderStageStage, TimeBuildStage {

        private Time_Stage stage;

        @SuppressWarnings("checkstyle:FinalParameters")
        public TimeBuilder stage(@Safe Time_Stage stage) {
            // A second stage() call on the same builder fails instead of silently retagging it.
            Preconditions.checkState(this.stage == null, "stage is already set");
            this.stage = Preconditions.checkNotNull(stage, "stage is required");
            return this;
        }

        public void build(Gauge<? extends Number> gauge) {
            registry.registerWithReplacement(buildMetricName(), gauge);
        }

        /**
         * Builds a new name on each call. For READY the tags are stage=ready plus the library and
         * Java tags.
         */
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("server.startup.time")
                    .putSafeTags("stage", stage.getValue())
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    interface EndpointsBuildStage {
        void build(Gauge<? extends Number> gauge);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    /**
     * These six interfaces chain each setter to the next stage type. Callers must supply undertow,
     * websocket, jersey, jerseyEndpoints, servlet and virtualThreads in that order before build
     * becomes reachable.
     */
    interface EndpointsBuilderUndertowStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        EndpointsBuilderWebsocketStage undertow(@Safe String undertow);
    }

    interface EndpointsBuilderWebsocketStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        EndpointsBuilderJerseyStage websocket(@Safe String websocket);
    }

    interface EndpointsBuilderJerseyStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        EndpointsBuilderJerseyEndpointsStage jersey(@Safe String jersey);
    }

    interface EndpointsBuilderJerseyEndpointsStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        EndpointsBuilderServletStage jerseyEndpoints(@Safe String jerseyEndpoints);
    }

    interface EndpointsBuilderServletStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        EndpointsBuilderVirtualThreadsStage servlet(@Safe String servlet);
    }

    interface EndpointsBuilderVirtualThreadsStage {
        @CheckReturnValue
        @SuppressWarnings("checkstyle:HiddenField")
        EndpointsBuildStage virtualThreads(@Safe String virtualThreads);
    }

    /**
     * Implements every stage and returns itself from each setter. The interface types, not runtime
     * checks, enforce the order, while the checks below reject nulls and repeats.
     */
    private final class EndpointsBuilder
            implements EndpointsBuilderUndertowStage, EndpointsBuilderWebsocketStage, EndpointsBuilderJerseyStage,
                    EndpointsBuilderJerseyEndpointsStage, EndpointsBuilderServletStage,
                    EndpointsBuilderVirtualThreadsStage, EndpointsBuildStage {

        private String undertow;
        private String websocket;
        private String jersey;
        private String jerseyEndpoints;
        private String servlet;
        private String virtualThreads;

        @SuppressWarnings("checkstyle:FinalParameters")
        public EndpointsBuilder undertow(@Safe String undertow) {
            // As with every setter here, a repeated call fails the state check and a null value
            // fails the not-null check, leaving the field untouched.
            Preconditions.checkState(this.undertow == null, "undertow is already set");
            this.undertow = Preconditions.checkNotNull(undertow, "undertow is required");
            return this;
        }

        @SuppressWarnings("checkstyle:FinalParameters")
        public EndpointsBuilder websocket(@Safe String websocket) {
            Preconditions.checkState(this.websocket == null, "websocket is already set");
            this.websocket = Preconditions.checkNotNull(websocket, "websocket is required");
            return this;
        }

        @SuppressWarnings("checkstyle:FinalParameters")
        public EndpointsBuilder jersey(@Safe String jersey) {
            Preconditions.checkState(this.jersey == null, "jersey is already set");
            this.jersey = Preconditions.checkNotNull(jersey, "jersey is required");
            return this;
        }

        @SuppressWarnings("checkstyle:FinalParameters")
        public EndpointsBuilder jerseyEndpoints(@Safe String jerseyEndpoints) {
            Preconditions.checkState(this.jerseyEndpoints == null, "jerseyEndpoints is already set");
            this.jerseyEndpoints = Preconditions.checkNotNull(jerseyEndpoints, "jerseyEndpoints is required");
            return this;
        }

        @SuppressWarnings("checkstyle:FinalParameters")
        public EndpointsBuilder servlet(@Safe String servlet) {
            Preconditions.checkState(this.servlet == null, "servlet is already set");
            this.servlet = Preconditions.checkNotNull(servlet, "servlet is required");
            return this;
        }

        @SuppressWarnings("checkstyle:FinalParameters")
        public EndpointsBuilder virtualThreads(@Safe String virtualThreads) {
            Preconditions.checkState(this.virtualThreads == null, "virtualThreads is already set");
            this.virtualThreads = Preconditions.checkNotNull(virtualThreads, "virtualThreads is required");
            return this;
        }

        public void build(Gauge<? extends Number> gauge) {
            // Tags are read at build time, so all six must be set, which the staged interfaces
            // ensure when the builder is reached through endpoints().
            registry.registerWithReplacement(buildMetricName(), gauge);
        }

        /**
         * Produces server.startup.endpoints with one tag per setter plus the three shared library
         * and Java tags, nine tags in all.
         */
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("server.startup.endpoints")
                    .putSafeTags("undertow", undertow)
                    .putSafeTags("websocket", websocket)
                    .putSafeTags("jersey", jersey)
                    .putSafeTags("jerseyEndpoints", jerseyEndpoints)
                    .putSafeTags("servlet", servlet)
                    .putSafeTags("virtualThreads", virtualThreads)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }
}
