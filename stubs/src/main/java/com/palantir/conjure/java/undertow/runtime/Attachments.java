// Stand-in for an outside library: exchange attachments set by the conjure handler.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.tokens.auth.UnverifiedJsonWebToken;
import io.undertow.util.AttachmentKey;
import java.util.Optional;

public final class Attachments {
    /** The bearer token of the request, parsed but not verified; empty when there is none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final AttachmentKey<Optional<UnverifiedJsonWebToken>> UNVERIFIED_JWT =
            (AttachmentKey) AttachmentKey.create(Optional.class);

    private Attachments() {}
}
