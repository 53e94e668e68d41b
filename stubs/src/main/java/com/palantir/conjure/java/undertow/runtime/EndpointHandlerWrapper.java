// Stand-in for an outside library: wraps an endpoint's handler; empty leaves it unchanged.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import io.undertow.server.HttpHandler;
import java.util.Optional;

@FunctionalInterface
public interface EndpointHandlerWrapper {
    Optional<HttpHandler> wrap(Endpoint endpoint);
}
