// Stand-in for an outside library: whether a new trace is sampled, or left to the sampler.
package com.palantir.tracing;

public enum Observability {
    SAMPLE,
    DO_NOT_SAMPLE,
    UNDECIDED
}
