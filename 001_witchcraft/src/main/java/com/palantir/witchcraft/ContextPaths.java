package com.palantir.witchcraft;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for normalizing context paths.
 */
final class ContextPaths {

    /**
     * Static helpers only. Example: sanitize turns "api//" into "/api", and "/" stays "/".
     */
    private ContextPaths() {}

    /**
     * Normalizes the context path by ensuring it has a leading slash and no trailing slashes.
     */
    static String sanitize(String rawContextPath) {
        // strip trailing slashes and add a leading slash when needed
        return StringUtils.prependIfMissing(StringUtils.stripEnd(rawContextPath, "/"), "/");
    }
}
