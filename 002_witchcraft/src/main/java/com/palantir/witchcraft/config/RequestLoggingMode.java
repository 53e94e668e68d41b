/*
 * Lists the request-logging modes and turns configuration strings into them, ignoring case, for
 * Jackson.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.Locale;

public enum RequestLoggingMode {
    ALL,
    ABNORMAL,
    NONE;

    /**
     * Upper-casing with Locale.ROOT makes "abnormal" and "Abnormal" both map to ABNORMAL on any
     * JVM locale. A null input fails the precondition, and unknown text such as "some" throws
     * SafeIllegalStateException carrying the value as given.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RequestLoggingMode of(String input) {
        switch (Preconditions.checkNotNull(input, "input").toUpperCase(Locale.ROOT)) {
            case "ALL":
                return ALL;
            case "ABNORMAL":
                return ABNORMAL;
            case "NONE":
                return NONE;
            default:
                throw new SafeIllegalStateException("Unknown RequestLoggingMode string value",
                        SafeArg.of("value", input));
        }
    }
}
