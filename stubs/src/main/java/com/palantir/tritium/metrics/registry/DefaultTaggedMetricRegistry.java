// Stand-in for an outside library: the default tagged metric registry, with lock-free exponentially decaying reservoirs.
package com.palantir.tritium.metrics.registry;

import com.codahale.metrics.LockFreeExponentiallyDecayingReservoir;

public final class DefaultTaggedMetricRegistry extends AbstractTaggedMetricRegistry {

    public DefaultTaggedMetricRegistry() {
        super(() -> LockFreeExponentiallyDecayingReservoir.builder().build());
    }
}
