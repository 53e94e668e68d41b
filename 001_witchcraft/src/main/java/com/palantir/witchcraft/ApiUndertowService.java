/*
 * Wraps another UndertowService and republishes each of its endpoints under the path templates
 * produced by PathPrefix.API. endpoints asks the delegate for its list, expands each entry through
 * prefix, and collects the results into one immutable list. One delegate endpoint becomes as many
 * endpoints as PathPrefix.API returns templates for it.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.conjure.java.undertow.lib.UndertowService;

import java.util.stream.Stream;

final class ApiUndertowService implements UndertowService {

    private final UndertowService delegate;

    ApiUndertowService(UndertowService delegate) {
        this.delegate = delegate;
    }

    @Override
    public ImmutableList<Endpoint> endpoints(UndertowRuntime runtime) {
        // The order of the delegate's endpoints is kept, and the expansions of each endpoint stay
        // next to each other.
        return delegate.endpoints(runtime).stream()
                .flatMap(ApiUndertowService::prefix)
                .collect(ImmutableList.toImmutableList());
    }

    private static Stream<Endpoint> prefix(Endpoint endpoint) {
        // Each new endpoint is a builder copy of the original with only the template replaced.
        return prefix(endpoint.template())
                .map(template -> Endpoint.builder().from(endpoint).template(template).build());
    }

    @VisibleForTesting
    static Stream<String> prefix(String template) {
        // Kept separate from the Endpoint overload so tests can check the template expansion
        // alone.
        return PathPrefix.API.templates(template);
    }

    @Override
    public String toString() {
        return "ApiUndertowService{" + delegate + "}";
    }
}
