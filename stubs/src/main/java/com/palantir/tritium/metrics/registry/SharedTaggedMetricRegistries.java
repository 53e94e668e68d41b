// Stand-in for an outside library: the process-wide tagged metric registry.
package com.palantir.tritium.metrics.registry;

public final class SharedTaggedMetricRegistries {
    private static final TaggedMetricRegistry SINGLETON = new DefaultTaggedMetricRegistry();

    private SharedTaggedMetricRegistries() {}

    public static TaggedMetricRegistry getSingleton() {
        return SINGLETON;
    }
}
