// Stand-in for an outside library: a value that can change, with subscribers and live mapped views.
package com.palantir.refreshable;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Refreshable<T> extends Supplier<T> {

    /** The latest value. */
    T current();

    @Override
    default T get() {
        return current();
    }

    /** Calls the subscriber at once with the current value, then on every change until disposed. */
    Disposable subscribe(Consumer<? super T> subscriber);

    /** A read-only view holding {@code function} applied to the latest value of this refreshable. */
    <R> Refreshable<R> map(Function<? super T, R> function);

    static <T> SettableRefreshable<T> create(T initialValue) {
        return new DefaultRefreshable<>(initialValue);
    }

    /** A refreshable that never changes. */
    static <T> Refreshable<T> only(T value) {
        return new DefaultRefreshable<>(value);
    }
}
