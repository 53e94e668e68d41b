/*
 * Lists the header-detail levels for request logging and parses configuration strings into them
 * without regard to case.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.Locale;

public enum RequestLoggingHeaderVerbosity {
    VERBOSE,
    STANDARD;

    /**
     * Jackson hands the raw JSON string to this method. Upper-casing with Locale.ROOT keeps
     * parsing independent of the JVM locale, so "verbose" maps to VERBOSE. A null input fails the
     * precondition, and any other unmatched text throws with the original value attached.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RequestLoggingHeaderVerbosity of(String input) {
        switch (Preconditions.checkNotNull(input, "input").toUpperCase(Locale.ROOT)) {
            case "VERBOSE":
                return VERBOSE;
            case "STANDARD":
                return STANDARD;
            default:
                throw new SafeIllegalStateException("Unknown RequestLoggingVerbosity string value",
                        SafeArg.of("value", input));
        }
    }
}
