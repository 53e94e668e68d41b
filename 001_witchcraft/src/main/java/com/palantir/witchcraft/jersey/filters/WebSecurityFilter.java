package com.palantir.witchcraft.jersey.filters;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.core.MultivaluedMap;

import java.io.IOException;
import java.util.List;

/**
 * Adds the headers that keep browsers from sniffing content types, framing the page or loading content from other
 * origins. A header the resource already set is kept.
 */
public final class WebSecurityFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
            throws IOException {
        MultivaluedMap<String, Object> headers = responseContext.getHeaders();
        headers.putIfAbsent("X-Content-Type-Options", List.of("nosniff"));
        headers.putIfAbsent("X-Frame-Options", List.of("DENY"));
        headers.putIfAbsent("X-XSS-Protection", List.of("1; mode=block"));
        headers.putIfAbsent("Content-Security-Policy", List.of("default-src 'self'"));
        headers.putIfAbsent("Referrer-Policy", List.of("strict-origin-when-cross-origin"));
    }
}
