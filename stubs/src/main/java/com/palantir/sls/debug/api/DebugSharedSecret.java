// Stand-in for an outside library: the secret a caller presents to run diagnostics.
package com.palantir.sls.debug.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

public final class DebugSharedSecret {
    private final String secret;

    private DebugSharedSecret(String secret) {
        this.secret = Objects.requireNonNull(secret, "secret");
    }

    @JsonCreator
    public static DebugSharedSecret of(String secret) {
        return new DebugSharedSecret(secret);
    }

    /** Compares in constant time, so the answer time does not reveal the secret. */
    public boolean matches(String candidate) {
        return MessageDigest.isEqual(
                secret.getBytes(StandardCharsets.UTF_8), candidate.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof DebugSharedSecret that && secret.equals(that.secret));
    }

    @Override
    public int hashCode() {
        return secret.hashCode();
    }

    @Override
    public String toString() {
        return "DebugSharedSecret{<redacted>}";
    }
}
