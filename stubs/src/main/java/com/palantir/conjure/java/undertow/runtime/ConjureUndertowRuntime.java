// Stand-in for an outside library: the runtime handed to undertow services (encodings, error and param handlers).
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.conjure.java.undertow.lib.TypeMarker;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.tokens.auth.UnverifiedJsonWebToken;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ConjureUndertowRuntime implements UndertowRuntime {
    private final List<Encoding> encodings;
    private final ExceptionHandler exceptionHandler;
    private final ParamMarker paramMarker;
    private final RequestArgHandler requestArgHandler;
    private final JsonWebTokenHandler jsonWebTokenHandler;

    private ConjureUndertowRuntime(Builder builder) {
        // With no encoding added, this stub falls back to JSON alone, while the conjure-undertow
        // runtime falls back to JSON, Smile and CBOR, so here a request whose Content-Type is
        // Smile or CBOR matches no encoding in deserialize and fails with the unsupported content
        // type error.
        this.encodings = builder.encodings.isEmpty() ? List.of(Encodings.json()) : List.copyOf(builder.encodings);
        this.exceptionHandler = builder.exceptionHandler;
        this.paramMarker = builder.paramMarker;
        this.requestArgHandler = builder.requestArgHandler;
        this.jsonWebTokenHandler = builder.jsonWebTokenHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ExceptionHandler exceptionHandler() {
        return exceptionHandler;
    }

    @Override
    public <T> T deserialize(HttpServerExchange exchange, TypeMarker<T> type, Endpoint endpoint) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst(Headers.CONTENT_TYPE);
        Encoding encoding = contentType == null
                ? encodings.get(0)
                : encodings.stream()
                        .filter(candidate -> candidate.supportsContentType(contentType))
                        .findFirst()
                        .orElseThrow(() -> FrameworkException.unsupportedContentType(contentType));
        startBlocking(exchange);
        return encoding.deserializer(type, endpoint).deserialize(exchange.getInputStream());
    }

    private static void startBlocking(HttpServerExchange exchange) {
        if (!exchange.isBlocking()) {
            exchange.startBlocking();
        }
    }

    @Override
    public void markParam(HttpServerExchange exchange, String marker, String parameterName, Object parameterValue) {
        paramMarker.mark(marker, parameterName, parameterValue, exchange);
    }

    @Override
    public void requestArg(HttpServerExchange exchange, Arg<?> arg) {
        requestArgHandler.arg(exchange, arg);
    }

    /**
     * Called by the conjure handler for every matched request: parses the Authorization header without
     * verifying it, attaches the result and hands it to the bearer token handler, which may throw.
     */
    void handleJsonWebToken(HttpServerExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst(Headers.AUTHORIZATION);
        Optional<UnverifiedJsonWebToken> token =
                authorization == null ? Optional.empty() : UnverifiedJsonWebToken.tryParse(authorization);
        exchange.putAttachment(Attachments.UNVERIFIED_JWT, token);
        jsonWebTokenHandler.handle(exchange, token);
    }

    @Override
    public String toString() {
        return "ConjureUndertowRuntime{encodings=" + encodings + ", exceptionHandler=" + exceptionHandler + "}";
    }

    public static final class Builder {
        private final List<Encoding> encodings = new ArrayList<>();
        private ExceptionHandler exceptionHandler = ConjureExceptions.INSTANCE;
        private ParamMarker paramMarker = (_marker, _name, _value, _exchange) -> {};
        private RequestArgHandler requestArgHandler = (_exchange, _arg) -> {};
        private JsonWebTokenHandler jsonWebTokenHandler = (_exchange, _token) -> {};

        private Builder() {}

        /** Adds an encoding; the first one added is the default for responses. */
        public Builder encodings(Encoding value) {
            encodings.add(Preconditions.checkNotNull(value, "encoding"));
            return this;
        }

        public Builder exceptionHandler(ExceptionHandler value) {
            this.exceptionHandler = Preconditions.checkNotNull(value, "exceptionHandler");
            return this;
        }

        public Builder paramMarker(ParamMarker value) {
            this.paramMarker = Preconditions.checkNotNull(value, "paramMarker");
            return this;
        }

        public Builder requestArgHandler(RequestArgHandler value) {
            this.requestArgHandler = Preconditions.checkNotNull(value, "requestArgHandler");
            return this;
        }

        public Builder jsonWebTokenHandler(JsonWebTokenHandler value) {
            this.jsonWebTokenHandler = Preconditions.checkNotNull(value, "jsonWebTokenHandler");
            return this;
        }

        public UndertowRuntime build() {
            return new ConjureUndertowRuntime(this);
        }
    }
}
