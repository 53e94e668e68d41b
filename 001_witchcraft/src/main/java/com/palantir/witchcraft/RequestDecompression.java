/*
 * Decompresses gzip request bodies transparently. wrap installs a handler that checks each
 * request. When Content-Encoding is exactly "gzip" and the body can still be read, the handler
 * registers itself as a request conduit wrapper, so body reads go through GzipStreamSourceConduit.
 * It then strips the header and records a log parameter before passing the request on. Inflaters
 * come from a bounded pool owned by the handler and reused across its requests.
 */
package com.palantir.witchcraft;

import com.palantir.logsafe.SafeArg;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;

import io.undertow.conduits.GzipStreamSourceConduit;
import io.undertow.server.ConduitWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.ConduitFactory;
import io.undertow.util.HeaderMap;
import io.undertow.util.Headers;
import io.undertow.util.ObjectPool;

import java.util.zip.Inflater;

import org.xnio.conduits.StreamSourceConduit;

final class RequestDecompression {

    private static final String GZIP = "gzip";
    private static final SafeArg<String> GZIPPED_REQUEST_PARAMETER =
            SafeArg.of("Content-Encoding", GZIP);

    /**
     * maxPoolSize caps how many Inflaters the pool keeps for reuse.
     */
    static HttpHandler wrap(HttpHandler handler, int maxPoolSize) {
        return new RequestGzipDecodingHandler(handler, maxPoolSize);
    }

    private RequestDecompression() {}

    private static final class RequestGzipDecodingHandler implements HttpHandler, ConduitWrapper<StreamSourceConduit> {
        private final HttpHandler next;
        private final ObjectPool<Inflater> inflaterPool;

        RequestGzipDecodingHandler(HttpHandler next, int maxInflaterPoolSize) {
            this.next = next;
            this.inflaterPool = GzipStreamSourceConduit.simpleInflaterPool(maxInflaterPoolSize);
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            HeaderMap requestHeaders = exchange.getRequestHeaders();

            // Only an exact, case-sensitive first value of "gzip" triggers decoding; "GZIP" or
            // "gzip, br" pass through unchanged. The request channel must still be available,
            // because a conduit wrapper added after the channel exists would never be applied.
            if (GZIP.equals(requestHeaders.getFirst(Headers.CONTENT_ENCODING)) && exchange.isRequestChannelAvailable()) {
                exchange.addRequestWrapper(this);
                // Removing the header lets downstream handlers treat the body as plain,
                // uncompressed data.
                requestHeaders.remove(Headers.CONTENT_ENCODING);
                // Records the original encoding in the request log, since the header itself is
                // gone.
                RequestLoggingAttachments.addParam(exchange, GZIPPED_REQUEST_PARAMETER);
            }

            next.handleRequest(exchange);
        }

        @Override
        public StreamSourceConduit wrap(ConduitFactory<StreamSourceConduit> factory, HttpServerExchange exchange) {
            // Undertow calls this when it creates the request channel; it layers gzip inflation
            // over the underlying source conduit.
            return new GzipStreamSourceConduit(exchange, factory.create(), inflaterPool);
        }
    }
}
