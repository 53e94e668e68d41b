/*
 * Holds a single value that the factory creates on the first get call and that later calls return
 * unchanged.
 */
package com.palantir.witchcraft;

import com.palantir.logsafe.Preconditions;

import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Lazily creates its value from the factory on first access and caches it.
 */
@NotThreadSafe
final class OptionalComponent<T> {
    private final Supplier<T> factory;
    @Nullable
    private T value;

    OptionalComponent(Supplier<T> factory) {
        this.factory = Preconditions.checkNotNull(factory, "factory is required");
    }

    T get() {
        T current = value;
        // Null marks the value as not yet created, which is why the factory must never return
        // null.
        if (current == null) {
            // If the factory throws, the value stays null and the next get calls the factory
            // again. Callers must keep access to one thread, because concurrent first calls could
            // each run the factory.
            current = Preconditions.checkNotNull(factory.get(), "Factory mustn't produce null values");
            this.value = current;
        }
        return current;
    }

    boolean isInitialized() {
        return value != null;
    }

    @Override
    public String toString() {
        return "OptionalComponent{"
                + "factory=" + factory
                + ", value=" + value
                + '}';
    }
}
