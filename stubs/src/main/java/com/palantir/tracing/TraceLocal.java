// Stand-in for an outside library: a value scoped to the current trace rather than to the thread.
package com.palantir.tracing;

import javax.annotation.Nullable;

/**
 * The value follows the trace to every thread the trace is attached to or carried to (detached
 * traces, wrapped executors). With no trace on the thread there is no value and set does nothing.
 */
public final class TraceLocal<T> {

    private TraceLocal() {}

    public static <T> TraceLocal<T> of() {
        return new TraceLocal<>();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public T get() {
        Trace trace = Tracer.currentTrace();
        return trace == null ? null : (T) trace.locals.get(this);
    }

    /** Returns false when there is no trace on the current thread to hold the value. */
    public boolean set(@Nullable T value) {
        Trace trace = Tracer.currentTrace();
        if (trace == null) {
            return false;
        }
        if (value == null) {
            trace.locals.remove(this);
        } else {
            trace.locals.put(this, value);
        }
        return true;
    }

    public void remove() {
        Trace trace = Tracer.currentTrace();
        if (trace != null) {
            trace.locals.remove(this);
        }
    }
}
