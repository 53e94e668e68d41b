/*
 * Wraps a conjure-undertow Encoding so every deserializer it hands out caps and measures the bytes
 * read from a request body, while serializers, content-type checks and the content type go
 * straight to the wrapped encoding. A size limit is chosen per deserializer: the constructor
 * default, or for an endpoint the value of its single 'server-limit-request-size:' tag, with any
 * negative limit treated as unlimited. Each deserializer records sizes to per-endpoint metrics. On
 * every deserialize call it reads through a fresh counting stream that throws a
 * REQUEST_ENTITY_TOO_LARGE service error once the count passes the limit.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.TypeMarker;
import com.palantir.conjure.java.undertow.runtime.Encoding;
import com.palantir.humanreadabletypes.HumanReadableByteCount;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

final class RequestLimitingEncoding implements Encoding {

    /**
     * Tag prefix marking an endpoint-specific request size; the text after it is parsed as a
     * human-readable byte count.
     */
    private static final String PREFIX = "server-limit-request-size:";

    private final Encoding delegate;
    /**
     * Default limit in bytes; a negative value means no limit, since both deserializer factories
     * turn it into Long.MAX_VALUE.
     */
    private final long maximumRequestSize;
    private final TaggedMetricRegistry metricRegistry;

    RequestLimitingEncoding(Encoding delegate, long maximumRequestSize, TaggedMetricRegistry metricRegistry) {
        this.delegate = delegate;
        this.maximumRequestSize = maximumRequestSize;
        this.metricRegistry = metricRegistry;
    }

    @Override
    public <T> Serializer<T> serializer(TypeMarker<T> type) {
        return delegate.serializer(type);
    }

    @Override
    public <T> Serializer<T> serializer(TypeMarker<T> type, Endpoint endpoint) {
        return delegate.serializer(type, endpoint);
    }

    @Override
    public <T> Deserializer<T> deserializer(TypeMarker<T> type) {
        Deserializer<T> deserializer = delegate.deserializer(type);
        long maximum = maximumRequestSize;
        // Negative limits become Long.MAX_VALUE, which also keeps the limit gauge from being
        // registered in the deserializer.
        if (maximum < 0) {
            maximum = Long.MAX_VALUE;
        }
        // No endpoint is known here, so the metrics are tagged with 'unknown' service and endpoint
        // names.
        return new RequestLimitingDeserializer<>(deserializer, maximum, metricRegistry, null);
    }

    @Override
    public <T> Deserializer<T> deserializer(TypeMarker<T> type, Endpoint endpoint) {
        Deserializer<T> deserializer = delegate.deserializer(type, endpoint);
        // May throw if the endpoint carries more than one limit tag, so a bad definition fails as
        // soon as its deserializer is built.
        long maximum = getMaximumRequestSize(endpoint);
        if (maximum < 0) {
            maximum = Long.MAX_VALUE;
        }
        return new RequestLimitingDeserializer<>(deserializer, maximum, metricRegistry, endpoint);
    }

    /**
     * Extracts the annotated maximum request size tag if provided, or falls back to the default.
     */
    @VisibleForTesting
    long getMaximumRequestSize(Endpoint endpoint) {
        // Only tags starting with the prefix count; collecting into a set also merges exact
        // duplicate tags into one.
        ImmutableSet<String> relevantTags = endpoint.tags().stream()
                .filter(tag -> tag.startsWith(PREFIX))
                .collect(ImmutableSet.toImmutableSet());

        if (relevantTags.isEmpty()) {
            return maximumRequestSize;
        }

        if (relevantTags.size() > 1) {
            throw new SafeIllegalStateException(
                    "Invalid endpoint definition includes multiple tags with the 'server-limit-request-size:' prefix",
                    SafeArg.of("tags", relevantTags),
                    SafeArg.of("serviceName", endpoint.serviceName()),
                    SafeArg.of("endpointName", endpoint.name()));
        }

        // Strips the prefix and surrounding spaces, e.g. 'server-limit-request-size: 10mb' leaves
        // '10mb' for HumanReadableByteCount to convert into bytes.
        String requestSize = Preconditions.checkNotNull(Iterables.getOnlyElement(relevantTags),
                        "Missing value for tag 'server-limit-request-size:'")
                .substring(PREFIX.length())
                .trim();
        return HumanReadableByteCount.valueOf(requestSize).toBytes();
    }

    @Override
    public String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public boolean supportsContentType(String contentType) {
        return delegate.supportsContentType(contentType);
    }

    @Override
    public String toString() {
        return "RequestLimitingEncoding{delegate=" + delegate + ","
                + "maximumRequestSize=" + maximumRequestSize + "}";
    }

    private static final class RequestLimitingDeserializer<T> implements Deserializer<T> {

        private static final String FRAMEWORK = "conjure-undertow";

        private final Deserializer<T> delegate;
        private final long maximumRequestSize;
        private final Histogram requestSizeHistogram;
        private final Meter requestSizeExceededMeter;

        RequestLimitingDeserializer(
                Deserializer<T> delegate,
                long maximumRequestSize,
                TaggedMetricRegistry metricRegistry,
                @Nullable Endpoint endpoint) {
            this.delegate = delegate;
            this.maximumRequestSize = maximumRequestSize;
            // Tags come from the endpoint's service and name, or 'unknown' for the endpoint-less
            // factory.
            EndpointSizeLimitMetrics metrics = EndpointSizeLimitMetrics.builder()
                    .registry(metricRegistry)
                    .serviceName(endpoint != null ? endpoint.serviceName() : "unknown")
                    .endpoint(endpoint != null ? endpoint.name() : "unknown")
                    .framework(FRAMEWORK)
                    .build();
            this.requestSizeHistogram = metrics.requestSize();
            this.requestSizeExceededMeter = metrics.requestSizeExceeded();
            // The limit gauge is only published for a real limit; Long.MAX_VALUE stands for the
            // unlimited case.
            if (maximumRequestSize < Long.MAX_VALUE) {
                metrics.requestSizeLimit(() -> maximumRequestSize);
            }
        }

        @Override
        public T deserialize(InputStream input) throws IOException {
            // A new stream per call keeps the byte count scoped to one request body.
            LimitingInputStream stream = new LimitingInputStream(input, maximumRequestSize, requestSizeExceededMeter);
            T result = delegate.deserialize(stream);
            // Reached only when deserialization returns; if it throws, including the oversize
            // error from the stream, the histogram is not updated.
            requestSizeHistogram.update(stream.getBytesRead());
            return result;
        }

        @Override
        public String toString() {
            return "RequestLimitingDeserializer{delegate=" + delegate + ", maximumRequestSize=" + maximumRequestSize
                    + "}";
        }
    }

    /**
     * A {@link FilterInputStream} that throws {@link ServiceException} when a request exceeds a provided number of
     * bytes.
     *
     * This class is not thread safe.
     */
    static final class LimitingInputStream extends FilterInputStream {
        private final long maxRequestSize;
        private final Meter sizeExceededMeter;
        /**
         * Running total of bytes returned to the caller, shared by both read methods.
         */
        private long bytesRead = 0;

        LimitingInputStream(InputStream in, long maxRequestSize, Meter sizeExceededMeter) {
            super(in);
            this.maxRequestSize = maxRequestSize;
            this.sizeExceededMeter = sizeExceededMeter;
        }

        @Override
        public int read() throws IOException {
            int read = in.read();
            // End of stream (-1) adds nothing to the count.
            if (read != -1) {
                validateSize(1);
            }
            return read;
        }

        @Override
        public int read(byte[] bytes, int off, int len) throws IOException {
            int read = in.read(bytes, off, len);
            // Only positive counts are added, so end of stream (-1) and zero-length reads leave
            // the total unchanged.
            if (read > 0) {
                validateSize(read);
            }
            return read;
        }

        long getBytesRead() {
            return bytesRead;
        }

        /**
         * Adds before comparing and uses a strict greater-than, so a body of exactly the limit
         * passes: with a limit of 100, reads of 60 and 40 succeed, but one more byte makes 101,
         * marks the meter and throws. The bytes of that last read are already in the caller's
         * buffer when the exception is raised.
         */
        private void validateSize(int bytes) {
            bytesRead += bytes;
            if (bytesRead > maxRequestSize) {
                sizeExceededMeter.mark();
                throw new ServiceException(
                        ErrorType.REQUEST_ENTITY_TOO_LARGE, SafeArg.of("maxRequestSizeBytes", maxRequestSize));
            }
        }
    }
}
