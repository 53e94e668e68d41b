// Stand-in for an outside library: receives every completed span of an observable trace.
package com.palantir.tracing;

@FunctionalInterface
public interface SpanObserver {
    void consume(Span span);
}
