/*
 * Gives a string its own type that converts to and from a JSON string unchanged; of is the only
 * way to build one, and it checks for null.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * String alias, written to and read from JSON as the plain string.
 */
public final class TraceId {
    private final String value;

    private TraceId(@Nonnull String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * Jackson serializes the whole object as the string this returns, for example "trace" rather
     * than an object with a value field.
     */
    @JsonValue
    public String get() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TraceId && this.value.equals(((TraceId) other).value));
    }

    @Override
    public int hashCode() {
        // Hashes exactly as the wrapped string does, which matches equals comparing only that
        // string.
        return value.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TraceId of(@Nonnull String value) {
        return new TraceId(value);
    }
}
