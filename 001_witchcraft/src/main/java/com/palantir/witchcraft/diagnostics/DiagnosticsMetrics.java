/*
 * Builds tagged diagnostics metrics over a TaggedMetricRegistry. Metric names are built once, each
 * tagged with library name, library version and the running Java version.
 */
package com.palantir.witchcraft.diagnostics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class DiagnosticsMetrics {
    /**
     * Falls back to "unknown" when the java.version property is unset.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    private static final MetricName jfrRecorderInitializationFailedMetricName = MetricName.builder()
            .safeName("diagnostics.jfr-recorder-initialization-failed")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();

    private static final MetricName diagnosticHyperionEteMetricName = MetricName.builder()
            .safeName("diagnostics.diagnostic-hyperion-ete")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();

    private final TaggedMetricRegistry registry;

    private DiagnosticsMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    static DiagnosticsMetrics of(TaggedMetricRegistry registry) {
        // Rejects a null registry here rather than when a metric is first requested.
        return new DiagnosticsMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    Meter jfrRecorderInitializationFailed() {
        return registry.meter(jfrRecorderInitializationFailedMetricName());
    }

    static MetricName jfrRecorderInitializationFailedMetricName() {
        return jfrRecorderInitializationFailedMetricName;
    }

    /**
     * Replaces any gauge already under this name, so only the latest supplier is reported.
     */
    void diagnosticHyperionEte(Gauge<? extends Number> gauge) {
        registry.registerWithReplacement(diagnosticHyperionEteMetricName(), gauge);
    }

    static MetricName diagnosticHyperionEteMetricName() {
        return diagnosticHyperionEteMetricName;
    }

    @Override
    public String toString() {
        return "DiagnosticsMetrics{registry=" + registry + "}";
    }
}
