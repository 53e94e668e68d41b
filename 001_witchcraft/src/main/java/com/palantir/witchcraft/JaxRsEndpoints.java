/*
 * Builds a sorted list of HTTP endpoint descriptions from a Jersey ResourceConfig by reflecting
 * over the resource classes it registers. The classes come from the config's classes, singletons
 * and instances. Each class with exactly one @Path annotation is scanned, and each public method
 * carrying a JAX-RS HTTP method annotation becomes a description. The context path is then
 * prefixed, and the results are sorted by path and then by HTTP method. Path segments are joined
 * by mergePaths, which strips one leading and one trailing slash from each part.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.witchcraft.endpoints.EndpointDescription;

import jakarta.ws.rs.Path;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.AnnotatedMethod;
import org.glassfish.jersey.server.model.internal.ModelHelper;

final class JaxRsEndpoints {
    private static final Comparator<EndpointDescription> ENDPOINT_COMPARATOR =
            Comparator.comparing(EndpointDescription::path).thenComparing(EndpointDescription::method);

    private JaxRsEndpoints() {}

    /**
     * The context path is joined with a literal "/" rather than through mergePaths. For example,
     * context "/api" and endpoint path "users/{id}" give "/api/users/{id}".
     */
    static List<EndpointDescription> getEndpointDescriptions(ResourceConfig config, String contextPath) {
        return analyzeResourceConfig(config)
                .map(endpoint -> EndpointDescription.builder()
                        .from(endpoint)
                        .path(contextPath + "/" + endpoint.path())
                        .build())
                .sorted(ENDPOINT_COMPARATOR)
                .collect(Collectors.toList());
    }

    @VisibleForTesting
    static Stream<EndpointDescription> analyzeResourceConfig(ResourceConfig config) {
        // The three sources are concatenated into one stream of classes. distinct() then drops
        // equal descriptions, so a class registered in more than one source is reported once.
        return Stream.of(
                        config.getClasses().stream(),
                        config.getSingletons().stream().map(Object::getClass),
                        config.getInstances().stream().map(Object::getClass))
                .reduce(Stream.empty(), Stream::concat)
                .flatMap(JaxRsEndpoints::analyzeClass)
                .distinct();
    }

    @VisibleForTesting
    static <T> Stream<EndpointDescription> analyzeClass(Class<T> resourceCandidate) {
        // Annotations are read from the class ModelHelper returns, but each description still
        // records the candidate's name as its resourceClass.
        Class<?> resourceClass = ModelHelper.getAnnotatedResourceClass(resourceCandidate);

        Path[] pathAnnotations = resourceClass.getAnnotationsByType(Path.class);
        if (pathAnnotations.length != 1) {
            // if there are no @Path annotations we're not a jax rs resource
            // if there are multiple, something is wrong
            return Stream.empty();
        }

        // Merging against an empty base only normalizes the class path. For example, "/users/"
        // becomes "users".
        String path = mergePaths("", pathAnnotations[0]);

        // getMethods includes inherited public methods. Methods without an HTTP method annotation
        // yield empty Optionals, which mapMulti drops.
        return Stream.of(resourceClass.getMethods())
                .map(method -> analyzeMethod(resourceCandidate, method, path))
                .mapMulti(Optional::ifPresent);
    }

    private static <T> Optional<EndpointDescription> analyzeMethod(
            Class<T> resource, Method method, String currentPath) {
        EndpointDescription.Builder builder = EndpointDescription.builder();
        builder.resourceClass(resource.getName());
        builder.javaMethod(method.getName());
        builder.path(currentPath);

        // Set only when an HTTP method annotation is seen. A method carrying only @Path therefore
        // produces no endpoint.
        boolean match = false;
        AnnotatedMethod annotatedMethod = new AnnotatedMethod(method);

        for (Annotation anno : annotatedMethod.getAnnotations()) {
            // Annotations are matched by their type's fully qualified name.
            switch (anno.annotationType().getName()) {
                case "jakarta.ws.rs.DELETE" -> {
                    builder.method("DELETE");
                    match = true;
                }
                case "jakarta.ws.rs.GET" -> {
                    builder.method("GET");
                    match = true;
                }
                case "jakarta.ws.rs.HEAD" -> {
                    builder.method("HEAD");
                    match = true;
                }
                case "jakarta.ws.rs.POST" -> {
                    builder.method("POST");
                    match = true;
                }
                case "jakarta.ws.rs.PUT" -> {
                    builder.method("PUT");
                    match = true;
                }
                case "jakarta.ws.rs.OPTIONS" -> {
                    builder.method("OPTIONS");
                    match = true;
                }
                // A method-level @Path is merged with the class path passed in, not with any
                // earlier builder path. For example, class "users" and method "/{id}/" give
                // "users/{id}".
                case "jakarta.ws.rs.Path" -> builder.path(mergePaths(currentPath, (Path) anno));
                default -> {}
            }
        }

        return match ? Optional.of(builder.build()) : Optional.empty();
    }

    private static String mergePaths(String currentPath, Path annotation) {
        return mergePaths(currentPath, annotation.value());
    }

    /**
     * Examples: ("/a/", "/b/") gives "a/b", ("a", "/") gives "a", and ("", "/b") gives "b". The
     * empty check tests the raw base, not baseSegment.
     */
    static String mergePaths(String base, String next) {
        // Don't care about starting slash
        String baseSegment = noTrailingSlash(noStartingSlash(base));
        String nextSegment = noTrailingSlash(noStartingSlash(next));

        if (base.isEmpty()) {
            // next path might be explicitly empty
            return nextSegment;
        } else if (nextSegment.isEmpty()) {
            return baseSegment;
        } else {
            return baseSegment + "/" + nextSegment;
        }
    }

    /**
     * Removes at most one slash, so "//a" becomes "/a".
     */
    private static String noStartingSlash(String path) {
        return !path.startsWith("/") ? path : path.substring(1);
    }

    private static String noTrailingSlash(String path) {
        return !path.endsWith("/") ? path : path.substring(0, path.length() - 1);
    }
}
