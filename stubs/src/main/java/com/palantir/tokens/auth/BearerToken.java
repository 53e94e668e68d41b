// Stand-in for an outside library: a bearer token credential.
package com.palantir.tokens.auth;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

public final class BearerToken {
    private final String token;

    private BearerToken(String token) {
        this.token = token;
    }

    /** Also lets Jersey convert a parameter value. */
    public static BearerToken valueOf(String token) {
        // The library enforces RFC 6750 characters; this stub bars only empty or whitespaced
        // tokens.
        Preconditions.checkArgument(
                token != null && !token.isEmpty() && CharMatcher.whitespace().matchesNoneOf(token),
                "Bearer token must be non-empty and contain no whitespace");
        return new BearerToken(token);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BearerToken that && token.equals(that.token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
