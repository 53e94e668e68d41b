/*
 * Defers the timed scheduling calls of a ScheduledExecutorService until a lifecycle start, while
 * plain execute and submit calls reach the delegate at once through the forwarding base class.
 * Each held call is kept as a supplier inside a DeferredFuture on the pending list. Starting runs
 * the suppliers, and each future then answers through the delegate's future. Every read and write
 * of started and pending happens under the outer instance's monitor, so a call made during start
 * either joins the list before it is copied or sees started and schedules directly. A
 * DeferredFuture settles once, as scheduled or cancelled, guarded by its own monitor and a
 * one-shot latch.
 */
package com.palantir.witchcraft;

import com.google.common.util.concurrent.ForwardingExecutorService;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

/**
 * Holds what is scheduled on it until its {@link #managedLifeCycle()} starts, then hands it to the delegate. Tasks
 * that are executed or submitted without a schedule go to the delegate at once.
 */
final class DelayStartingScheduledExecutorService extends ForwardingExecutorService
        implements ScheduledExecutorService {
    private final ScheduledExecutorService delegate;
    /**
     * Held futures in call order; start and stop both empty it, so the lifecycle schedules or
     * cancels each held future at most once.
     */
    private final List<DeferredFuture<?>> pending = new ArrayList<>();
    /**
     * Set only by start and never cleared; guarded by the outer monitor.
     */
    private boolean started;

    DelayStartingScheduledExecutorService(ScheduledExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    protected ScheduledExecutorService delegate() {
        return delegate;
    }

    /** Starting hands the held schedules to the delegate; stopping cancels those never handed on. */
    ManagedLifeCycle managedLifeCycle() {
        return new ManagedLifeCycle() {
            @Override
            public void start() {
                List<DeferredFuture<?>> toSchedule;
                // The list is copied and cleared under the lock but scheduled after it is
                // released, so defer calls from other threads do not wait while the delegate
                // schedules, and the loop never walks the shared list.
                synchronized (DelayStartingScheduledExecutorService.this) {
                    started = true;
                    toSchedule = new ArrayList<>(pending);
                    pending.clear();
                }
                toSchedule.forEach(DeferredFuture::schedule);
            }

            @Override
            public void stop() {
                synchronized (DelayStartingScheduledExecutorService.this) {
                    // cancel(false) on a held future marks it cancelled and opens its latch, so
                    // any thread blocked in get wakes and gets a CancellationException.
                    pending.forEach(future -> future.cancel(false));
                    pending.clear();
                }
            }
        };
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return defer(() -> delegate.schedule(command, delay, unit));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return defer(() -> delegate.schedule(callable, delay, unit));
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return defer(() -> delegate.scheduleAtFixedRate(command, initialDelay, period, unit));
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return defer(() -> delegate.scheduleWithFixedDelay(command, initialDelay, delay, unit));
    }

    /**
     * Synchronized on the outer instance, so the check of started and the append to pending cannot
     * interleave with start's copy-and-clear.
     */
    private synchronized <V> ScheduledFuture<V> defer(Supplier<ScheduledFuture<V>> scheduling) {
        if (started) {
            return scheduling.get();
        }
        DeferredFuture<V> future = new DeferredFuture<>(scheduling);
        pending.add(future);
        return future;
    }

    /** A future for a schedule that is held; once scheduled it answers through the delegate's future. */
    private static final class DeferredFuture<V> implements ScheduledFuture<V> {
        private final Supplier<ScheduledFuture<V>> scheduling;
        private final CountDownLatch settled = new CountDownLatch(1);
        private volatile ScheduledFuture<V> scheduled;
        private volatile boolean cancelled;

        DeferredFuture(Supplier<ScheduledFuture<V>> scheduling) {
            this.scheduling = scheduling;
        }

        /**
         * Shares this future's monitor with cancel: if cancel wins, scheduled stays null and the
         * supplier never runs; if it loses, cancel goes to the delegate's future. The latch is
         * counted down in both cases so every get wakes.
         */
        synchronized void schedule() {
            if (!cancelled) {
                scheduled = scheduling.get();
            }
            settled.countDown();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            if (scheduled != null) {
                return scheduled.cancel(mayInterruptIfRunning);
            }
            // Only the first cancel of a held future returns true; repeating it returns false.
            boolean wasCancelled = cancelled;
            cancelled = true;
            settled.countDown();
            return !wasCancelled;
        }

        @Override
        public boolean isCancelled() {
            ScheduledFuture<V> current = scheduled;
            // While held, isCancelled and isDone both report only the cancelled flag, so a held
            // future that was not cancelled is neither done nor cancelled.
            return current == null ? cancelled : current.isCancelled();
        }

        @Override
        public boolean isDone() {
            ScheduledFuture<V> current = scheduled;
            return current == null ? cancelled : current.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            settled.await();
            return scheduledOrCancelled().get();
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // The timeout applies to the latch wait and then again to the delegate's get, so a 5
            // second timeout can wait close to 10 seconds in all.
            if (!settled.await(timeout, unit)) {
                throw new TimeoutException();
            }
            return scheduledOrCancelled().get(timeout, unit);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            ScheduledFuture<V> current = scheduled;
            // A held future reports Long.MAX_VALUE, so compareTo orders it after every future that
            // already has a real delay.
            return current == null ? Long.MAX_VALUE : current.getDelay(unit);
        }

        @Override
        public int compareTo(Delayed other) {
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
        }

        private ScheduledFuture<V> scheduledOrCancelled() {
            ScheduledFuture<V> current = scheduled;
            if (current == null) {
                // The latch can open with no delegate future only when cancel settled it before
                // schedule ran.
                throw new CancellationException();
            }
            return current;
        }
    }
}
