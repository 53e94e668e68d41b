/*
 * Passes every request on to the next handler, and on the first request of each connection it
 * attaches completion listeners that log diagnostics. `isFirstRequest` marks the connection with
 * an attachment, so later exchanges on the same connection skip the listeners. The two listeners
 * are built once in the constructor and shared by all exchanges. Because they run after the
 * exchange completes, the diagnostics include the response status. One listener logs the first
 * request at debug level. The other logs a warning and marks a per-cipher metric when the
 * negotiated TLS cipher is in the deprecated set.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tracing.undertow.TracingAttachments;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.logging.undertow.RequestLogHandler;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;
import io.undertow.util.Headers;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSession;

/**
 * Diagnostics handler for collecting connection-specific data.
 *
 * In particular, on the first request for each connection, this handler will add exchange complete listeners that
 * log the first request at debug level and record the use of deprecated ciphers.
 *
 * Note that on keep-alive connections, there may be extremely infrequent output from this logger, because the
 * subsequent requests are sent on the same connection.
 */
final class ConnectionDiagnosticsHandler implements HttpHandler {

    /**
     * The debug level is checked both when listeners are attached and again inside the listener,
     * because the level can change before the exchange completes.
     */
    private static final SafeLogger log = SafeLoggerFactory.get(ConnectionDiagnosticsHandler.class);

    /**
     * Connection-scoped marker. Its presence means a request has already passed through this
     * handler on that connection.
     */
    private static final AttachmentKey<Boolean> SEEN = AttachmentKey.create(Boolean.class);

    private final HttpHandler next;
    private final ExchangeCompletionListener debugListener;
    private final ExchangeCompletionListener insecureCipherListener;

    /**
     * Throws if `next` is null. The metrics built from the registry are captured by the cipher
     * listener, so they are created once per handler.
     */
    ConnectionDiagnosticsHandler(HttpHandler next, TaggedMetricRegistry registry) {
        this.next = Preconditions.checkNotNull(next, "Next handler is required");
        UndertowConnectionMetrics metrics = UndertowConnectionMetrics.of(registry);
        this.debugListener =
                SafeExchangeCompletionListener.of(exchange -> {
                    if (log.isDebugEnabled()) {
                        debugFirstRequestInternal(exchange);
                    }
                });
        // The cipher is read again at completion and checked against the deprecated set before
        // warning. The meter is tagged with the cipher name, so each deprecated suite gets its own
        // rate.
        this.insecureCipherListener =
                SafeExchangeCompletionListener.of(exchange -> {
                    String cipher = getCipher(exchange);
                    if (isInsecureCipher(cipher)) {
                        recordDeprecatedCipher(exchange);
                        metrics.insecureCipher(cipher).mark();
                    }
        });
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Only the first exchange on a connection gets listeners. For example, a keep-alive
        // connection carrying 100 requests adds them once.
        if (isFirstRequest(exchange)) {
            if (log.isDebugEnabled()) {
                exchange.addExchangeCompleteListener(debugListener);
            }

            // Checking the cipher before attaching means connections with accepted ciphers pay no
            // completion-time cost.
            if (isInsecureCipher(exchange)) {
                exchange.addExchangeCompleteListener(insecureCipherListener);
            }
        }

        // Delegation happens on every request, whether or not it is the first on its connection.
        next.handleRequest(exchange);
    }

    @Nullable
    private static String getCipher(HttpServerExchange exchange) {
        // Plaintext connections have no SSL session, which yields a null cipher.
        SSLSession session = exchange.getConnection().getSslSession();
        return session != null ? session.getCipherSuite() : null;
    }

    private static boolean isInsecureCipher(HttpServerExchange exchange) {
        // When the deprecated set is empty, the SSL session is not consulted at all.
        if (!WitchcraftTransportLayerSecurity.DEPRECATED_CIPHERS.isEmpty()) {
            String cipher = getCipher(exchange);
            return isInsecureCipher(cipher);
        } else {
            return false;
        }
    }

    private static boolean isInsecureCipher(@Nullable String cipher) {
        // A null cipher (no TLS) never counts as insecure.
        return cipher != null && WitchcraftTransportLayerSecurity.DEPRECATED_CIPHERS.contains(cipher);
    }

    private static void recordDeprecatedCipher(HttpServerExchange exchange) {
        log.warn(
                "Client is using a cipher that has been deprecated "
                        + "removal. This request will fail in future witchcraft versions.",
                diagnostics(exchange));
    }

    private static void debugFirstRequestInternal(HttpServerExchange exchange) {
        log.debug("First request on new connection", diagnostics(exchange));
    }

    /**
     * Missing headers or attachments appear as null argument values rather than being omitted. The
     * status code is read when this runs, which is at completion for both listeners.
     */
    private static ImmutableList<Arg<?>> diagnostics(HttpServerExchange exchange) {
        return ImmutableList.of(
                // Note that we sanitize the path here. The cardinality of paths here
                // will be bounded by the number of endpoints, but may still be
                // unsanitized (e.g., 404s).
                SafeArg.of("path", RequestLogHandler.getSafePath(exchange)),
                SafeArg.of("requestUserAgent", exchange.getRequestHeaders().getFirst(Headers.USER_AGENT)),
                SafeArg.of("requestTraceId", exchange.getRequestHeaders().getFirst("X-B3-TraceId")),
                SafeArg.of("requestId", exchange.getAttachment(TracingAttachments.REQUEST_ID)),
                SafeArg.of("responseStatus", exchange.getStatusCode()),
                SafeArg.of("tlsCipher", getCipher(exchange)));
    }

    private static boolean isFirstRequest(HttpServerExchange exchange) {
        // `putAttachment` returns the previous value. The first request finds nothing and returns
        // true; the second finds TRUE already there and returns false.
        return exchange.getConnection().putAttachment(SEEN, Boolean.TRUE) == null;
    }
}
