// Stand-in for an outside library: an Authorization header value of the form "Bearer <token>".
package com.palantir.tokens.auth;

import com.google.common.base.Preconditions;

public final class AuthHeader {
    private static final String PREFIX = "Bearer ";

    private final BearerToken token;

    private AuthHeader(BearerToken token) {
        this.token = token;
    }

    /** Parses a header value; also lets Jersey convert a header parameter. */
    public static AuthHeader valueOf(String header) {
        Preconditions.checkArgument(
                header != null && header.regionMatches(true, 0, PREFIX, 0, PREFIX.length()),
                "Authorization header must start with 'Bearer '");
        return new AuthHeader(BearerToken.valueOf(header.substring(PREFIX.length()).trim()));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AuthHeader that && token.equals(that.token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
