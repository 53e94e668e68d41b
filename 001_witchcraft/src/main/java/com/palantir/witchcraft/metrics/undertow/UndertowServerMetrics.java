/*
 * Builds the tagged names for server request, response and shutdown metrics, and gets or registers
 * the matching counters, meters and gauges in the TaggedMetricRegistry passed to of(). Every name
 * carries the libraryName, libraryVersion and javaVersion tags. Names with no caller-supplied tag
 * are built once into static fields. Names with a listener or cause tag are rebuilt on each call.
 * Counters and meters come straight from the registry, while the two gauge metrics go through
 * staged builders: the caller sets the one tag, then build() registers the supplied gauge with
 * replacement.
 */
package com.palantir.witchcraft.metrics.undertow;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

public final class UndertowServerMetrics {

    /**
     * Read once when the class loads, falling back to "unknown" when the property is absent, so
     * the javaVersion tag always has a value.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");

    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    /**
     * Names without a caller-supplied tag are built once at class load, and their static accessors
     * return the same object on every call instead of rebuilding it.
     */
    private static final MetricName requestUnmatchedMetricName = MetricName.builder()
            .safeName("server.request.unmatched")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName responseAllMetricName = MetricName.builder()
            .safeName("server.response.all")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName response1xxMetricName = MetricName.builder()
            .safeName("server.response.1xx")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName response2xxMetricName = MetricName.builder()
            .safeName("server.response.2xx")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName response3xxMetricName = MetricName.builder()
            .safeName("server.response.3xx")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName response4xxMetricName = MetricName.builder()
            .safeName("server.response.4xx")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName response5xxMetricName = MetricName.builder()
            .safeName("server.response.5xx")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();
    private static final MetricName response500MetricName = MetricName.builder()
            .safeName("server.response.500")
            .putSafeTags("libraryName", LIBRARY_NAME)
            .putSafeTags("libraryVersion", LIBRARY_VERSION)
            .putSafeTags("javaVersion", JAVA_VERSION)
            .build();

    /**
     * Shared by every metric method and by the inner builder classes, which reach it through the
     * enclosing instance.
     */
    private final TaggedMetricRegistry registry;

