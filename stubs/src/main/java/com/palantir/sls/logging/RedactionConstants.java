// Stand-in for an outside library: names of the request headers whose values are safe to log.
package com.palantir.sls.logging;

import com.google.common.collect.ImmutableSet;
import java.util.Set;

public final class RedactionConstants {
    /** Lower-case header names. Credentials (authorization, cookie) are never in this set. */
    public static final Set<String> SAFE_HEADERS = ImmutableSet.of(
            "accept",
            "accept-encoding",
            "accept-language",
            "cache-control",
            "connection",
            "content-encoding",
            "content-length",
            "content-type",
            "host",
            "origin",
            "transfer-encoding",
            "user-agent",
            "x-b3-parentspanid",
            "x-b3-sampled",
            "x-b3-spanid",
            "x-b3-traceid");

    private RedactionConstants() {}
}
