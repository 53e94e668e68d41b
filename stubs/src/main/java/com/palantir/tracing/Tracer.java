// Stand-in for an outside library: per-thread trace state, span start/complete, sampling and span observers.
package com.palantir.tracing;

import com.google.common.collect.ImmutableList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Each thread has at most one current trace holding a stack of open spans. Starting a span with no
 * trace on the thread starts a new trace, sampled by the installed sampler; that trace leaves the
 * thread when its last span completes. Completed spans of observable traces go to every subscribed
 * observer.
 */
public final class Tracer {
    private static final Logger log = LoggerFactory.getLogger(Tracer.class);

    /** The current trace id is also kept in the logging MDC under this key. */
    public static final String TRACE_ID_MDC_KEY = "traceId";

    private static final ThreadLocal<Trace> currentTrace = new ThreadLocal<>();
    private static final ConcurrentMap<String, SpanObserver> observers = new ConcurrentHashMap<>();
    private static volatile ImmutableList<SpanObserver> observersSnapshot = ImmutableList.of();
    private static volatile TraceSampler sampler = () -> false;

    private Tracer() {}

    public static boolean hasTraceId() {
        return currentTrace.get() != null;
    }

    /** The current trace id; throws when the thread has no trace (see {@link #hasTraceId()}). */
    public static String getTraceId() {
        Trace trace = currentTrace.get();
        if (trace == null) {
            throw new IllegalStateException("There is no trace on the current thread");
        }
        return trace.traceId;
    }

    /** True when the current thread has a trace and that trace is sampled. */
    public static boolean isTraceObservable() {
        Trace trace = currentTrace.get();
        return trace != null && trace.observable;
    }

    public static Optional<TraceMetadata> maybeGetTraceMetadata() {
        Trace trace = currentTrace.get();
        return trace == null ? Optional.empty() : Optional.of(trace.metadata());
    }

    public static void fastStartSpan(String operation) {
        fastStartSpan(operation, SpanType.LOCAL);
    }

    public static void fastStartSpan(String operation, SpanType type) {
        Trace trace = currentTrace.get();
        if (trace == null) {
            trace = Trace.newTrace(Tracers.randomId(), sample(Observability.UNDECIDED), null, null, true);
            setCurrent(trace);
        }
        trace.stack.push(OpenSpan.start(operation, trace.currentSpanId(), type));
    }

    /** Completes the innermost open span. Does nothing when there is none. */
    public static void fastCompleteSpan() {
        completeSpan(null, null);
    }

    public static <T> void fastCompleteSpan(TagTranslator<? super T> translator, T data) {
        completeSpan(translator, data);
    }

    /**
     * Registers an observer under a name, replacing any observer of that name. Returns the
     * replaced observer, or null.
     */
    @Nullable
    public static synchronized SpanObserver subscribe(String name, SpanObserver observer) {
        SpanObserver previous = observers.put(name, observer);
        observersSnapshot = ImmutableList.copyOf(observers.values());
        return previous;
    }

    @Nullable
    public static synchronized SpanObserver unsubscribe(String name) {
        SpanObserver previous = observers.remove(name);
        observersSnapshot = ImmutableList.copyOf(observers.values());
        return previous;
    }

    /** Decides the observability of traces started from now on. */
    public static void setSampler(TraceSampler newSampler) {
        sampler = newSampler;
    }

    /** A snapshot of the current thread's trace (open spans included), to hand back to {@link #setTrace}. */
    public static Optional<Trace> copyTrace() {
        Trace trace = currentTrace.get();
        return trace == null ? Optional.empty() : Optional.of(trace.copy());
    }

    /** Replaces the current thread's trace; empty leaves the thread without a trace. */
    public static void setTrace(Optional<Trace> trace) {
        setCurrent(trace.map(Trace::copy).orElse(null));
    }

    @Nullable
    static Trace currentTrace() {
        return currentTrace.get();
    }

    /** Installs a trace (or none) on this thread and returns the one it replaces. */
    @Nullable
    static Trace swap(@Nullable Trace trace) {
        Trace previous = currentTrace.get();
        setCurrent(trace);
        return previous;
    }

    static boolean sample(Observability observability) {
        switch (observability) {
            case SAMPLE:
                return true;
            case DO_NOT_SAMPLE:
                return false;
            case UNDECIDED:
            default:
                try {
                    return sampler.sample();
                } catch (RuntimeException e) {
                    log.warn("Trace sampler failed, not sampling", e);
                    return false;
                }
        }
    }

    static void notifyObservers(Span span) {
        for (SpanObserver observer : observersSnapshot) {
            try {
                observer.consume(span);
            } catch (RuntimeException e) {
                log.warn("Span observer failed", e);
            }
        }
    }

    static <T> Map<String, String> tags(@Nullable TagTranslator<? super T> translator, @Nullable T data) {
        Map<String, String> tags = new LinkedHashMap<>();
        if (translator != null) {
            try {
                translator.translate(Map::put, tags, data);
            } catch (RuntimeException e) {
                log.warn("Span tag translator failed", e);
            }
        }
        return tags;
    }

    private static <T> void completeSpan(@Nullable TagTranslator<? super T> translator, @Nullable T data) {
        Trace trace = currentTrace.get();
        if (trace == null) {
            return;
        }
        OpenSpan span = trace.stack.poll();
        if (span == null) {
            return;
        }
        if (trace.stack.isEmpty() && trace.clearWhenEmpty) {
            setCurrent(null);
        }
        if (trace.observable) {
            notifyObservers(span.complete(trace.traceId, tags(translator, data)));
        }
    }

    private static void setCurrent(@Nullable Trace trace) {
        if (trace == null) {
            currentTrace.remove();
            MDC.remove(TRACE_ID_MDC_KEY);
        } else {
            currentTrace.set(trace);
            MDC.put(TRACE_ID_MDC_KEY, trace.traceId);
        }
    }
}
