// Stand-in for an outside library: the claims of a JSON web token, read without checking its signature.
package com.palantir.tokens.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Base64;
import java.util.Optional;
import javax.annotation.Nullable;

/**
 * Reads the payload (second dot-separated part, base64url JSON) of a JWT. Claims: {@code sub} user
 * id (required), {@code sid} session id, {@code jti} token id, {@code org} organization id.
 */
public final class UnverifiedJsonWebToken {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final String BEARER_PREFIX = "Bearer ";

    private final String userId;
    private final Optional<String> sessionId;
    private final Optional<String> tokenId;
    private final Optional<String> organizationId;

    private UnverifiedJsonWebToken(
            String userId, Optional<String> sessionId, Optional<String> tokenId, Optional<String> organizationId) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.tokenId = tokenId;
        this.organizationId = organizationId;
    }

    /**
     * Accepts a bare token or an Authorization header value ("Bearer <token>"). Empty for anything
     * that is not a JWT with a user id; never throws.
     */
    public static Optional<UnverifiedJsonWebToken> tryParse(@Nullable String token) {
        if (token == null) {
            return Optional.empty();
        }
        String raw = token.trim();
        if (raw.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
            raw = raw.substring(BEARER_PREFIX.length()).trim();
        }
        String[] parts = raw.split("\\.", -1);
        if (parts.length != 3) {
            return Optional.empty();
        }
        try {
            JsonNode claims = mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            if (claims == null || !claims.isObject()) {
                return Optional.empty();
            }
            Optional<String> userId = textClaim(claims, "sub");
            return userId.map(sub -> new UnverifiedJsonWebToken(
                    sub, textClaim(claims, "sid"), textClaim(claims, "jti"), textClaim(claims, "org")));
        } catch (IOException | IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    private static Optional<String> textClaim(JsonNode claims, String name) {
        JsonNode value = claims.get(name);
        if (value == null || !value.isTextual() || value.asText().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(value.asText());
    }

    public String getUnverifiedUserId() {
        return userId;
    }

    public Optional<String> getUnverifiedSessionId() {
        return sessionId;
    }

    public Optional<String> getUnverifiedTokenId() {
        return tokenId;
    }

    public Optional<String> getUnverifiedOrganizationId() {
        return organizationId;
    }

    @Override
    public String toString() {
        return "UnverifiedJsonWebToken{userId=" + userId + ", sessionId=" + sessionId + ", tokenId=" + tokenId
                + ", organizationId=" + organizationId + '}';
    }
}
