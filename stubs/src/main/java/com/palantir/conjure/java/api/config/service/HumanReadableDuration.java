// Stand-in for an outside library: a duration written as text such as "30 seconds" or "5m".
package com.palantir.conjure.java.api.config.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A non-negative quantity and a time unit. Equal when both are equal ("60 seconds" is not "1 minute"). */
public final class HumanReadableDuration {

    private static final Pattern PATTERN = Pattern.compile("\\s*(\\d+)\\s*([a-zA-Z]+)\\s*");

    private static final Map<String, TimeUnit> UNITS = ImmutableMap.<String, TimeUnit>builder()
            .put("ns", TimeUnit.NANOSECONDS)
            .put("nanosecond", TimeUnit.NANOSECONDS)
            .put("nanoseconds", TimeUnit.NANOSECONDS)
            .put("us", TimeUnit.MICROSECONDS)
            .put("microsecond", TimeUnit.MICROSECONDS)
            .put("microseconds", TimeUnit.MICROSECONDS)
            .put("ms", TimeUnit.MILLISECONDS)
            .put("millisecond", TimeUnit.MILLISECONDS)
            .put("milliseconds", TimeUnit.MILLISECONDS)
            .put("s", TimeUnit.SECONDS)
            .put("second", TimeUnit.SECONDS)
            .put("seconds", TimeUnit.SECONDS)
            .put("m", TimeUnit.MINUTES)
            .put("minute", TimeUnit.MINUTES)
            .put("minutes", TimeUnit.MINUTES)
            .put("h", TimeUnit.HOURS)
            .put("hour", TimeUnit.HOURS)
            .put("hours", TimeUnit.HOURS)
            .put("d", TimeUnit.DAYS)
            .put("day", TimeUnit.DAYS)
            .put("days", TimeUnit.DAYS)
            .buildOrThrow();

    private final long quantity;
    private final TimeUnit unit;

    private HumanReadableDuration(long quantity, TimeUnit unit) {
        Preconditions.checkArgument(quantity >= 0, "Duration must be non-negative: %s", quantity);
        this.quantity = quantity;
        this.unit = Preconditions.checkNotNull(unit, "unit");
    }

    /**
     * Only the seconds and minutes factories exist in this stub; the library's class also offers
     * factories for the other units, from nanoseconds to days.
     */
    public static HumanReadableDuration seconds(long seconds) {
        return new HumanReadableDuration(seconds, TimeUnit.SECONDS);
    }

    public static HumanReadableDuration minutes(long minutes) {
        return new HumanReadableDuration(minutes, TimeUnit.MINUTES);
    }

    /** Parses "&lt;number&gt; &lt;unit&gt;", the space being optional, e.g. "30 seconds", "1 minute", "250ms". */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static HumanReadableDuration valueOf(String duration) {
        Preconditions.checkNotNull(duration, "duration");
        Matcher matcher = PATTERN.matcher(duration);
        Preconditions.checkArgument(matcher.matches(), "Invalid duration: %s", duration);
        TimeUnit unit = UNITS.get(matcher.group(2).toLowerCase(Locale.ROOT));
        Preconditions.checkArgument(unit != null, "Invalid duration unit: %s", duration);
        return new HumanReadableDuration(Long.parseLong(matcher.group(1)), unit);
    }

    public long getQuantity() {
        return quantity;
    }

    public long toMilliseconds() {
        return unit.toMillis(quantity);
    }

    public long toSeconds() {
        return unit.toSeconds(quantity);
    }

    public Duration toJavaDuration() {
        return Duration.of(quantity, unit.toChronoUnit());
    }

    @Override
    @JsonValue
    public String toString() {
        String name = unit.name().toLowerCase(Locale.ROOT);
        // "1 minute", "5 minutes"
        return quantity + " " + (quantity == 1 ? name.substring(0, name.length() - 1) : name);
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof HumanReadableDuration
                        && quantity == ((HumanReadableDuration) other).quantity
                        && unit == ((HumanReadableDuration) other).unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(quantity, unit);
    }
}
