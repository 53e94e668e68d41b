// Stand-in for an outside library: called with the request's unverified bearer token before the endpoint runs.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.tokens.auth.UnverifiedJsonWebToken;
import io.undertow.server.HttpServerExchange;
import java.util.Optional;

@FunctionalInterface
public interface JsonWebTokenHandler {
    /** May throw (for example a QosException) to refuse the request. */
    void handle(HttpServerExchange exchange, Optional<UnverifiedJsonWebToken> token);
}
