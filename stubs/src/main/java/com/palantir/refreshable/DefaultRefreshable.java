// Stand-in for an outside library: the refreshable node behind roots and mapped views.
package com.palantir.refreshable;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A root is updated by its owner. A mapped view subscribes to its parent and updates itself with
 * the mapped value; the parent keeps the view alive, so a chain stays live without other
 * references. Notifications run under the node's lock, so subscribers see changes in order.
 */
final class DefaultRefreshable<T> implements SettableRefreshable<T> {

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private volatile T current;

    DefaultRefreshable(T initialValue) {
        this.current = initialValue;
    }

    @Override
    public T current() {
        return current;
    }

    @Override
    public synchronized void update(T value) {
        if (Objects.equals(current, value)) {
            return;
        }
        current = value;
        RuntimeException failure = null;
        for (Subscription subscription : subscriptions) {
            try {
                subscription.subscriber.accept(value);
            } catch (RuntimeException e) {
                // Every subscriber is still told; the first failure is rethrown afterwards.
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public synchronized Disposable subscribe(Consumer<? super T> subscriber) {
        Preconditions.checkNotNull(subscriber, "subscriber");
        // The first call happens before registering, so a failing subscriber is not kept.
        subscriber.accept(current);
        Subscription subscription = new Subscription(subscriber);
        subscriptions.add(subscription);
        return subscription;
    }

    @Override
    public <R> Refreshable<R> map(Function<? super T, R> function) {
        Preconditions.checkNotNull(function, "function");
        DefaultRefreshable<R> mapped;
        synchronized (this) {
            mapped = new DefaultRefreshable<>(function.apply(current));
            subscriptions.add(new Subscription(value -> mapped.update(function.apply(value))));
        }
        return new ReadOnlyView<>(mapped);
    }

    private final class Subscription implements Disposable {
        private final Consumer<? super T> subscriber;

        Subscription(Consumer<? super T> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void dispose() {
            subscriptions.remove(this);
        }
    }

    /** Hides update() from holders of a mapped view. */
    private static final class ReadOnlyView<T> implements Refreshable<T> {
        private final DefaultRefreshable<T> delegate;

        ReadOnlyView(DefaultRefreshable<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T current() {
            return delegate.current();
        }

        @Override
        public Disposable subscribe(Consumer<? super T> subscriber) {
            return delegate.subscribe(subscriber);
        }

        @Override
        public <R> Refreshable<R> map(Function<? super T, R> function) {
            return delegate.map(function);
        }

        @Override
        public String toString() {
            return "Refreshable{" + delegate.current() + '}';
        }
    }

    @Override
    public String toString() {
        return "Refreshable{" + current + '}';
    }
}
