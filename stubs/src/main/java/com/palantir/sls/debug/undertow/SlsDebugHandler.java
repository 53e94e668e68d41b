// Stand-in for an outside library: HTTP handler that runs a registered diagnostic and returns its output.
package com.palantir.sls.debug.undertow;

import com.palantir.conjure.java.api.errors.ErrorJson;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.debug.api.DebugSharedSecret;
import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticType;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.Methods;
import io.undertow.util.StatusCodes;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import org.xnio.IoUtils;

/**
 * Mounted under a prefix (e.g. {@code /debug}), it answers {@code GET <prefix>/diagnostic/<type>}
 * carrying {@code Authorization: Bearer <debug shared secret>} with the output of that diagnostic,
 * using the diagnostic's content type. A wrong or missing secret, or no secret configured, gives
 * 401; an unknown type gives 404. Both are conjure error JSON. Failures of the diagnostic itself go
 * to the runtime's exception handler. Every other request goes to the fallback handler.
 */
public final class SlsDebugHandler implements HttpHandler {
    private static final SafeLogger log = SafeLoggerFactory.get(SlsDebugHandler.class);
    private static final String ROUTE = "/diagnostic/";
    private static final String BEARER_PREFIX = "Bearer ";

    private final Supplier<Optional<DebugSharedSecret>> debugSharedSecret;
    private final DiagnosticRegistry diagnosticRegistry;
    private final HttpHandler fallback;
    private final UndertowRuntime undertowRuntime;

    private SlsDebugHandler(Builder builder) {
        this.debugSharedSecret = Objects.requireNonNull(builder.debugSharedSecret, "debugSharedSecretSupplier");
        this.diagnosticRegistry = Objects.requireNonNull(builder.diagnosticRegistry, "diagnosticRegistry");
        this.fallback = Objects.requireNonNull(builder.fallback, "fallback");
        this.undertowRuntime = Objects.requireNonNull(builder.undertowRuntime, "undertowRuntime");
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        String path = exchange.getRelativePath();
        String typeName = path.startsWith(ROUTE) ? path.substring(ROUTE.length()) : "";
        if (typeName.isEmpty() || typeName.contains("/") || !Methods.GET.equals(exchange.getRequestMethod())) {
            handleByFallback(exchange);
            return;
        }
        if (!isAuthorized(exchange)) {
            sendError(exchange, StatusCodes.UNAUTHORIZED, ErrorType.UNAUTHORIZED, List.of());
            return;
        }
        DiagnosticType type = DiagnosticType.of(typeName);
        Optional<Diagnostic> diagnostic = diagnosticRegistry.get(type);
        if (diagnostic.isEmpty()) {
            sendError(
                    exchange, StatusCodes.NOT_FOUND, ErrorType.NOT_FOUND, List.of(SafeArg.of("diagnosticType", typeName)));
            return;
        }
        // Diagnostics block, so they run on a worker thread.
        exchange.dispatch(worker -> record(worker, diagnostic.get()));
    }

    private boolean isAuthorized(HttpServerExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst(Headers.AUTHORIZATION);
        if (header == null || !header.startsWith(BEARER_PREFIX)) {
            return false;
        }
        String token = header.substring(BEARER_PREFIX.length()).trim();
        return debugSharedSecret.get().map(secret -> secret.matches(token)).orElse(false);
    }

    private void record(HttpServerExchange exchange, Diagnostic diagnostic) throws Exception {
        log.info("Running diagnostic", SafeArg.of("diagnosticType", diagnostic.diagnosticType()));
        exchange.startBlocking();
        DeferredOutput output = new DeferredOutput(exchange, diagnostic.contentType());
        try {
            diagnostic.diagnosticTask().record(output);
            output.finish();
        } catch (Exception | Error e) {
            if (output.committed) {
                // Part of the answer is already sent: cut the connection so the client sees it is incomplete.
                log.warn("Diagnostic failed after its output started", SafeArg.of(
                        "diagnosticType", diagnostic.diagnosticType()), e);
                IoUtils.safeClose(exchange.getConnection());
            } else {
                undertowRuntime.exceptionHandler().handle(exchange, e);
            }
        }
    }

    /**
     * PathHandler moved this handler's prefix into the resolved path. The fallback is the handler
     * mounted one level up, so give the last segment back to the relative path.
     */
    private void handleByFallback(HttpServerExchange exchange) throws Exception {
        String resolved = exchange.getResolvedPath();
        int cut = resolved.lastIndexOf('/');
        if (cut >= 0) {
            exchange.setRelativePath(resolved.substring(cut) + exchange.getRelativePath());
            exchange.setResolvedPath(resolved.substring(0, cut));
        }
        fallback.handleRequest(exchange);
    }

    private static void sendError(HttpServerExchange exchange, int status, ErrorType errorType, List<Arg<?>> args) {
        byte[] body = ErrorJson.of(errorType, UUID.randomUUID().toString(), args).getBytes(StandardCharsets.UTF_8);
        exchange.setStatusCode(status);
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json");
        exchange.setResponseContentLength(body.length);
        exchange.getResponseSender().send(ByteBuffer.wrap(body));
    }

    /**
     * Holds the first bytes back, so a diagnostic that fails early still gets a clean error
     * response. Closing it only marks the output complete; the response ends in finish.
     */
    private static final class DeferredOutput extends OutputStream {
        private static final int BUFFER_LIMIT = 64 * 1024;

        private final HttpServerExchange exchange;
        private final String contentType;
        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private OutputStream response;
        private boolean committed;
        private boolean closed;

        DeferredOutput(HttpServerExchange exchange, String contentType) {
            this.exchange = exchange;
            this.contentType = contentType;
        }

        @Override
        public void write(int value) throws IOException {
            write(new byte[] {(byte) value}, 0, 1);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            if (closed) {
                throw new IOException("Diagnostic output is closed");
            }
            if (!committed) {
                if (buffer.size() + length <= BUFFER_LIMIT) {
                    buffer.write(bytes, offset, length);
                    return;
                }
                commit(-1);
            }
            response.write(bytes, offset, length);
        }

        @Override
        public void flush() throws IOException {
            if (committed) {
                response.flush();
            }
        }

        @Override
        public void close() {
            closed = true;
        }

        void finish() throws IOException {
            closed = true;
            if (!committed) {
                commit(buffer.size());
            }
            response.close();
        }

        private void commit(long contentLength) throws IOException {
            committed = true;
            exchange.setStatusCode(StatusCodes.OK);
            exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, contentType);
            if (contentLength >= 0) {
                exchange.setResponseContentLength(contentLength);
            }
            response = exchange.getOutputStream();
            buffer.writeTo(response);
            buffer = null;
        }
    }

    public static final class Builder {
        private Supplier<Optional<DebugSharedSecret>> debugSharedSecret;
        private DiagnosticRegistry diagnosticRegistry;
        private HttpHandler fallback;
        private UndertowRuntime undertowRuntime;

        private Builder() {}

        public Builder debugSharedSecretSupplier(Supplier<Optional<DebugSharedSecret>> value) {
            this.debugSharedSecret = value;
            return this;
        }

        public Builder diagnosticRegistry(DiagnosticRegistry value) {
            this.diagnosticRegistry = value;
            return this;
        }

        public Builder fallback(HttpHandler value) {
            this.fallback = value;
            return this;
        }

        public Builder undertowRuntime(UndertowRuntime value) {
            this.undertowRuntime = value;
            return this;
        }

        public HttpHandler build() {
            return new SlsDebugHandler(this);
        }
    }
}
