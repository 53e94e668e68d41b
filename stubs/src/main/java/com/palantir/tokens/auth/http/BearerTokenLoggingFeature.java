// Stand-in for an outside library: a Jersey feature that records the unverified JWT of each request.
package com.palantir.tokens.auth.http;

import com.palantir.tokens.auth.UnverifiedJsonWebToken;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.core.HttpHeaders;

/**
 * Parses the Authorization header's token without verifying it and stores it as the request
 * property {@value #JWT_PROPERTY}, which a servlet container keeps as a request attribute, so the
 * request log can name the caller.
 */
public final class BearerTokenLoggingFeature implements Feature {
    public static final String JWT_PROPERTY = "com.palantir.tokens.auth.jwt";

    @Override
    public boolean configure(FeatureContext context) {
        context.register(JwtRecordingFilter.class);
        return true;
    }

    @PreMatching
    public static final class JwtRecordingFilter implements ContainerRequestFilter {
        @Override
        public void filter(ContainerRequestContext requestContext) {
            String authorization = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
            if (authorization != null) {
                UnverifiedJsonWebToken.tryParse(authorization)
                        .ifPresent(jwt -> requestContext.setProperty(JWT_PROPERTY, jwt));
            }
        }
    }
}
