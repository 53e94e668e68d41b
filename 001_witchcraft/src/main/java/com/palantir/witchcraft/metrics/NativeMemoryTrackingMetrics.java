/*
 * Registers JVM native memory tracking gauges in a tagged metric registry under fixed metric
 * names. Each name is tagged with the library name, the library version and the running Java
 * version. Totals and the consecutive-failure count are registered with one-call methods.
 * Per-category reserved, committed and utilization gauges go through a two-step builder: call
 * category once, then call build or buildMetricName. Each builder is an inner class that reads the
 * enclosing instance's registry, and every registration replaces any gauge already held under the
 * same name, so registering again swaps the gauge instead of failing.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Gauge;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

public final class NativeMemoryTrackingMetrics {
    /**
     * Read once at class load and set to "unknown" when the property is absent; it feeds the
     * javaVersion tag on every name in this class.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";
    /**
     * The three total names are built once and shared, so each total getter returns the same
     * instance; they carry the same three tags and differ only in the safe name.
     */
    private static final MetricName totalReservedMetricName = MetricName.builder()
            .safeName("jvm.native.memory.tracking.total.reserved")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName totalCommittedMetricName = MetricName.builder()
            .safeName("jvm.native.memory.tracking.total.committed")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName totalUtilizationMetricName = MetricName.builder()
            .safeName("jvm.native.memory.tracking.total.utilization")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    /**
     * Target of every registration, including those made by the inner builders through the
     * enclosing instance.
     */
    private final TaggedMetricRegistry registry;

    private NativeMemoryTrackingMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static NativeMemoryTrackingMetrics of(TaggedMetricRegistry registry) {
        // A null registry fails here at construction rather than at the first registration.
        return new NativeMemoryTrackingMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    /**
     * The amount of memory reserved by JVM across all categories.
     * <p>
     * type = GAUGE
     */
    public void totalReserved(Gauge<? extends Number> gauge) {
        // Because this uses registerWithReplacement, calling it twice leaves only the second gauge
        // registered under the name.
        registry.registerWithReplacement(totalReservedMetricName(), gauge);
    }

    public static MetricName totalReservedMetricName() {
        return totalReservedMetricName;
    }

    /**
     * The amount of memory committed by JVM across all categories.
     * <p>
     * type = GAUGE
     */
    public void totalCommitted(Gauge<? extends Number> gauge) {
        // Same replacement rule as totalReserved, under the committed total name.
        registry.registerWithReplacement(totalCommittedMetricName(), gauge);
    }

    public static MetricName totalCommittedMetricName() {
        return totalCommittedMetricName;
    }

    /**
     * The memory utilization of the JVM across all categories.
     * <p>
     * type = GAUGE
     */
    public void totalUtilization(Gauge<? extends Number> gauge) {
        // Same replacement rule, under the utilization total name.
        registry.registerWithReplacement(totalUtilizationMetricName(), gauge);
    }

    public static MetricName totalUtilizationMetricName() {
        return totalUtilizationMetricName;
    }

    /**
     * The amount of memory reserved by JVM.
     * <p>
     * type = GAUGE
     */
    @CheckReturnValue
    public ReservedBuilderCategoryStage reserved() {
        // Each call returns a fresh builder with no category, so separate calls never share
        // category state.
        return new ReservedBuilder();
    }

    /**
     * The amount of memory committed by JVM.
     * <p>
     * type = GAUGE
     */
    @CheckReturnValue
    public CommittedBuilderCategoryStage committed() {
        return new CommittedBuilder();
    }

    /**
     * The memory utilization of the JVM.
     * <p>
     * type = GAUGE
     */
    @CheckReturnValue
    public UtilizationBuilderCategoryStage utilization() {
        return new UtilizationBuilder();
    }

    /**
     * Number of consecutive failures of Native Memory Tracking reporting.
     * <p>
     * type = GAUGE
     */
    public void numConsecutiveFailures(Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(numConsecutiveFailuresMetricName(), gauge);
    }

    /**
     * Unlike the totals, this name is rebuilt on each call and also carries a sourcepackage tag,
     * so it has four tags rather than three.
     */
    public static MetricName numConsecutiveFailuresMetricName() {
        return MetricName.builder()
                .safeName("jvm.native.memory.tracking.numConsecutiveFailures")
                .putSafeTags("sourcepackage", "com.palantir.log-receiver:log-receiver")
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    @Override
    public String toString() {
        // Shows only the registry; the static metric names are not part of the text.
        return "NativeMemoryTrackingMetrics{" + "registry=" + registry + '}';
    }

    /**
     * Final stage of the reserved builder, reachable only after a category is set: build registers
     * the gauge, while buildMetricName only returns the name.
     */
    public interface ReservedBuildStage {
        /** The amount of memory reserved by JVM across a category. */
        void build(Gauge<? extends Number> gauge);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    /**
     * First stage, where the only step offered is choosing the category.
     */
    public interface ReservedBuilderCategoryStage {
        @CheckReturnValue
        ReservedBuildStage category(@Safe String category);
    }

    /**
     * One object serves both stages: category returns this, typed as the build stage, so a caller
     * can reach build or buildMetricName only after choosing a category.
     */
    private final class ReservedBuilder
            implements ReservedBuilderCategoryStage, ReservedBuildStage {

        private String category;

        @Override
        public ReservedBuilder category(@Safe String category) {
            // Setting the category a second time throws, so one builder carries exactly one
            // category tag; a null category is rejected on the next line.
            Preconditions.checkState(this.category == null, "category is already set");
            this.category = Preconditions.checkNotNull(category, "category is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> gauge) {
            // Registers through the outer instance's registry. Example:
            // reserved().category("heap").build(g) registers g under
            // jvm.native.memory.tracking.reserved with category=heap, replacing any earlier gauge
            // for that category.
            NativeMemoryTrackingMetrics.this.registry.registerWithReplacement(buildMetricName(), gauge);
        }

        @Override
        public MetricName buildMetricName() {
            // The name is rebuilt on each call from the stored category, so two builders given the
            // same category produce the same name and tags.
            return MetricName.builder()
                    .safeName("jvm.native.memory.tracking.reserved")
                    .putSafeTags("category", category)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    public interface CommittedBuildStage {
        /** The amount of memory committed by JVM across a category. */
        void build(Gauge<? extends Number> gauge);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    public interface CommittedBuilderCategoryStage {
        @CheckReturnValue
        CommittedBuildStage category(@Safe String category);
    }

    /**
     * Same two-stage pattern as the reserved builder, for committed memory under its own safe
     * name.
     */
    private final class CommittedBuilder
            implements CommittedBuilderCategoryStage, CommittedBuildStage {

        private String category;

        @Override
        public CommittedBuilder category(@Safe String category) {
            // Same one-shot, non-null rule for the category as in the reserved builder.
            Preconditions.checkState(this.category == null, "category is already set");
            this.category = Preconditions.checkNotNull(category, "category is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> gauge) {
            NativeMemoryTrackingMetrics.this.registry.registerWithReplacement(buildMetricName(), gauge);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("jvm.native.memory.tracking.committed")
                    .putSafeTags("category", category)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    public interface UtilizationBuildStage {
        /** The memory utilization of the JVM across a category. */
        void build(Gauge<? extends Number> gauge);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    public interface UtilizationBuilderCategoryStage {
        @CheckReturnValue
        UtilizationBuildStage category(@Safe String category);
    }

    /**
     * Same two-stage pattern for utilization; only the safe name in buildMetricName differs.
     */
    private final class UtilizationBuilder
            implements UtilizationBuilderCategoryStage, UtilizationBuildStage {

        private String category;

        @Override
        public UtilizationBuilder category(@Safe String category) {
            Preconditions.checkState(this.category == null, "category is already set");
            this.category = Preconditions.checkNotNull(category, "category is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> gauge) {
            NativeMemoryTrackingMetrics.this.registry.registerWithReplacement(buildMetricName(), gauge);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("jvm.native.memory.tracking.utilization")
                    .putSafeTags("category", category)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }
}
