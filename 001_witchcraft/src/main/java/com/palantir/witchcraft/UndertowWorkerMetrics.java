/*
 * Registers the server worker metrics in a TaggedMetricRegistry under fixed tagged names. Each
 * name carries libraryName, libraryVersion and javaVersion tags. Names with no per-call tag are
 * built once as static fields, and the static accessors return those instances. The max, ioThread,
 * active and utilizationMax gauges are registered by single calls, and ioThreadLatency returns a
 * timer. The per-thread CPU-time gauge needs a staged builder: ioThreadCpuTime(), then index(...),
 * then build(gauge).
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Timer;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class UndertowWorkerMetrics {

    private final TaggedMetricRegistry registry;
    /**
     * Declared before the static MetricName fields on purpose: static fields initialize in textual
     * order, and moving this below them would leave it null when their javaVersion tags are built.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";
    /**
     * Built once at class initialization because it has no per-call tag; every maxMetricName()
     * call returns this same instance.
     */
    private static final MetricName maxMetricName = MetricName.builder()
            .safeName("server.worker.max")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName ioThreadMetricName = MetricName.builder()
            .safeName("server.worker.io-thread")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName ioThreadLatencyMetricName = MetricName.builder()
            .safeName("server.worker.io-thread.latency")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName activeMetricName = MetricName.builder()
            .safeName("server.worker.active")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName utilizationMaxMetricName = MetricName.builder()
            .safeName("server.worker.utilization-max")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();

    private UndertowWorkerMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    static UndertowWorkerMetrics of(TaggedMetricRegistry registry) {
        // A null registry fails fast here, before any metric is registered.
        return new UndertowWorkerMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    void max(Gauge<? extends Number> metric) {

        // Registering again replaces the earlier gauge under the same name, so calling this twice
        // keeps only the latest gauge.
        registry.registerWithReplacement(maxMetricName(), metric);
    }

    static MetricName maxMetricName() {
        return maxMetricName;
    }

    void ioThread(Gauge<? extends Number> metric) {

        registry.registerWithReplacement(ioThreadMetricName(), metric);
    }

    static MetricName ioThreadMetricName() {
        return ioThreadMetricName;
    }

    @CheckReturnValue
    Timer ioThreadLatency() {

        // Returns the timer registered under the fixed latency name; callers record on the
        // returned timer.
        return registry.timer(ioThreadLatencyMetricName());
    }

    static MetricName ioThreadLatencyMetricName() {
        return ioThreadLatencyMetricName;
    }

    @CheckReturnValue
    IoThreadCpuTimeBuilderIndexStage ioThreadCpuTime() {

        // A fresh builder per call, since each builder accepts its index only once.
        return new IoThreadCpuTimeBuilder();
    }

    void active(Gauge<? extends Number> metric) {

        registry.registerWithReplacement(activeMetricName(), metric);
    }

    static MetricName activeMetricName() {
        return activeMetricName;
    }

    void utilizationMax(Gauge<? extends Number> metric) {

        registry.registerWithReplacement(utilizationMaxMetricName(), metric);
    }

    static MetricName utilizationMaxMetricName() {
        return utilizationMaxMetricName;
    }

    @Override
    public String toString() {
        return "UndertowWorkerMetrics{"
                + "registry="
                + registry
                + '}';
    }

    /**
     * Stage split so that build and buildMetricName are reachable only after index(...) has been
     * called.
     */
    interface IoThreadCpuTimeBuildStage  {

        void build(Gauge<? extends Number> metric);

        /**
         * Returns the {@link MetricName} that would be used if build() were called on this builder.
         */
        @CheckReturnValue
        MetricName buildMetricName();
    }

    interface IoThreadCpuTimeBuilderIndexStage {

        @CheckReturnValue
        IoThreadCpuTimeBuildStage index(@Safe String index);
    }

    /**
     * Inner, not static, so that build() can reach the enclosing registry.
     */
    private final class IoThreadCpuTimeBuilder
            implements IoThreadCpuTimeBuilderIndexStage, IoThreadCpuTimeBuildStage {

        private String index;

        @Override
        public IoThreadCpuTimeBuilder index(@Safe String index) {
            // A second index call, or a null index, throws before anything is registered.
            Preconditions.checkState(this.index == null, "index is already set");

            this.index = Preconditions.checkNotNull(index, "index is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> metric) {
            UndertowWorkerMetrics.this.registry.registerWithReplacement(buildMetricName(), metric);
        }

        @Override
        public MetricName buildMetricName() {
            // Unlike the fixed names, this one is built on each call because it carries the index
            // tag; for example, index "0" and index "1" give two separate gauges.
            return MetricName.builder()
                    .safeName("server.worker.io-thread.cpu.time")
                    .putSafeTags("index", index)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }
}
