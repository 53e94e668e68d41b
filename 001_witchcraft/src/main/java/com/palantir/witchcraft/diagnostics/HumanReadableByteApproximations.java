/*
 * Formats a byte count as an approximate binary-unit string with two decimals, e.g. 1536 becomes
 * "1.50 KiB"; negative counts stay in B and anything beyond PiB stays in PiB.
 */
package com.palantir.witchcraft.diagnostics;

import com.google.common.collect.ImmutableList;

import java.util.Locale;

final class HumanReadableByteApproximations {
    private static final ImmutableList<String> UNITS = ImmutableList.of("B", "KiB", "MiB", "GiB", "TiB", "PiB");

    private HumanReadableByteApproximations() {}

    static String approx(long bytes) {
        int unit = 0;
        double byteCount = bytes;
        while (UNITS.size() > unit + 1 && byteCount >= 1024D) {
            unit++;
            byteCount /= 1024D;
        }
        return String.format(Locale.ROOT, "%.2f %s", byteCount, UNITS.get(unit));
    }
}
