// Stand-in for an outside library: runs each Jersey request in its request trace, as the conjure-undertow endpoints do.
package com.palantir.conjure.java.server.jersey;

import com.google.common.collect.Lists;
import com.palantir.tracing.CloseableSpan;
import com.palantir.tracing.TagTranslator;
import com.palantir.tracing.undertow.TracedRequestHandler;
import io.undertow.servlet.handlers.ServletRequestContext;
import jakarta.annotation.Priority;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import java.util.stream.Collectors;
import org.glassfish.jersey.server.ExtendedUriInfo;
import org.glassfish.jersey.uri.UriTemplate;

/**
 * Starts the request span of the Undertow exchange as {@link TracedRequestHandler} does, and keeps its
 * trace on the thread from before the request filters of default priority (USER) to after the response
 * filters. The span completes with the exchange.
 */
@Priority(Priorities.AUTHENTICATION)
final class RequestTraceFilter implements ContainerRequestFilter, ContainerResponseFilter {
    private static final String SCOPE = RequestTraceFilter.class.getName() + ".scope";

    @Override
    public void filter(ContainerRequestContext request) {
        String template = Lists.reverse(((ExtendedUriInfo) request.getUriInfo()).getMatchedTemplates()).stream()
                .map(UriTemplate::getTemplate)
                .collect(Collectors.joining());
        request.setProperty(SCOPE, TracedRequestHandler.startRequestSpan(
                        ServletRequestContext.requireCurrent().getExchange(),
                        "Jersey: " + request.getMethod() + " " + template,
                        NoTags.INSTANCE)
                .attach());
    }

    @Override
    public void filter(ContainerRequestContext request, ContainerResponseContext _response) {
        if (request.getProperty(SCOPE) instanceof CloseableSpan scope) {
            request.removeProperty(SCOPE);
            scope.close();
        }
    }

    private enum NoTags implements TagTranslator<Object> {
        INSTANCE;

        @Override
        public <T> void translate(TagTranslator.TagAdapter<T> adapter, T target, Object data) {}
    }
}
