// Stand-in for an outside library: a named log argument, marked safe or unsafe for logging.
package com.palantir.logsafe;

import java.util.Objects;
import javax.annotation.Nullable;

public abstract class Arg<T> {
    private final String name;

    @Nullable
    private final T value;

    protected Arg(String name, @Nullable T value) {
        this.name = Objects.requireNonNull(name, "name");
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    @Nullable
    public final T getValue() {
        return value;
    }

    public abstract boolean isSafeForLogging();

    @Override
    public final boolean equals(Object other) {
        return other != null
                && other.getClass() == getClass()
                && name.equals(((Arg<?>) other).name)
                && Objects.equals(value, ((Arg<?>) other).value);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(getClass(), name, value);
    }

    @Override
    public final String toString() {
        return name + "=" + value;
    }
}
