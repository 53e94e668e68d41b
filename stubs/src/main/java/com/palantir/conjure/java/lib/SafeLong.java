// Stand-in for an outside library: a long limited to the range that JSON numbers carry exactly.
package com.palantir.conjure.java.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class SafeLong implements Comparable<SafeLong> {
    private static final long MAX = (1L << 53) - 1;

    private final long value;

    private SafeLong(long value) {
        if (value < -MAX || value > MAX) {
            throw new IllegalArgumentException("number must be safely representable in JSON: " + value);
        }
        this.value = value;
    }

    @JsonCreator
    public static SafeLong of(long value) {
        return new SafeLong(value);
    }

    @JsonValue
    public long longValue() {
        return value;
    }

    @Override
    public int compareTo(SafeLong other) {
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SafeLong && ((SafeLong) other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
