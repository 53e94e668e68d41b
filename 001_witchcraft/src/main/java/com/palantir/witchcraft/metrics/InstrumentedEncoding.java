/*
 * Wraps a serialization encoding so that each deserialize call marks a request meter and each
 * serialize call marks a response meter, both tagged with the encoding's content-type subtype. The
 * two meters are looked up once in the constructor and shared by every serializer and deserializer
 * the wrapper hands out. Content-type queries pass straight to the delegate, so the choice of
 * encoding for a request is unchanged by the wrapping.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Meter;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.TypeMarker;
import com.palantir.conjure.java.undertow.runtime.Encoding;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class InstrumentedEncoding implements Encoding {
    private final Encoding delegate;
    private final Meter requestMeter;
    private final Meter responseMeter;

    private InstrumentedEncoding(Encoding delegate, ServerEncodingMetrics metrics) {
        // The null check must come before the next line, which calls getContentType on the
        // delegate.
        this.delegate = Preconditions.checkNotNull(delegate, "Encoding is required");
        String encoding = contentTypeToTag(delegate.getContentType());
        this.requestMeter = metrics.request(encoding);
        this.responseMeter = metrics.response(encoding);
    }

    public static Encoding of(Encoding delegate, TaggedMetricRegistry metrics) {
        return new InstrumentedEncoding(delegate, ServerEncodingMetrics.of(metrics));
    }

    @VisibleForTesting
    static String contentTypeToTag(String contentType) {
        // Keeps only the subtype, lower-cased with a fixed locale so the tag does not depend on
        // the default locale: "application/JSON; charset=utf-8" becomes "json". A string MediaType
        // cannot parse throws IllegalArgumentException, which fails construction.
        return MediaType.valueOf(contentType).getSubtype().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public <T> Encoding.Serializer<T> serializer(TypeMarker<T> type) {
        // Serializers write outgoing bodies, so they share the response meter; the endpoint
        // overload below does the same.
        return new InstrumentedSerializer<>(delegate.serializer(type), responseMeter);
    }

    @Override
    public <T> Encoding.Serializer<T> serializer(TypeMarker<T> type, Endpoint endpoint) {
        return new InstrumentedSerializer<>(delegate.serializer(type, endpoint), responseMeter);
    }

    @Override
    public <T> Encoding.Deserializer<T> deserializer(TypeMarker<T> type) {
        // Deserializers read incoming bodies, so they mark the request meter, as the endpoint
        // overload below does.
        return new InstrumentedDeserializer<>(delegate.deserializer(type), requestMeter);
    }

    @Override
    public <T> Encoding.Deserializer<T> deserializer(TypeMarker<T> type, Endpoint endpoint) {
        return new InstrumentedDeserializer<>(delegate.deserializer(type, endpoint), requestMeter);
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
        return "InstrumentedEncoding{"
                + "delegate=" + delegate + '}';
    }

    private static final class InstrumentedDeserializer<T> implements Encoding.Deserializer<T> {
        private final Encoding.Deserializer<T> delegate;
        private final Meter meter;

        InstrumentedDeserializer(Encoding.Deserializer<T> delegate, Meter meter) {
            this.delegate = delegate;
            this.meter = meter;
        }

        @Override
        public T deserialize(InputStream input) throws IOException {
            // The meter is marked before delegating, so an input that fails to deserialize is
            // still counted.
            meter.mark();
            return delegate.deserialize(input);
        }

        @Override
        public String toString() {
            return "InstrumentedDeserializer{"
                    + "delegate=" + delegate + '}';
        }
    }

    private static final class InstrumentedSerializer<T> implements Encoding.Serializer<T> {
        private final Encoding.Serializer<T> delegate;
        private final Meter meter;

        InstrumentedSerializer(Encoding.Serializer<T> delegate, Meter meter) {
            this.delegate = delegate;
            this.meter = meter;
        }

        @Override
        public void serialize(T value, OutputStream output) throws IOException {
            // Same order as in deserialize: a serialize call that throws has already been counted.
            meter.mark();
            delegate.serialize(value, output);
        }

        @Override
        public String toString() {
            return "InstrumentedSerializer{"
                    + "delegate=" + delegate + '}';
        }
    }
}
