// Stand-in for an outside library: a span not bound to a thread, completed explicitly, e.g. one per request.
package com.palantir.tracing;

import com.google.errorprone.annotations.MustBeClosed;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DetachedSpan implements Detached {
    private final Trace trace;
    private final OpenSpan span;
    private final AtomicBoolean completed = new AtomicBoolean();

    private DetachedSpan(Trace trace, OpenSpan span) {
        this.trace = trace;
        this.span = span;
    }

    /**
     * Starts the root span of this process's part of a trace, continuing {@code traceId} from
     * {@code parentSpanId}. A server-incoming span also gets a new request id.
     */
    public static DetachedSpan start(
            Observability observability,
            String traceId,
            Optional<String> parentSpanId,
            String operation,
            SpanType type) {
        String requestId = type == SpanType.SERVER_INCOMING ? Tracers.randomId() : null;
        OpenSpan span = OpenSpan.start(operation, parentSpanId.orElse(null), type);
        Trace trace = Trace.newTrace(traceId, Tracer.sample(observability), requestId, span.spanId(), false);
        return new DetachedSpan(trace, span);
    }

    /** Spans started while attached are children of this span. */
    @Override
    @MustBeClosed
    public CloseableSpan attach() {
        Trace previous = Tracer.swap(trace.detachedCopy());
        return () -> Tracer.swap(previous);
    }

    /** Completes the span once; later calls do nothing. */
    public <T> void complete(TagTranslator<? super T> translator, T data) {
        if (completed.compareAndSet(false, true) && trace.observable) {
            Tracer.notifyObservers(span.complete(trace.traceId, Tracer.tags(translator, data)));
        }
    }
}
