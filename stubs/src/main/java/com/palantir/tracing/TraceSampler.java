// Stand-in for an outside library: decides whether a new trace is observable (sampled).
package com.palantir.tracing;

@FunctionalInterface
public interface TraceSampler {
    boolean sample();
}
