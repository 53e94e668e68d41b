/*
 * Builds tagged metric names for server connection metrics and gets or registers the matching
 * metrics in one shared TaggedMetricRegistry. Every name carries libraryName, libraryVersion and
 * javaVersion tags next to its own tag. Counters and meters come straight from one-argument
 * methods. Gauges go through a two-stage builder: call utilization(), utilizationMax() or
 * perSourceUtilizationMax(), then listener(...), then build(gauge), which registers the gauge
 * under the built name. The static *MetricName methods and buildMetricName() return the same names
 * without touching the registry.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class UndertowConnectionMetrics {

    /**
     * Read once when the class is initialized; if the property is absent, the tag value is
     * "unknown".
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    /**
     * Shared with the inner builder classes, which reach it through
     * UndertowConnectionMetrics.this.
     */
    private final TaggedMetricRegistry registry;

    private UndertowConnectionMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    static UndertowConnectionMetrics of(TaggedMetricRegistry registry) {
        // A null registry fails here at construction, not later at the first metric call.
        return new UndertowConnectionMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    Counter active(@Safe String listener) {

        // The name comes from activeMetricName, so each distinct listener value maps to its own
        // tagged counter.
        return registry.counter(activeMetricName(listener));
    }

    static MetricName activeMetricName(@Safe String listener) {
        return MetricName.builder()
                .safeName("server.connection.active")
                .putSafeTags("listener", listener)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    @CheckReturnValue
    UtilizationBuilderListenerStage utilization() {

        // A new builder is made per call, because each builder holds one listener and refuses to
        // take a second.
        return new UtilizationBuilder();
    }

    @CheckReturnValue
    UtilizationMaxBuilderListenerStage utilizationMax() {

        return new UtilizationMaxBuilder();
    }

    @CheckReturnValue
    Meter timeout(@Safe Timeout_Direction direction) {

        // Each direction produces a separate name, so read and write timeouts are metered apart.
        return registry.meter(timeoutMetricName(direction));
    }

    static MetricName timeoutMetricName(@Safe Timeout_Direction direction) {
        return MetricName.builder()
                .safeName("server.connection.timeout")
                .putSafeTags("direction", direction.getValue())
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    @CheckReturnValue
    Meter insecureCipher(@Safe String cipher) {

        return registry.meter(insecureCipherMetricName(cipher));
    }

    static MetricName insecureCipherMetricName(@Safe String cipher) {
        return MetricName.builder()
                .safeName("server.connection.insecure.cipher")
                .putSafeTags("cipher", cipher)
                .putSafeTags("sourcepackage", "com.palantir.log-receiver:log-receiver")
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    @CheckReturnValue
    PerSourceUtilizationMaxBuilderListenerStage perSourceUtilizationMax() {

        return new PerSourceUtilizationMaxBuilder();
    }

    @Override
    public String toString() {
        return "UndertowConnectionMetrics{" + "registry=" + registry + '}';
    }

    /**
     * The two stage interfaces make the types enforce order: build and buildMetricName are
     * reachable only from the object that listener(...) returns.
     */
    interface UtilizationBuildStage {

        void build(Gauge<? extends Number> metric);

        /**
         * Returns the {@link MetricName} that would be used if build() were called on this builder.
         */
        @CheckReturnValue
        MetricName buildMetricName();
    }

    interface UtilizationBuilderListenerStage {

        @CheckReturnValue
        UtilizationBuildStage listener(@Safe String listener);
    }

    /**
     * Non-static so that build() can use the enclosing instance's registry.
     */
    private final class UtilizationBuilder implements UtilizationBuilderListenerStage, UtilizationBuildStage {

        private String listener;

        @Override
        public UtilizationBuilder listener(@Safe String listener) {
            // Calling listener twice on one builder throws, so a name can't be silently retargeted
            // after it is set.
            Preconditions.checkState(this.listener == null, "listener is already set");

            this.listener = Preconditions.checkNotNull(listener, "listener is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> metric) {
            // registerWithReplacement puts the new gauge under the name, so a second build for the
            // same listener replaces the first gauge rather than failing.
            UndertowConnectionMetrics.this.registry.registerWithReplacement(buildMetricName(), metric);
        }

        @Override
        public MetricName buildMetricName() {
            // Built fresh on each call from the current listener, so buildMetricName and build
            // always agree on the name.
            return MetricName.builder()
                    .safeName("server.connection.utilization")
                    .putSafeTags("listener", listener)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    interface UtilizationMaxBuildStage {

        void build(Gauge<? extends Number> metric);

        /**
         * Returns the {@link MetricName} that would be used if build() were called on this builder.
         */
        @CheckReturnValue
        MetricName buildMetricName();
    }

    interface UtilizationMaxBuilderListenerStage {

        @CheckReturnValue
        UtilizationMaxBuildStage listener(@Safe String listener);
    }

    /**
     * Same staged pattern as UtilizationBuilder; only the metric name differs.
     */
    private final class UtilizationMaxBuilder implements UtilizationMaxBuilderListenerStage, UtilizationMaxBuildStage {

        private String listener;

        @Override
        public UtilizationMaxBuilder listener(@Safe String listener) {
            // Same rule as the other builders: listener may be set once and must not be null.
            Preconditions.checkState(this.listener == null, "listener is already set");

            this.listener = Preconditions.checkNotNull(listener, "listener is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> metric) {
            UndertowConnectionMetrics.this.registry.registerWithReplacement(buildMetricName(), metric);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("server.connection.utilization-max")
                    .putSafeTags("listener", listener)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    /**
     * The enum's value, not its name, becomes the direction tag.
     */
    enum Timeout_Direction {
        READ("read"),
        WRITE("write");

        private final String value;

        Timeout_Direction(String value) {
            this.value = value;
        }

        private String getValue() {
            return this.value;
        }
    }

    interface PerSourceUtilizationMaxBuildStage {

        void build(Gauge<? extends Number> metric);

        /**
         * Returns the {@link MetricName} that would be used if build() were called on this builder.
         */
        @CheckReturnValue
        MetricName buildMetricName();
    }

    interface PerSourceUtilizationMaxBuilderListenerStage {

        @CheckReturnValue
        PerSourceUtilizationMaxBuildStage listener(@Safe String listener);
    }

    /**
     * Same staged pattern again, with the per-source utilization-max name.
     */
    private final class PerSourceUtilizationMaxBuilder
            implements PerSourceUtilizationMaxBuilderListenerStage, PerSourceUtilizationMaxBuildStage {

        private String listener;

        @Override
        public PerSourceUtilizationMaxBuilder listener(@Safe String listener) {
            // A second listener call, or a null listener, throws before anything is registered.
            Preconditions.checkState(this.listener == null, "listener is already set");

            this.listener = Preconditions.checkNotNull(listener, "listener is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> metric) {
            UndertowConnectionMetrics.this.registry.registerWithReplacement(buildMetricName(), metric);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("server.connection.per-source.utilization-max")
                    .putSafeTags("listener", listener)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }
}
