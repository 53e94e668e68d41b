package com.palantir.witchcraft.jersey.filters;

import com.google.common.base.Strings;

import jakarta.ws.rs.HttpMethod;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MultivaluedMap;

import java.io.IOException;

/**
 * Adds {@code Cache-Control: no-cache, no-store, must-revalidate} header to responses of GET requests that do not
 * already set a Cache-Control header.
 */
public final class NoCachingResponseFilter implements ContainerResponseFilter {
    /**
     * Written only when the response has no Cache-Control value of its own.
     */
    public static final String DO_NOT_CACHE = "no-cache, no-store, must-revalidate";

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
            throws IOException {
        // A null or empty value is treated as unset.
        String responseCacheControl = responseContext.getHeaderString(HttpHeaders.CACHE_CONTROL);
        String method = requestContext.getMethod();
        // Only GET responses are changed, and an explicit Cache-Control is kept even if it allows
        // caching. The method comparison is case-sensitive.
        if (Strings.isNullOrEmpty(responseCacheControl) && method.equals(HttpMethod.GET)) {
            // GET requests which do not have a Cache-Control header set
            MultivaluedMap<String, Object> headers = responseContext.getHeaders();
            // putSingle replaces any existing empty Cache-Control values with this one value.
            headers.putSingle(HttpHeaders.CACHE_CONTROL, DO_NOT_CACHE);
        }
    }
}
