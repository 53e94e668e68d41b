/*
 * Adapts the open-source refreshable library to this package's Refreshable interface. A settable
 * library delegate holds the value, update pushes new values into it, and reads, subscriptions and
 * maps are forwarded to it. Mapped views are wrapped in an anonymous adapter that has no update
 * method, so only this root instance can be changed directly.
 */
package com.palantir.witchcraft.config;

import com.palantir.refreshable.SettableRefreshable;

import java.util.function.Consumer;
import java.util.function.Function;

public final class DefaultRefreshable<T> implements Refreshable<T> {

    private final com.palantir.refreshable.SettableRefreshable<T> openSourceDelegate;

    public DefaultRefreshable(T initial) {
        // The library's create returns a settable refreshable seeded with the initial value.
        this.openSourceDelegate = com.palantir.refreshable.Refreshable.create(initial);
    }

    public void update(T value) {
        openSourceDelegate.update(value);
    }

    @Override
    public T current() {
        return openSourceDelegate.current();
    }

    @Override
    public T get() {
        return openSourceDelegate.get();
    }

    @Override
    public Disposable subscribe(Consumer<? super T> throwingSubscriber) {
        // The library's subscription handle is turned into this package's Disposable through a
        // method reference to its dispose.
        return openSourceDelegate.subscribe(throwingSubscriber)::dispose;
    }

    @Override
    public <R> Refreshable<R> map(Function<? super T, R> function) {
        // The mapped library value is wrapped in a read-only adapter rather than another
        // DefaultRefreshable, so callers cannot update a derived view.
        return fromOpenSource(openSourceDelegate.map(function));
    }

    @Override
    public com.palantir.refreshable.Refreshable<T> toOpenSource() {
        return openSourceDelegate;
    }

    /**
     * Wraps any library refreshable. Its map calls back here, so a chain of maps stays wrapped at
     * every step.
     */
    private static <T> Refreshable<T> fromOpenSource(com.palantir.refreshable.Refreshable<T> openSource) {
        return new Refreshable<T>() {
            @Override
            public T current() {
                return openSource.current();
            }

            @Override
            public T get() {
                return openSource.get();
            }

            @Override
            public Disposable subscribe(Consumer<? super T> consumer) {
                return openSource.subscribe(consumer)::dispose;
            }

            @Override
            public <R> Refreshable<R> map(Function<? super T, R> function) {
                return DefaultRefreshable.fromOpenSource(openSource.map(function));
            }

            @Override
            public com.palantir.refreshable.Refreshable<T> toOpenSource() {
                return openSource;
            }
        };
    }
}