    private UndertowServerMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static UndertowServerMetrics of(TaggedMetricRegistry registry) {
        // A null registry fails here, at construction, instead of at the first metric lookup.
        return new UndertowServerMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    /**
     * Number of requests currently being serviced.
     */
    @CheckReturnValue
    public Counter requestActive(@Safe String listener) {
        // A new name is built from the listener on each call, and no counter is cached in this
        // class; each distinct listener value gets its own tag set.
        return registry.counter(requestActiveMetricName(listener));
    }

    /**
     * Static, so the name can be computed without an instance or registry, for example to find the
     * counter later.
     */
    public static MetricName requestActiveMetricName(@Safe String listener) {
        return MetricName.builder()
                .safeName("server.request.active")
                .putSafeTags("listener", listener)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    /**
     * Maximum number of requests serviced at once.
     */
    @CheckReturnValue
    public RequestActiveMaxBuilderListenerStage requestActiveMax() {
        // A fresh builder is returned per call, so the set-once listener field of one registration
        // never carries into another.
        return new RequestActiveMaxBuilder();
    }

    /**
     * Requests made with an invalid, unescaped character.
     */
    @CheckReturnValue
    public Meter requestUnescapedCharacter() {
        return registry.meter(requestUnescapedCharacterMetricName());
    }

    /**
     * Unlike the other names, this one adds a fixed sourcepackage tag on top of the common tags,
     * and it is rebuilt on each call instead of being held in a static field.
     */
    public static MetricName requestUnescapedCharacterMetricName() {
        return MetricName.builder()
                .safeName("server.request.unescaped.character")
                .putSafeTags("sourcepackage", "com.palantir.log-receiver:log-receiver")
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    /**
     * Requests that do not correspond to a route.
     */
    @CheckReturnValue
    public Meter requestUnmatched() {
        return registry.meter(requestUnmatchedMetricName());
    }

    public static MetricName requestUnmatchedMetricName() {
        return requestUnmatchedMetricName;
    }

    /**
     * Responses with any status code.
     */
    @CheckReturnValue
    public Meter responseAll() {
        return registry.meter(responseAllMetricName());
    }

    public static MetricName responseAllMetricName() {
        return responseAllMetricName;
    }

    /**
     * Responses with a 1xx status code (informational).
     */
    @CheckReturnValue
    public Meter response1xx() {
        return registry.meter(response1xxMetricName());
    }

    public static MetricName response1xxMetricName() {
        return response1xxMetricName;
    }

    /**
     * Responses with a 2xx status code (success).
     */
    @CheckReturnValue
    public Meter response2xx() {
        return registry.meter(response2xxMetricName());
    }

    public static MetricName response2xxMetricName() {
        return response2xxMetricName;
    }

    /**
     * Responses with a 3xx status code (redirects).
     */
    @CheckReturnValue
    public Meter response3xx() {
        return registry.meter(response3xxMetricName());
    }

    public static MetricName response3xxMetricName() {
        return response3xxMetricName;
    }

    /**
     * Responses with a 4xx status code (client errors).
     */
    @CheckReturnValue
    public Meter response4xx() {
        return registry.meter(response4xxMetricName());
    }

    public static MetricName response4xxMetricName() {
        return response4xxMetricName;
    }

    /**
     * Responses with a 5xx status code (server errors).
     */
    @CheckReturnValue
    public Meter response5xx() {
        return registry.meter(response5xxMetricName());
    }

    public static MetricName response5xxMetricName() {
        return response5xxMetricName;
    }

    /**
     * Responses with a 500 status code (Internal Error).
     */
    @CheckReturnValue
    public Meter response500() {
        return registry.meter(response500MetricName());
    }

    public static MetricName response500MetricName() {
        return response500MetricName;
    }

    /**
     * Internal error responses, tagged by cause.
     */
    @CheckReturnValue
    public Meter responseInternalerrorAll(@Safe String cause) {
        // The cause string becomes a tag value, so each distinct cause gets a separate meter under
        // the same base name.
        return registry.meter(responseInternalerrorAllMetricName(cause));
    }

    public static MetricName responseInternalerrorAllMetricName(@Safe String cause) {
        return MetricName.builder()
                .safeName("server.response.internalerror.all")
                .putSafeTags("cause", cause)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    /**
     * Server failed to shut down gracefully, tagged by cause (timeout or error).
     */
    @CheckReturnValue
    public ShutdownFailureBuilderCauseStage shutdownFailure() {
        // As with requestActiveMax(), each call starts a new builder with its cause still unset.
        return new ShutdownFailureBuilder();
    }

    @Override
    public String toString() {
        // Shows only the registry, through its own toString, since the registry is the only
        // instance state.
        return "UndertowServerMetrics{"
                + "registry=" + registry
                + '}';
    }

    /**
     * The first stage exposes only listener(), so build() and buildMetricName() can't be reached
     * until the tag is set.
     */
    public interface RequestActiveMaxBuilderListenerStage {
        @CheckReturnValue
        RequestActiveMaxBuildStage listener(@Safe String listener);
    }

    public interface RequestActiveMaxBuildStage {
        /**
         * Takes a gauge from the caller instead of creating one, because only the caller knows how
         * to read the current value.
         */
        void build(Gauge<? extends Number> metric);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    /**
     * A non-static inner class, so build() can use the enclosing registry. It implements both
     * stages and returns itself from listener(), and only the interface types enforce the call
     * order.
     */
    private final class RequestActiveMaxBuilder
            implements RequestActiveMaxBuilderListenerStage, RequestActiveMaxBuildStage {
        private String listener;

        @Override
        public RequestActiveMaxBuilder listener(@Safe String listener) {
            // The state check runs before the null check. A second listener() call on the same
            // builder throws even when the new value is non-null, for example listener("a")
            // followed by listener("b").
            Preconditions.checkState(this.listener == null, "listener is already set");

            this.listener = Preconditions.checkNotNull(listener, "listener is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> metric) {
            // Registering twice under the same listener replaces the earlier gauge instead of
            // keeping it, so re-registering after a restart of the listener stays possible.
            registry.registerWithReplacement(buildMetricName(), metric);
        }

        @Override
        public MetricName buildMetricName() {
            // Built fresh from the stored listener each time, so buildMetricName() gives the same
            // name that build() registers under and can be called without registering anything.
            return MetricName.builder()
                    .safeName("server.request.active-max")
                    .putSafeTags("listener", listener)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    public interface ShutdownFailureBuilderCauseStage {
        @CheckReturnValue
        ShutdownFailureBuildStage cause(@Safe ShutdownFailure_Cause cause);
    }

    public interface ShutdownFailureBuildStage {
        void build(Gauge<? extends Number> metric);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    /**
     * Mirrors RequestActiveMaxBuilder, except the tag is an enum, so only the values defined in
     * ShutdownFailure_Cause can appear.
     */
    private final class ShutdownFailureBuilder
            implements ShutdownFailureBuilderCauseStage, ShutdownFailureBuildStage {
        private ShutdownFailure_Cause cause;

        @Override
        public ShutdownFailureBuilder cause(@Safe ShutdownFailure_Cause cause) {
            // Same set-once rule as listener(): a repeated cause() call throws before the null
            // check is reached.
            Preconditions.checkState(this.cause == null, "cause is already set");

            this.cause = Preconditions.checkNotNull(cause, "cause is required");
            return this;
        }

        @Override
        public void build(Gauge<? extends Number> metric) {
            registry.registerWithReplacement(buildMetricName(), metric);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("server.shutdown.failure")
                    .putSafeTags("cause", cause.getValue())
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }

    /**
     * Limits the shutdown cause tag to a fixed set, and each constant carries the lowercase string
     * written into the tag.
     */
    public enum ShutdownFailure_Cause {
        TIMEOUT("timeout"),
        ERROR("error"),;

        private final String value;

        ShutdownFailure_Cause(String value) {
            this.value = value;
        }

        /**
         * Although private, it is callable from ShutdownFailureBuilder because nested types share
         * private access within the top-level class.
         */
        private String getValue() {
            return this.value;
        }
    }
}
