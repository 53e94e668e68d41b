package com.palantir.witchcraft;

import com.codahale.metrics.Clock;
import com.google.common.annotations.VisibleForTesting;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Approximates a sliding window of dropped requests. The window is broken down into fixed-width buckets of
 * BUCKET_DURATION_SECONDS each. Returns true once dropped requests have been observed in WINDOW_DURATION_BUCKETS
 * buckets without a gap of two or more buckets.
 */
final class DroppedRequestSlidingWindow {

    private static final int BUCKET_DURATION_SECONDS = 5;

    /** The number of buckets that make up the window. */
    @VisibleForTesting
    static final int WINDOW_DURATION_BUCKETS = 30;

    @VisibleForTesting
    static final long BUCKET_DURATION_NANOS = Duration.ofSeconds(BUCKET_DURATION_SECONDS).toNanos();

    private static final AtomicReferenceFieldUpdater<DroppedRequestSlidingWindow, State> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(DroppedRequestSlidingWindow.class, State.class, "state");

    private final Clock clock;

    private volatile State state;

    DroppedRequestSlidingWindow() {
        this(Clock.defaultClock());
    }

    @VisibleForTesting
    DroppedRequestSlidingWindow(Clock clock) {
        this.clock = clock;
        // lastTick starts just over two buckets in the past, so the first markDropped always
        // resets to a fresh state with zero observed buckets.
        this.state =
                new State(clock.getTick() - (2 * BUCKET_DURATION_NANOS) - 1, 0);
    }

    boolean markDropped() {
        State currentState = state;
        State newState = doUpdate(currentState);
        // Equal states skip the CAS. If the CAS loses, the result comes from the winning thread's
        // state, and this update is dropped rather than retried.
        if (Objects.equals(newState, currentState) || stateUpdater.compareAndSet(this, currentState, newState)) {
            return isDegraded(newState);
        } else {
            return isDegraded(state);
        }
    }

    private static boolean isDegraded(State state) {
        // numObserved rises by at most one per bucket, so degradation needs about 30 × 5 s = 150 s
        // of steady drops after the first.
        return state.numObserved() >= WINDOW_DURATION_BUCKETS;
    }

    private State doUpdate(State currentState) {
        long now = clock.getTick();
        long elapsedNanos = now - currentState.lastTick();
        if (elapsedNanos >= (BUCKET_DURATION_NANOS * 2)) {
            // This sycnhronously updates the state. The reason is that if numObserved is to drop from N to 0,
            // we can do so very quickly if it's been > 2 buckets without any dropped requests.
            return new State(now, 0);
        }

        if (elapsedNanos >= BUCKET_DURATION_NANOS) {
            // update to the next bucket
            // warning: only correct if markDropped is called regularly (at least every BUCKET_DURATION_SECONDS)
            return new State(
                    currentState.lastTick() + BUCKET_DURATION_NANOS,
                    Math.min(WINDOW_DURATION_BUCKETS, currentState.numObserved() + 1));
        } else {
            // still in current bucket
            // warning: since the bucket is the same, adding more dropped entries will not cause state updates
            return currentState;
        }
    }

    private record State(long lastTick, int numObserved) {}
}
