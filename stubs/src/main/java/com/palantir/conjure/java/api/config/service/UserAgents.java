// Stand-in for an outside library: writes and reads User-Agent header values.
package com.palantir.conjure.java.api.config.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgents {

    /** The name returned when a header value names no agent, e.g. an absent header passed as "". */
    static final String UNKNOWN = "unknown";

    // The first product token: a name, optionally followed by "/version".
    private static final Pattern PRIMARY_NAME = Pattern.compile("\\s*([^\\s/()]+)(?:/\\S*)?(?:\\s.*)?", Pattern.DOTALL);

    private UserAgents() {}

    /** "name/version", e.g. "my-service/1.2.3". */
    public static String format(UserAgent userAgent) {
        return userAgent.primary().toString();
    }

    /** The name of the first agent, e.g. "curl" for "curl/8.5.0"; never throws, "unknown" if there is none. */
    public static String tryParsePrimaryName(String userAgent) {
        if (userAgent == null) {
            return UNKNOWN;
        }
        Matcher matcher = PRIMARY_NAME.matcher(userAgent);
        return matcher.matches() ? matcher.group(1) : UNKNOWN;
    }
}
