/*
 * Wraps an HttpHandler in Undertow's EncodingHandler with gzip as its only registered encoding.
 * Per exchange, Undertow asks ResponseCompressionPredicate whether to compress. The predicate
 * skips responses whose declared length is under the threshold and responses whose content type
 * starts with an excluded prefix. Gzip output uses deflaters taken from a pool whose size the
 * caller picks.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableList;

import io.undertow.conduits.GzipStreamSinkConduit;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.encoding.ContentEncodingRepository;
import io.undertow.server.handlers.encoding.EncodingHandler;
import io.undertow.server.handlers.encoding.GzipEncodingProvider;
import io.undertow.util.Headers;
import io.undertow.util.ObjectPool;

import java.util.zip.Deflater;

/**
 * Wraps a handler with gzip response compression backed by a bounded pool of deflaters. Responses known to be
 * smaller than {@code MINIMUM_BYTES_TO_COMPRESS} and responses with already-compressed content types are left as is.
 */
final class UndertowResponseCompression {

    private UndertowResponseCompression() {}

    static HttpHandler wrap(HttpHandler next, int deflaterPoolSize) {
        // The pool size caps how many Deflater objects are kept for reuse; BEST_SPEED gives up
        // compression ratio to save CPU per response.
        ObjectPool<Deflater> deflaters = GzipStreamSinkConduit.simpleDeflaterPool(deflaterPoolSize, Deflater.BEST_SPEED);

        ContentEncodingRepository encodings = new ContentEncodingRepository()
                .addEncodingHandler("gzip", new GzipEncodingProvider(deflaters), 50, ResponseCompressionPredicate.INSTANCE);

        return new EncodingHandler(next, encodings);
    }

    private enum ResponseCompressionPredicate implements io.undertow.predicate.Predicate {
        INSTANCE;

        private static final int MINIMUM_BYTES_TO_COMPRESS = 1_048_576;

        @Override
        public boolean resolve(HttpServerExchange value) {
            long contentLength = value.getResponseContentLength();
            // A negative length means none was declared, as with streamed bodies, so those fall
            // through and may still be compressed. Example: a declared 1,048,575 bytes returns
            // false, while 1,048,576 or -1 go on to the type check.
            if (contentLength >= 0 && contentLength < MINIMUM_BYTES_TO_COMPRESS) {
                return false;
            }

            String type = value.getResponseHeaders().getFirst(Headers.CONTENT_TYPE);
            if (type != null) {
                // Case-sensitive prefix test, so "image/png" and "application/zip; x=y" are both
                // excluded; a missing Content-Type never blocks compression.
                for (String prefix : COMPRESSION_TYPE_PREFIX_EXCLUSIONS) {
                    if (type.startsWith(prefix)) {
                        return false;
                    }
                }
            }

            return true;
        }
    };

    private static final ImmutableList<String> COMPRESSION_TYPE_PREFIX_EXCLUSIONS = ImmutableList.of(
            "video/",
            "audio/",
            "image/",
            "application/bzip2",
            "application/brotli",
            "application/x-rar-compressed",
            "application/gzip",
            "application/compress",
            "application/zip",
            "application/x-xz");
}
