package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

/**
 * The {@code JvmMetrics} class encapsulates JVM metrics.
 */
public final class JvmMetrics {

    /**
     * Read once at class load. When the property is absent, every metric carries javaVersion
     * "unknown" instead of failing.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

/**
 * Built once and shared by the instance method and the static accessor, so both always produce the
 * same name and tags.
 */
private static final MetricName hprofMetricName =
            MetricName.builder()
                    .safeName("jvm.hprof")
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();

    private static final MetricName hsErrPidMetricName =
            MetricName.builder()
                    .safeName("jvm.hs-err-pid")
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();

    private static final MetricName threadsHiccupMetricName =
            MetricName.builder()
                    .safeName("jvm.threads.hiccup")
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();

    private static final MetricName threadsVirtualPinnedMetricName =
            MetricName.builder()
                    .safeName("jvm.threads.virtual.pinned")
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();

private final TaggedMetricRegistry registry;

    /**
     * Private so that every instance goes through of() and its null check.
     */
    private JvmMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    /**
     * Returns a {@link JvmMetrics} using the provided {@link TaggedMetricRegistry}
     * to mark metrics with the {@code libraryName}, {@code libraryVersion} and {@code javaVersion} tags.
     */
    public static JvmMetrics of(TaggedMetricRegistry registry) {
        // Rejecting a null registry here means no metric accessor has to check it later.
        return new JvmMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    /**
     * Registers the gauge for the {@code jvm.hprof} metric, replacing any existing one.
     */
    public void hprof(Gauge<? extends Number> gauge) {
        // Replacement means the last gauge registered under this name wins, and an earlier gauge
        // stops being reported.
        registry.registerWithReplacement(hprofMetricName(), gauge);
    }

    /**
     * Returns a {@link MetricName} for {@link #hprof(Gauge)} metric without building a
     * {@link JvmMetrics} or a {@link TaggedMetricRegistry} instance.
     */
    public static MetricName hprofMetricName() {
        return hprofMetricName;
    }

    /**
     * Registers the gauge for the {@code jvm.hs-err-pid} metric, replacing any existing one.
     */
    public void hsErrPid(Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(hsErrPidMetricName(), gauge);
    }

    /**
     * Returns a {@link MetricName} for {@link #hsErrPid(Gauge)} metric without building a
     * {@link JvmMetrics} or a {@link TaggedMetricRegistry} instance.
     */
    public static MetricName hsErrPidMetricName() {
        return hsErrPidMetricName;
    }

    /**
     * Returns the timer for the {@code jvm.threads.hiccup} metric.
     */
    @CheckReturnValue
    public Timer threadsHiccup() {
        // Timers are looked up by name, so repeated calls resolve to the timer registered under
        // this single name.
        return registry.timer(threadsHiccupMetricName());
    }

    /**
     * Returns a {@link MetricName} for {@link #threadsHiccup()} metric without building a
     * {@link JvmMetrics} or a {@link TaggedMetricRegistry} instance.
     */
    public static MetricName threadsHiccupMetricName() {
        return threadsHiccupMetricName;
    }

    /**
     * Returns the meter for the {@code jvm.threads.virtual.pinned} metric.
     */
    @CheckReturnValue
    public Meter threadsVirtualPinned() {
        return registry.meter(threadsVirtualPinnedMetricName());
    }

    /**
     * Returns a {@link MetricName} for {@link #threadsVirtualPinned()} metric without building a
     * {@link JvmMetrics} or a {@link TaggedMetricRegistry} instance.
     */
    public static MetricName threadsVirtualPinnedMetricName() {
        return threadsVirtualPinnedMetricName;
    }

    /**
     * Returns a {@link GcBytesCollectedBuilderCollectorStage} that will use
     * the {@link JvmMetrics}'s parent registry to build the metric.
     * See {@link GcBytesCollectedBuilderCollectorStage}, {@link GcBytesCollectedBuilderMemoryPoolStage},
     * and {@link GcBytesCollectedBuildStage} for required arguments.
     */
    @CheckReturnValue
    public GcBytesCollectedBuilderCollectorStage gcBytesCollected() {
        // A new builder is needed per call, because its setters accept each value only once and a
        // builder cannot be reused for another collector or pool.
        return new GcBytesCollectedBuilder();
    }

    /**
     * Builder stage
     */
    public interface GcBytesCollectedBuilderCollectorStage {
        /** Required: Name of the garbage collector as defined by GarbageCollectorMXBean.getName */
        @CheckReturnValue GcBytesCollectedBuilderMemoryPoolStage collector(@Safe String collector);
    }

    /**
     * Builder stage
     */
    public interface GcBytesCollectedBuilderMemoryPoolStage {
        /** Required: Name of the memory pool as defined by MemoryPoolMXBean.getName */
        @CheckReturnValue GcBytesCollectedBuildStage memoryPool(@Safe String memoryPool);
    }

    /**
     * Builder stage
     */
    public interface GcBytesCollectedBuildStage {
        /** Returns a {@link Meter} built from all of the provided parameters. */
        @CheckReturnValue Meter build();

        /** Returns a {@link MetricName} that can be used to build a {@link Meter} with any {@link TaggedMetricRegistry}. */
        @CheckReturnValue MetricName buildMetricName();
    }

    /**
     * Mutable builder
     */
    private final class GcBytesCollectedBuilder implements
            GcBytesCollectedBuilderCollectorStage,
            GcBytesCollectedBuilderMemoryPoolStage,
            GcBytesCollectedBuildStage {
        /**
         * Null until collector() runs. The class is private, so callers reach build() only through
         * the stage interfaces, which require both setters first.
         */
        private String collector;
        private String memoryPool;

        /** Required: Name of the garbage collector as defined by GarbageCollectorMXBean.getName */
        @Override
        public GcBytesCollectedBuilder collector(@Safe String collector) {
            // Set-once: a second call throws IllegalStateException before the argument is checked,
            // so one builder can never end up naming two different metrics.
            Preconditions.checkState(this.collector == null, "collector is already set");
            // Null is rejected here, so by the time the stage interfaces allow build(), both tags
            // hold non-null values.
            this.collector = Preconditions.checkNotNull(collector, "collector is required");
            return this;
        }

        /** Required: Name of the memory pool as defined by MemoryPoolMXBean.getName */
        @Override
        public GcBytesCollectedBuilder memoryPool(@Safe String memoryPool) {
            Preconditions.checkState(this.memoryPool == null, "memoryPool is already set");
            this.memoryPool = Preconditions.checkNotNull(memoryPool, "memoryPool is required");
            return this;
        }

        /** Returns a {@link Meter} built from all of the provided parameters. */
        @Override
        public Meter build() {
            // The name carries all five tags, so each pair of collector and memory pool gets its
            // own meter in the parent registry.
            return registry.meter(buildMetricName());
        }

        /** Returns a {@link MetricName} that can be used to build a {@link Meter} with any {@link TaggedMetricRegistry}. */
        @Override
        public MetricName buildMetricName() {
            // Built fresh on every call from the current fields. Example: collector "G1 Young
            // Generation" and memoryPool "G1 Eden Space" give jvm.gc.bytes.collected tagged with
            // those two values plus libraryName, libraryVersion and javaVersion.
            return MetricName.builder()
                    .safeName("jvm.gc.bytes.collected")
                    .putSafeTags("collector", collector)
                    .putSafeTags("memoryPool", memoryPool)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    /**
     * Returns a {@link GcBytesAddedBuilderCollectorStage} that will use
     * the {@link JvmMetrics}'s parent registry to build the metric.
     * See {@link GcBytesAddedBuilderCollectorStage}, {@link GcBytesAddedBuilderMemoryPoolStage},
     * and {@link GcBytesAddedBuildStage} for required arguments.
     */
    @CheckReturnValue
    public GcBytesAddedBuilderCollectorStage gcBytesAdded() {
        return new GcBytesAddedBuilder();
    }

    /**
     * Builder stage
     */
    public interface GcBytesAddedBuilderCollectorStage {
        /** Required: Name of the garbage collector as defined by GarbageCollectorMXBean.getName */
        @CheckReturnValue GcBytesAddedBuilderMemoryPoolStage collector(@Safe String collector);
    }

    /**
     * Builder stage
     */
    public interface GcBytesAddedBuilderMemoryPoolStage {
        /** Required: Name of the memory pool as defined by MemoryPoolMXBean.getName */
        @CheckReturnValue GcBytesAddedBuildStage memoryPool(@Safe String memoryPool);
    }

    /**
     * Builder stage
     */
    public interface GcBytesAddedBuildStage {
        /** Returns a {@link Meter} built from all of the provided parameters. */
        @CheckReturnValue Meter build();

        /** Returns a {@link MetricName} that can be used to build a {@link Meter} with any {@link TaggedMetricRegistry}. */
        @CheckReturnValue MetricName buildMetricName();
    }

    /**
     * Mutable builder
     */
    private final class GcBytesAddedBuilder implements
            GcBytesAddedBuilderCollectorStage,
            GcBytesAddedBuilderMemoryPoolStage,
            GcBytesAddedBuildStage {
        private String collector;
        private String memoryPool;

        /** Required: Name of the garbage collector as defined by GarbageCollectorMXBean.getName */
        @Override
        public GcBytesAddedBuilder collector(@Safe String collector) {
            // The same set-once and non-null rules apply as in the collected builder: a repeated
            // call throws IllegalStateException, and a null argument also throws.
            Preconditions.checkState(this.collector == null, "collector is already set");
            this.collector = Preconditions.checkNotNull(collector, "collector is required");
            return this;
        }

        /** Required: Name of the memory pool as defined by MemoryPoolMXBean.getName */
        @Override
        public GcBytesAddedBuilder memoryPool(@Safe String memoryPool) {
            Preconditions.checkState(this.memoryPool == null, "memoryPool is already set");
            this.memoryPool = Preconditions.checkNotNull(memoryPool, "memoryPool is required");
            return this;
        }

        /** Returns a {@link Meter} built from all of the provided parameters. */
        @Override
        public Meter build() {
            return registry.meter(buildMetricName());
        }

        /** Returns a {@link MetricName} that can be used to build a {@link Meter} with any {@link TaggedMetricRegistry}. */
        @Override
        public MetricName buildMetricName() {
            // Differs from the collected name only in safeName. The tags are identical, so the two
            // metrics line up per collector and pool.
            return MetricName.builder()
                    .safeName("jvm.gc.bytes.added")
                    .putSafeTags("collector", collector)
                    .putSafeTags("memoryPool", memoryPool)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    /**
     * Only the registry is shown, since the metric names are static and identical for every
     * instance.
     */
    @Override
    public String toString() {
        return "JvmMetrics{registry=" + registry + "}";
    }

}
