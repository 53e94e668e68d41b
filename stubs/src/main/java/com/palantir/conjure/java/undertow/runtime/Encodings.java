// Stand-in for an outside library: Jackson-backed body encodings.
package com.palantir.conjure.java.undertow.runtime;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.conjure.java.undertow.lib.TypeMarker;
import java.util.Locale;

public final class Encodings {
    private Encodings() {}

    public static Encoding json() {
        return new JacksonEncoding(ObjectMappers.newServerJsonMapper(), "application/json");
    }

    public static Encoding smile() {
        return new JacksonEncoding(ObjectMappers.newServerSmileMapper(), "application/x-jackson-smile");
    }

    public static Encoding cbor() {
        return new JacksonEncoding(ObjectMappers.newServerCborMapper(), "application/cbor");
    }

    /** "application/json; charset=utf-8" gives "application/json". */
    static String baseMediaType(String contentType) {
        int semicolon = contentType.indexOf(';');
        String base = semicolon < 0 ? contentType : contentType.substring(0, semicolon);
        return base.trim().toLowerCase(Locale.ROOT);
    }

    private static final class JacksonEncoding implements Encoding {
        private final ObjectMapper mapper;
        private final String contentType;

        JacksonEncoding(ObjectMapper mapper, String contentType) {
            this.mapper = mapper;
            this.contentType = contentType;
        }

        @Override
        public <T> Serializer<T> serializer(TypeMarker<T> type) {
            // The runtime owns the exchange streams, so Jackson must not close them.
            ObjectWriter writer = mapper.writerFor(mapper.constructType(type.getType()))
                    .without(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
            return (value, output) -> writer.writeValue(output, value);
        }

        @Override
        public <T> Deserializer<T> deserializer(TypeMarker<T> type) {
            ObjectReader reader = mapper.readerFor(mapper.constructType(type.getType()))
                    .without(JsonParser.Feature.AUTO_CLOSE_SOURCE);
            return input -> {
                try {
                    return reader.readValue(input);
                } catch (JacksonException e) {
                    // Jackson wraps exceptions thrown by the input stream (e.g. a size limit); rethrow those as is.
                    for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                        if (cause instanceof RuntimeException runtimeException
                                && !(cause instanceof JacksonException)) {
                            throw runtimeException;
                        }
                    }
                    throw FrameworkException.unprocessableBody(e);
                }
            };
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public boolean supportsContentType(String value) {
            return contentType.equals(baseMediaType(value));
        }

        @Override
        public String toString() {
            return "JacksonEncoding{" + contentType + "}";
        }
    }
}
