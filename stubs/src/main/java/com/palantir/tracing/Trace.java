// Stand-in for an outside library: the trace state of one thread (ids, sampling, open spans).
package com.palantir.tracing;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;

/** Opaque to callers: obtained from {@link Tracer#copyTrace()} and handed back to {@link Tracer#setTrace}. */
public final class Trace {
    final String traceId;
    final boolean observable;
    @Nullable
    final String requestId;
    /** Parent of a span started while no span of this trace is open on the thread. */
    @Nullable
    final String parentSpanId;
    /** Trace-scoped values, shared by every copy of the trace (see TraceLocal). */
    final Map<TraceLocal<?>, Object> locals;
    /** A trace that a thread started itself leaves the thread when its last span completes. */
    final boolean clearWhenEmpty;

    final Deque<OpenSpan> stack;

    private Trace(
            String traceId,
            boolean observable,
            @Nullable String requestId,
            @Nullable String parentSpanId,
            Map<TraceLocal<?>, Object> locals,
            boolean clearWhenEmpty,
            Deque<OpenSpan> stack) {
        this.traceId = traceId;
        this.observable = observable;
        this.requestId = requestId;
        this.parentSpanId = parentSpanId;
        this.locals = locals;
        this.clearWhenEmpty = clearWhenEmpty;
        this.stack = stack;
    }

    static Trace newTrace(
            String traceId,
            boolean observable,
            @Nullable String requestId,
            @Nullable String parentSpanId,
            boolean clearWhenEmpty) {
        return new Trace(
                traceId,
                observable,
                requestId,
                parentSpanId,
                new ConcurrentHashMap<>(),
                clearWhenEmpty,
                new ArrayDeque<>());
    }

    /** The same trace continued elsewhere: new spans become children of the current span. */
    Trace detachedCopy() {
        return new Trace(traceId, observable, requestId, currentSpanId(), locals, false, new ArrayDeque<>());
    }

    /** A snapshot with the same open spans. */
    Trace copy() {
        return new Trace(traceId, observable, requestId, parentSpanId, locals, clearWhenEmpty, new ArrayDeque<>(stack));
    }

    @Nullable
    String currentSpanId() {
        OpenSpan top = stack.peek();
        return top == null ? parentSpanId : top.spanId();
    }

    TraceMetadata metadata() {
        return new TraceMetadata(traceId, currentSpanId(), requestId);
    }
}
