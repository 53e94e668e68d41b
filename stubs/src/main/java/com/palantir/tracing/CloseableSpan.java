// Stand-in for an outside library: a scope that restores the thread's previous trace state on close.
package com.palantir.tracing;

public interface CloseableSpan extends AutoCloseable {
    @Override
    void close();
}
