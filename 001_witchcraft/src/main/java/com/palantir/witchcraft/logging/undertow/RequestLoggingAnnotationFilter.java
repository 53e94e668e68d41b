/*
 * Attaches logging metadata to each JAX-RS request on the Undertow exchange. It registers one
 * filter per resource method, and the filter's constructor reads that method's annotations once,
 * storing the results as immutable name sets and flags. On each request the filter copies several
 * items into RequestLoggingAttachments: trace sampling and request id, deprecation and incubating
 * markers, the templated endpoint path, and path, query and header values. Path and query values
 * are split into safe and unsafe params by whether their name was tagged @Safe, while headers are
 * recorded only when their name is in the safe set.
 */
package com.palantir.witchcraft.logging.undertow;

import com.google.common.collect.ImmutableSet;
import com.palantir.conjure.java.lib.internal.Incubating;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.sls.logging.RedactionConstants;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tokens.auth.BearerToken;
import com.palantir.tracing.TraceMetadata;
import com.palantir.tracing.Tracer;
import com.palantir.tracing.undertow.TracingAttachments;

import io.undertow.server.HttpServerExchange;
import io.undertow.servlet.handlers.ServletRequestContext;
import io.undertow.util.HeaderValues;

import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.UriInfo;
import jakarta.ws.rs.ext.Provider;

import java.lang.annotation.Annotation;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.glassfish.jersey.server.model.AnnotatedMethod;
import org.glassfish.jersey.server.model.Resource;
import org.glassfish.jersey.server.model.internal.ModelHelper;

/**
 * Filters resources and looks for extra metadata for logging.
 * <p>
 * Adds the parameterized path, ex: {@code /account/{accountId}/{paramName}}, and query
 * parameters which are annotated with {@link Safe}, ex:
 * <pre>
 *  &#64;Safe &#64;QueryParam("p1") String p1,
 *  </pre>
 * as
 * (path, query) arg attachments.
 */
