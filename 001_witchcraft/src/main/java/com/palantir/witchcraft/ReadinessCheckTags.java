package com.palantir.witchcraft;

/**
 * Holds tag names only; the private constructor prevents instantiation.
 */
public final class ReadinessCheckTags {

    // If applied to a health check, this tag indicates that the failing state of this health check
    // should not automatically be used as part of the availability concerns for the endpoint it
    // guards.
    public static final String NOT_CONSIDERED_FOR_ENDPOINT_AVAILABILITY =
            "not-considered-for-endpoint-availability";

    private ReadinessCheckTags() {}
}
