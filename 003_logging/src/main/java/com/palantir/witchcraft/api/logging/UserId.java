/*
 * Keeps one non-null string as a separate type that Jackson writes and reads as a plain JSON
 * string, comparing instances only by that text.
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
public final class UserId {
    private final String value;

    private UserId(@Nonnull String value) {
        // Being private, this constructor can only be reached through of, which routes every value
        // through the null check.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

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
        return this == other || (other instanceof UserId && this.value.equals(((UserId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Jackson uses this factory when reading, passing the JSON string value straight to it.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static UserId of(@Nonnull String value) {
        return new UserId(value);
    }
}
