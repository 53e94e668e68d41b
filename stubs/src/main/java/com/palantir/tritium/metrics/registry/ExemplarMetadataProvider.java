// Stand-in for an outside library: supplies the metadata recorded with an exemplar (for example the current trace).
package com.palantir.tritium.metrics.registry;

import javax.annotation.Nullable;

@FunctionalInterface
public interface ExemplarMetadataProvider<T> {

    /** The metadata for a value recorded now, or null when there is none. */
    @Nullable
    T collect();
}
