package com.palantir.witchcraft.config;

import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A value that may change over time. Subscribers and mapped views see each new value.
 * {@link DefaultRefreshable} is the implementation that can be updated.
 */
public interface Refreshable<T> extends Supplier<T> {

    /** Returns the current value. */
    T current();

    /** Returns the current value. */
    @Override
    T get();

    /** Calls the subscriber with the current value now and with each new value, until disposed. */
    Disposable subscribe(Consumer<? super T> subscriber);

    /** Returns a live view of this refreshable through the function. */
    <R> Refreshable<R> map(Function<? super T, R> function);

    /** Returns this refreshable as the library refreshable. */
    com.palantir.refreshable.Refreshable<T> toOpenSource();

    /** Returns a refreshable that always holds the value. */
    static <T> Refreshable<T> only(T value) {
        return new DefaultRefreshable<>(value);
    }

    /**
     * Returns a refreshable holding the first value of {@code poll}, which then polls again on the executor every
     * {@code interval}. A poll that throws is handed to {@code onError} and the last good value stays.
     */
    static <T> Refreshable<T> create(
            Supplier<T> poll,
            Consumer<? super Throwable> onError,
            ScheduledExecutorService executor,
            Duration interval) {
        DefaultRefreshable<T> refreshable = new DefaultRefreshable<>(poll.get());
        long intervalMillis = interval.toMillis();
        executor.scheduleWithFixedDelay(
                () -> {
                    try {
                        refreshable.update(poll.get());
                    } catch (Throwable t) {
                        onError.accept(t);
                    }
                },
                intervalMillis,
                intervalMillis,
                TimeUnit.MILLISECONDS);
        return refreshable;
    }
}
