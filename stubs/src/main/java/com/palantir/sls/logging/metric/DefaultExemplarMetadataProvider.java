// Stand-in for an outside library: tags metric exemplars with the current trace id when that trace is sampled.
package com.palantir.sls.logging.metric;

import com.palantir.tracing.Tracer;
import com.palantir.tritium.metrics.registry.ExemplarMetadataProvider;
import javax.annotation.Nullable;

public enum DefaultExemplarMetadataProvider implements ExemplarMetadataProvider<String> {
    INSTANCE;

    /** The current trace id, or null when the thread has no sampled trace. */
    @Nullable
    @Override
    public String collect() {
        return Tracer.isTraceObservable() ? Tracer.getTraceId() : null;
    }
}
