// Stand-in for an outside library: a byte count written as text such as "10mb" or "512 kibibytes".
package com.palantir.humanreadabletypes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A non-negative quantity of a binary unit: "k", "kb" and "kib" all mean 1024 bytes. */
public final class HumanReadableByteCount {

    private static final Pattern PATTERN = Pattern.compile("\\s*(\\d+)\\s*([a-zA-Z]*)\\s*");

    private enum Unit {
        BYTES(0, "byte", "bytes", "b"),
        KIBIBYTES(1, "kibibyte", "kibibytes", "k", "kb", "kib", "kilobyte", "kilobytes"),
        MEBIBYTES(2, "mebibyte", "mebibytes", "m", "mb", "mib", "megabyte", "megabytes"),
        GIBIBYTES(3, "gibibyte", "gibibytes", "g", "gb", "gib", "gigabyte", "gigabytes"),
        TEBIBYTES(4, "tebibyte", "tebibytes", "t", "tb", "tib", "terabyte", "terabytes"),
        PEBIBYTES(5, "pebibyte", "pebibytes", "p", "pb", "pib", "petabyte", "petabytes");

        private final long bytes;
        private final String singular;
        private final String plural;
        private final String[] names;

        Unit(int power, String singular, String plural, String... abbreviations) {
            this.bytes = 1L << (10 * power);
            this.singular = singular;
            this.plural = plural;
            this.names = abbreviations;
        }
    }

    private static final Map<String, Unit> UNITS = buildUnits();

    private final long quantity;
    private final Unit unit;

    private HumanReadableByteCount(long quantity, Unit unit) {
        Preconditions.checkArgument(quantity >= 0, "Byte count must be non-negative: %s", quantity);
        this.quantity = quantity;
        this.unit = unit;
    }

    public static HumanReadableByteCount mebibytes(long mebibytes) {
        return new HumanReadableByteCount(mebibytes, Unit.MEBIBYTES);
    }

    /** Parses "&lt;number&gt; &lt;unit&gt;", e.g. "10mb", "10 MiB", "512 kibibytes"; no unit means bytes. */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static HumanReadableByteCount valueOf(String byteCount) {
        Preconditions.checkNotNull(byteCount, "byteCount");
        Matcher matcher = PATTERN.matcher(byteCount);
        Preconditions.checkArgument(matcher.matches(), "Invalid byte count: %s", byteCount);
        String unitName = matcher.group(2).toLowerCase(Locale.ROOT);
        Unit unit = unitName.isEmpty() ? Unit.BYTES : UNITS.get(unitName);
        Preconditions.checkArgument(unit != null, "Invalid byte count unit: %s", byteCount);
        return new HumanReadableByteCount(Long.parseLong(matcher.group(1)), unit);
    }

    public long toBytes() {
        return Math.multiplyExact(quantity, unit.bytes);
    }

    @Override
    @JsonValue
    public String toString() {
        return quantity + " " + (quantity == 1 ? unit.singular : unit.plural);
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof HumanReadableByteCount
                        && quantity == ((HumanReadableByteCount) other).quantity
                        && unit == ((HumanReadableByteCount) other).unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(quantity, unit);
    }

    private static Map<String, Unit> buildUnits() {
        ImmutableMap.Builder<String, Unit> units = ImmutableMap.builder();
        for (Unit unit : Unit.values()) {
            units.put(unit.singular, unit).put(unit.plural, unit);
            for (String name : unit.names) {
                units.put(name, unit);
            }
        }
        return units.buildOrThrow();
    }
}
