// Stand-in for an outside library: reads a request's deadline and keeps it with the request's trace.
package com.palantir.deadlines;

import com.google.common.math.LongMath;
import com.palantir.tracing.TraceLocal;
import java.time.Duration;
import java.util.Optional;
import javax.annotation.Nullable;

/**
 * A caller sends its deadline as the {@value #DEADLINE_HEADER} request header: the number of
 * seconds it is willing to wait, as a non-negative decimal (e.g. "2.5"). The effective deadline is
 * the earlier of that and the endpoint's own deadline. It is stored with the current trace, so it
 * is seen wherever that trace is attached, and nowhere without a trace.
 */
public final class Deadlines {
    public static final String DEADLINE_HEADER = "X-Request-Deadline";

    private static final TraceLocal<DeadlineState> state = TraceLocal.of();

    private Deadlines() {}

    /**
     * Records the deadline of the request being handled. Throws IllegalArgumentException for an
     * unparseable header, recording nothing.
     */
    public static <T> void parseFromRequest(
            Optional<Duration> internalDeadline,
            T request,
            RequestDecodingAdapter<T> adapter,
            Enforcement enforcement) {
        if (enforcement == Enforcement.DISABLED) {
            state.remove();
            return;
        }
        Optional<Duration> fromHeader = parseHeader(adapter.maybeFirstHeader(request, DEADLINE_HEADER));
        Optional<Duration> deadline = earliest(fromHeader, internalDeadline);
        if (deadline.isEmpty()) {
            state.remove();
            return;
        }
        state.set(new DeadlineState(LongMath.saturatedAdd(System.nanoTime(), saturatedNanos(deadline.get()))));
    }

    /**
     * Time left until the current request's deadline (zero or negative once it has passed). Empty
     * without a deadline or after {@link #disableFurtherDeadlinePropagation()}.
     */
    public static Optional<Duration> getRemainingDeadline() {
        DeadlineState current = state.get();
        if (current == null || !current.propagate) {
            return Optional.empty();
        }
        long remainingNanos = LongMath.saturatedSubtract(current.deadlineNanoTime, System.nanoTime());
        return Optional.of(Duration.ofNanos(remainingNanos));
    }

    /** The deadline no longer applies to work done from here on in this trace. */
    public static void disableFurtherDeadlinePropagation() {
        DeadlineState current = state.get();
        if (current != null) {
            current.propagate = false;
        }
    }

    private static Optional<Duration> parseHeader(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        double seconds;
        try {
            seconds = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Deadline header is not a number of seconds", e);
        }
        if (!Double.isFinite(seconds) || seconds < 0) {
            throw new IllegalArgumentException("Deadline header must be a finite, non-negative number of seconds");
        }
        // the cast saturates at Long.MAX_VALUE
        return Optional.of(Duration.ofNanos((long) (seconds * 1e9)));
    }

    private static Optional<Duration> earliest(Optional<Duration> first, Optional<Duration> second) {
        if (first.isEmpty()) {
            return second;
        }
        if (second.isEmpty()) {
            return first;
        }
        return Optional.of(first.get().compareTo(second.get()) <= 0 ? first.get() : second.get());
    }

    private static long saturatedNanos(Duration duration) {
        try {
            return duration.toNanos();
        } catch (ArithmeticException e) {
            return duration.isNegative() ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
    }

    private static final class DeadlineState {
        private final long deadlineNanoTime;
        private volatile boolean propagate = true;

        DeadlineState(long deadlineNanoTime) {
            this.deadlineNanoTime = deadlineNanoTime;
        }
    }

    public enum Enforcement {
        /** Request deadlines are ignored. */
        DISABLED,
        /** Deadlines are recorded and propagated; acting on them is left to the code that reads them. */
        DEFER
    }

    /** Reads headers from a server's request type. */
    public interface RequestDecodingAdapter<T> {
        /** Superseded by {@link #maybeFirstHeader}. */
        @Deprecated
        Optional<String> getFirstHeader(T request, String headerName);

        @Nullable
        default String maybeFirstHeader(T request, String headerName) {
            return getFirstHeader(request, headerName).orElse(null);
        }
    }
}
