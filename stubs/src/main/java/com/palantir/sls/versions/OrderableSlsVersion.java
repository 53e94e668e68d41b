// Stand-in for an outside library: a product version such as "1.2.3" or "1.2.3-rc4", ordered by its numbers.
package com.palantir.sls.versions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.Comparator;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A release candidate orders before the release of the same numbers. */
public final class OrderableSlsVersion implements Comparable<OrderableSlsVersion> {
    /**
     * Only plain releases and -rcN forms match this pattern, so this stub rejects snapshot
     * versions such as 1.2.3-4-gabcdef and 1.2.3-rc4-5-gabcdef, which the public sls-version
     * library's OrderableSlsVersion accepts and orders.
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)(?:-rc(\\d+))?$");
    private static final Comparator<OrderableSlsVersion> ORDER = Comparator
            .comparingInt((OrderableSlsVersion version) -> version.major)
            .thenComparingInt(version -> version.minor)
            .thenComparingInt(version -> version.patch)
            .thenComparingInt(version -> version.releaseCandidate.orElse(Integer.MAX_VALUE));

    private final String value;
    private final int major;
    private final int minor;
    private final int patch;
    private final OptionalInt releaseCandidate;

    private OrderableSlsVersion(String value, Matcher matcher) {
        this.value = value;
        this.major = Integer.parseInt(matcher.group(1));
        this.minor = Integer.parseInt(matcher.group(2));
        this.patch = Integer.parseInt(matcher.group(3));
        this.releaseCandidate =
                matcher.group(4) == null ? OptionalInt.empty() : OptionalInt.of(Integer.parseInt(matcher.group(4)));
    }

    /** Rejects anything that is not {@code MAJOR.MINOR.PATCH} with an optional {@code -rcN}. */
    @JsonCreator
    public static OrderableSlsVersion valueOf(String value) {
        Matcher matcher = PATTERN.matcher(Objects.requireNonNull(value, "value"));
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not an orderable version: " + value);
        }
        try {
            return new OrderableSlsVersion(value, matcher);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not an orderable version: " + value, e);
        }
    }

    @Override
    public int compareTo(OrderableSlsVersion other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof OrderableSlsVersion that && compareTo(that) == 0);
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch, releaseCandidate);
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
