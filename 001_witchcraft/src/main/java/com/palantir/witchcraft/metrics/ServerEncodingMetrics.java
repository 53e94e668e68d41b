/*
 * Hands out request and response meters, tagged by encoding, from a tagged metric registry. Both
 * are named under server.encoding and carry library name, library version and Java version tags.
 * The registry's meter call creates the meter or returns the one already registered for that name,
 * so repeated calls with the same encoding count into one meter.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class ServerEncodingMetrics {
    /**
     * Set to "unknown" when the java.version property is not present.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");
    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";
    private final TaggedMetricRegistry registry;

    private ServerEncodingMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    static ServerEncodingMetrics of(TaggedMetricRegistry registry) {
        // A null registry fails here rather than at the first meter lookup.
        return new ServerEncodingMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    /**
     * Number of requests.
     * <p>
     * type = METER
     */
    @CheckReturnValue
    Meter request(@Safe String encoding) {
        // The encoding becomes a tag value, so each distinct encoding yields a separate meter;
        // @Safe marks the value as safe to log.
        return registry.meter(requestMetricName(encoding));
    }

    static MetricName requestMetricName(@Safe String encoding) {
        // The name is built on each call. Example: requestMetricName("gzip") gives
        // server.encoding.request with encoding=gzip plus the three library tags.
        return MetricName.builder()
                .safeName("server.encoding.request")
                .putSafeTags("encoding", encoding)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    /**
     * Number of responses.
     * <p>
     * type = METER
     */
    @CheckReturnValue
    Meter response(@Safe String encoding) {
        return registry.meter(responseMetricName(encoding));
    }

    static MetricName responseMetricName(@Safe String encoding) {
        // Uses the same tag set as requests, under server.encoding.response, so request and
        // response meters for one encoding differ only in the safe name.
        return MetricName.builder()
                .safeName("server.encoding.response")
                .putSafeTags("encoding", encoding)
                .putSafeTags("libraryName", LIBRARY_NAME)
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .putSafeTags("javaVersion", JAVA_VERSION)
                .build();
    }

    @Override
    public String toString() {
        return "ServerEncodingMetrics{" + "registry=" + registry + '}';
    }
}