@Provider
public final class RequestLoggingAnnotationFilter implements DynamicFeature {

    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        // Runs once per resource method, so annotation scanning and path building happen when the
        // filter is built rather than on every request.
        context.register(
                new RequestLoggingFilter(resourceInfo.getResourceClass(), new AnnotatedMethod(resourceInfo
                        .getResourceMethod())));
    }

    private static final class RequestLoggingFilter implements ContainerRequestFilter {

        private final Set<String> safePathParamNames;
        private final Set<String> safeQueryParamNames;
        private final Set<String> safeHeaderParamNames;

        private final String parameterizedPath;

        private final boolean isDeprecated;
        private final boolean isDeprecatedForRemoval;

        private final boolean isIncubating;

        RequestLoggingFilter(Class<?> resourceClass, AnnotatedMethod method) {
            this.safePathParamNames = getSafeAttributes(method, PathParam.class, PathParam::value);
            this.safeQueryParamNames = getSafeAttributes(method, QueryParam.class, QueryParam::value);
            // Tagging an Authorization header parameter @Safe makes this constructor throw,
            // whatever its case. Names in RedactionConstants.SAFE_HEADERS are left out of this set
            // because attributeIsLoggable returns false for them.
            this.safeHeaderParamNames = getSafeAttributes(method,
                    HeaderParam.class,
                    HeaderParam::value,
                    RedactionConstants.SAFE_HEADERS,
                    ImmutableSet.of("Authorization".toLowerCase(Locale.ENGLISH)));

           String classPath = Optional.ofNullable(Resource.getPath(resourceClass))
                    .map(Path::value)
                    .map(RequestLoggingFilter::normalizeTemplate)
                    .orElse("");
           String fullPath = classPath + Optional
                    .ofNullable(method.getAnnotation(Path.class))
                    .map(Path::value)
                    .map(RequestLoggingFilter::normalizeTemplate)
                    .orElse("");
           parameterizedPath = fullPath.isEmpty() ? "/" : fullPath;

           Class<?> serviceClass = ModelHelper.getAnnotatedResourceClass(resourceClass);
           isDeprecated = isDeprecated(method, serviceClass);
           isDeprecatedForRemoval = isDeprecatedForRemoval(method, serviceClass);

           isIncubating = method.isAnnotationPresent(Incubating.class);
        }

        @Override
        public void filter(ContainerRequestContext requestContext) {
            UriInfo uriInfo = requestContext.getUriInfo();
            // The filter must run inside a servlet request on Undertow; with no current
            // ServletRequestContext, checkNotNull throws.
            HttpServerExchange exchange = Preconditions.checkNotNull(ServletRequestContext.current(),
                    "No active request")
                    .getExchange();

            // Set trace attachments directly so they are available to request logging.
            if (Tracer.isTraceObservable()) {
                exchange.putAttachment(TracingAttachments.IS_SAMPLED, true);
            }
            // The request id is attached only when trace metadata exists and carries one.
            Tracer.maybeGetTraceMetadata()
                    .flatMap(TraceMetadata::getRequestId)
                    .ifPresent(requestId -> exchange.putAttachment(TracingAttachments.REQUEST_ID, requestId));

            // Add deprecation parameters
            if (isDeprecated) {
                RequestLoggingAttachments.setDeprecated(exchange);
            }

            if (isDeprecatedForRemoval) {
                // Because isDeprecatedForRemoval implies isDeprecated, a removal-deprecated
                // endpoint gets both "_deprecated" and "_deprecatedForRemoval" as safe params.
                RequestLoggingAttachments.addParam(exchange, SafeArg.of("_deprecatedForRemoval", true));
            }

            if (isIncubating) {
                RequestLoggingAttachments.setIncubating(exchange);
            }

            // String-formatted path of the endpoint
            exchange.putAttachment(RequestLoggingAttachments.PARAMETERIZED_PATH, parameterizedPath);

            // Set path, query and header parameter arg attachments.
            setParamAttributes(exchange, uriInfo.getPathParameters(), safePathParamNames);
            // Untagged query parameters are still recorded, with all their values, as unsafe
            // params.
            setParamAttributes(exchange, uriInfo.getQueryParameters(), safeQueryParamNames);
            // Headers whose names are not in the safe set are not recorded at all.
            setHeaderAttributes(exchange, safeHeaderParamNames);
        }

        /**
         * Header values are stored under the lowercased name, so "X-Custom" is logged as
         * "x-custom"; a header absent from the request is skipped.
         */
        private static void setHeaderAttributes(HttpServerExchange exchange, Set<String> safeHeaderParamNames) {
            for (String headerName : safeHeaderParamNames) {
                HeaderValues values = exchange.getRequestHeaders().get(headerName);
                String headerLower = headerName.toLowerCase(Locale.ENGLISH);
                if (values != null) {
                    RequestLoggingAttachments.addSafeParams(exchange, headerLower, values);
                }
            }
        }

        /**
         * Every parameter ends up in exactly one of the two multimaps, and the name lookup is
         * exact-case, so "accountId" does not match "accountid".
         */
        private static void setParamAttributes(
                HttpServerExchange exchange, MultivaluedMap<String, String> parameters, Set<String> safeParamNames) {
            parameters.forEach((key, list) -> {
                if (safeParamNames.contains(key)) {
                    RequestLoggingAttachments.addSafeParams(exchange, key, list);
                } else {
                    RequestLoggingAttachments.addUnsafeParams(exchange, key, list);
                }
            });
        }

        private static <T extends Annotation> Set<String> getSafeAttributes(
                AnnotatedMethod method, Class<T> annotationClass, Function<T, String> valueFunction) {
            return getSafeAttributes(method, annotationClass, valueFunction, ImmutableSet.of(), ImmutableSet.of());
        }

        private static <T extends Annotation> Set<String> getSafeAttributes(
                AnnotatedMethod method,
                Class<T> annotationClass,
                Function<T, String> valueFunction,
                Set<String> whitelistedNamesLowercase,
                Set<String> bannedNamesLowercase) {
            // Both arrays are indexed by parameter position, so annotations[param] belongs to
            // paramTypes[param].
            Annotation[][] annotations = method.getParameterAnnotations();
            Class<?>[] paramTypes = method.getParameterTypes();

            ImmutableSet.Builder<String> safeAttributes = ImmutableSet.builder();

            for (int param = 0; param < paramTypes.length; ++param) {
                // Reset for each parameter; if one parameter carries several annotations of
                // annotationClass, the last one's value wins.
                String safeAttribute = null;
                boolean safe = false;
                for (Annotation paramAnnotation : annotations[param]) {
                    if (paramAnnotation instanceof Safe) {
                        safe = true;
                    } else if (annotationClass.isInstance(paramAnnotation)) {
                        safeAttribute = valueFunction.apply((T) paramAnnotation);
                    }
                }
                // A name is kept only when the same parameter carries both @Safe and an annotation
                // of annotationClass. For example, @Safe @HeaderParam("h") adds "h" to the header
                // set but nothing to the query set.
                if (safe
                        && safeAttribute != null
                        && attributeIsLoggable(
                                method, paramTypes[param], safeAttribute, whitelistedNamesLowercase, bannedNamesLowercase)) {
                    safeAttributes.add(safeAttribute);
                }
            }
            return safeAttributes.build();
        }

        /**
         * Checks run in a fixed order: a banned name throws first, then an allow-listed name
         * returns false, then a credential type throws. An allow-listed name therefore never
         * reaches the AuthHeader/BearerToken check. Name comparisons use the lowercased attribute.
         */
        private static boolean attributeIsLoggable(
                AnnotatedMethod method,
                Class<?> paramClass,
                String safeAttribute,
                Set<String> whitelistedNamesLowercase,
                Set<String> bannedNamesLowercase) {
            // LOWER_CAMEL for Java parameters, but LOWER_HYPHEN for HTTP headers
            String safeAttributeLowercase = safeAttribute.toLowerCase(Locale.ENGLISH);

            if (bannedNamesLowercase.contains(safeAttributeLowercase)) {
                throw new SafeIllegalStateException(
                        "BUG: Attribute is not allowed to be tagged @Safe",
                        SafeArg.of("attribute", safeAttribute),
                        SafeArg.of("bannedNames", bannedNamesLowercase),
                        SafeArg.of("method", method.toString()));
            }

            if (whitelistedNamesLowercase.contains(safeAttributeLowercase)) {
                return false;
            }

            if (BearerToken.class.isAssignableFrom(paramClass) || AuthHeader.class.isAssignableFrom(paramClass)) {
                throw new SafeIllegalStateException(
                        "BUG: AuthHeader or BearerToken param is marked @Safe",
                        SafeArg.of("paramClass", paramClass),
                        SafeArg.of("method", method.toString()));
            }

            return true;
        }

        /** Gives the template a leading slash and no trailing slash; a root template becomes empty. */
        private static String normalizeTemplate(String rawTemplate) {
            String slashed = addLeadingSlash(removeTrailingSlash(rawTemplate));
            // Examples: "account/" gives "/account", and "/" becomes "" then "/" and finally "".
            // Only one trailing slash is removed, so "a//" gives "/a/".
            return slashed.equals("/") ? "" : slashed;
        }

        /** Add a leading slash if one is missing. */
        private static String addLeadingSlash(String rawTemplate) {
            return rawTemplate.startsWith("/") ? rawTemplate : "/" + rawTemplate;
        }

        /** Remove a trailing slash if one is present. */
        private static String removeTrailingSlash(String rawTemplate) {
            return rawTemplate.endsWith("/") ? rawTemplate.substring(0, rawTemplate.length() - 1) : rawTemplate;
        }

        private static boolean isDeprecatedForRemoval(AnnotatedMethod method, Class<?> serviceClass) {
            if (!isDeprecated(method, serviceClass)) {
                return false;
            }

            Deprecated methodAnnotation = method.getAnnotation(Deprecated.class);
            if (methodAnnotation != null && methodAnnotation.forRemoval()) {
                return true;
            }

            Deprecated serviceClassAnnotation = serviceClass.getAnnotation(Deprecated.class);
            if (serviceClassAnnotation != null && serviceClassAnnotation.forRemoval()) {
                return true;
            }

            return false;
        }

        /**
         * Deprecation on either the method or the annotated resource class marks the endpoint
         * deprecated.
         */
        private static boolean isDeprecated(AnnotatedMethod method, Class<?> serviceClass) {
            return method.isAnnotationPresent(Deprecated.class) || serviceClass.isAnnotationPresent(Deprecated.class);
        }
    }
}
