package com.palantir.witchcraft.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.SharedMetricRegistries;
import com.google.common.annotations.Beta;
import com.palantir.sls.logging.metric.DefaultExemplarMetadataProvider;
import com.palantir.tritium.metrics.MetricRegistries;
import com.palantir.tritium.metrics.registry.AbstractTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.DropwizardTaggedMetricSet;
import com.palantir.tritium.metrics.registry.LockFreeExponentiallyDecayingReservoirWithExemplars;
import com.palantir.tritium.metrics.registry.SharedTaggedMetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

/**
 * An enum with no constants cannot be instantiated and serves only to hold static factories.
 */
public enum Metrics {
    ;

    /**
     * Creates a {@link MetricRegistry} that is provided as default metric registry to {@link SharedMetricRegistries}.
     */
    public static MetricRegistry createDefaultRegistry() {
        MetricRegistry metrics = MetricRegistries.createWithLockFreeExponentiallyDecayingReservoirs();
        // bind the shared instance to our default, ignoring if it has already been set
        try {
            // SharedMetricRegistries accepts only one default, and a later call throws
            // IllegalStateException. That exception is swallowed, so the first registry stays
            // shared and later ones are returned without being shared.
            SharedMetricRegistries.setDefault("witchcraft", metrics);
        } catch (IllegalStateException e) {
            // ignore
        }
        return metrics;
    }

    /**
     * Creates a tagged metric registry with some initial sub registries.
     */
    public static TaggedMetricRegistry createTaggedMetricRegistry() {
        TaggedMetricRegistry taggedMetricRegistry = new DefaultTaggedMetricRegistry();
        registerDefaultMetrics(taggedMetricRegistry);
        return taggedMetricRegistry;
    }

    /**
     * Creates a {@link TaggedMetricRegistry} whose reservoirs are of type
     * {@link LockFreeExponentiallyDecayingReservoirWithExemplars}, with initial sub registries.
     * <p>
     * This is an experimental feature. These APIs are subject to change without notice.
     */
    @Beta
    public static TaggedMetricRegistry createTaggedMetricRegistryWithExemplars() {
        // The empty body makes an anonymous subclass of the abstract registry. The supplier is
        // called for each new reservoir, so every histogram and timer gets its own exemplar
        // reservoir.
        TaggedMetricRegistry taggedMetricRegistry = new AbstractTaggedMetricRegistry(
                () -> LockFreeExponentiallyDecayingReservoirWithExemplars.builder()
                        .exemplarProvider(DefaultExemplarMetadataProvider.INSTANCE)
                        .build()) {};
        registerDefaultMetrics(taggedMetricRegistry);
        return taggedMetricRegistry;
    }

    /**
     * Backwards compatibility method for combining a TaggedMetricRegistry with a MetricRegistry.
     *
     * @param tagged The TaggedMetricRegistry.
     * @param untagged The MetricRegistry.
     */
    public static void addCodahaleToTaggedMetricRegistry(TaggedMetricRegistry tagged, MetricRegistry untagged) {
        // Untagged metrics appear under the tag registry=codahale.
        tagged.addMetrics(
                "registry",
                "codahale",
                new DropwizardTaggedMetricSet(untagged));
    }

    /**
     * Both tagged factories share this setup: the Tritium singleton is added under
     * registry=tritium-singleton, and the JVM metrics are registered.
     */
    private static void registerDefaultMetrics(TaggedMetricRegistry metrics) {
        metrics.addMetrics("registry", "tritium-singleton", SharedTaggedMetricRegistries.getSingleton());
        com.palantir.tritium.metrics.jvm.JvmMetrics.register(metrics);
    }
}
