// Stand-in for an outside library: a body format (JSON, Smile, CBOR) that reads requests and writes responses.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.TypeMarker;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Encoding {
    <T> Serializer<T> serializer(TypeMarker<T> type);

    /** Used by the runtime for endpoint bodies, so wrappers can apply per-endpoint settings. */
    default <T> Serializer<T> serializer(TypeMarker<T> type, Endpoint _endpoint) {
        return serializer(type);
    }

    <T> Deserializer<T> deserializer(TypeMarker<T> type);

    /** Used by the runtime for endpoint bodies, so wrappers can apply per-endpoint settings. */
    default <T> Deserializer<T> deserializer(TypeMarker<T> type, Endpoint _endpoint) {
        return deserializer(type);
    }

    /** A media type, e.g. "application/json". */
    String getContentType();

    /** True if this encoding reads and writes the given media type (parameters ignored). */
    boolean supportsContentType(String contentType);

    interface Serializer<T> {
        void serialize(T value, OutputStream output) throws IOException;
    }

    interface Deserializer<T> {
        T deserialize(InputStream input) throws IOException;
    }
}
