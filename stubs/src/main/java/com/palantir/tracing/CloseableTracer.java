// Stand-in for an outside library: a span on the current thread's trace that completes on close.
package com.palantir.tracing;

import com.google.errorprone.annotations.MustBeClosed;
import javax.annotation.Nullable;

public final class CloseableTracer implements AutoCloseable {
    @Nullable
    private final TagTranslator<Object> translator;

    @Nullable
    private final Object data;

    private boolean closed;

    private CloseableTracer(@Nullable TagTranslator<Object> translator, @Nullable Object data) {
        this.translator = translator;
        this.data = data;
    }

    /** Opens a span, starting a new trace when the thread has none. */
    @MustBeClosed
    public static CloseableTracer startSpan(String operation) {
        Tracer.fastStartSpan(operation);
        return new CloseableTracer(null, null);
    }

    /** As {@link #startSpan(String)}; the translator tags the span with {@code data} when it completes. */
    @MustBeClosed
    @SuppressWarnings("unchecked")
    public static <T> CloseableTracer startSpan(String operation, TagTranslator<? super T> translator, T data) {
        Tracer.fastStartSpan(operation);
        return new CloseableTracer((TagTranslator<Object>) translator, data);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (translator == null) {
            Tracer.fastCompleteSpan();
        } else {
            Tracer.fastCompleteSpan(translator, data);
        }
    }
}
