// Stand-in for an outside library: routes requests by method and path template to wrapped endpoints.
package com.palantir.conjure.java.undertow.runtime;

import com.google.common.collect.Lists;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tracing.TagTranslator;
import com.palantir.tracing.undertow.TracedRequestHandler;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.RoutingHandler;
import io.undertow.server.handlers.ResponseCodeHandler;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;

public final class ConjureHandler {
    private static final SafeLogger log = SafeLoggerFactory.get(ConjureHandler.class);

    private ConjureHandler() {}

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The handler of one endpoint: the wrappers (first added outermost) around the bearer token check and
     * the dispatch to a worker thread, where the endpoint's own handler runs blocking. Every throwable,
     * on either thread, goes to the runtime's exception handler. All of it runs in the request's trace.
     */
    private static HttpHandler endpointHandler(
            Endpoint endpoint, UndertowRuntime runtime, List<EndpointHandlerWrapper> wrappers) {
        ExceptionHandler exceptionHandler = runtime.exceptionHandler();
        HttpHandler blocking = new BlockingDispatchHandler(new CatchingHandler(endpoint.handler(), exceptionHandler));
        HttpHandler innermost = runtime instanceof ConjureUndertowRuntime conjureRuntime
                ? exchange -> {
                    conjureRuntime.handleJsonWebToken(exchange);
                    blocking.handleRequest(exchange);
                }
                : blocking;
        Endpoint current = Endpoint.builder().from(endpoint).handler(innermost).build();
        for (EndpointHandlerWrapper wrapper : Lists.reverse(wrappers)) {
            Endpoint wrapped = current;
            current = wrapper.wrap(wrapped)
                    .map(handler -> Endpoint.builder().from(wrapped).handler(handler).build())
                    .orElse(wrapped);
        }
        return new TracedRequestHandler(new CatchingHandler(current.handler(), exceptionHandler),
                "Undertow: " + endpoint.method() + " " + endpoint.template(), NoTags.INSTANCE);
    }

    private enum NoTags implements TagTranslator<Object> {
        INSTANCE;

        @Override
        public <T> void translate(TagTranslator.TagAdapter<T> adapter, T target, Object data) {}
    }

    public static final class Builder {
        private final List<EndpointHandlerWrapper> wrappers = new ArrayList<>();
        private final List<UndertowService> services = new ArrayList<>();

        @Nullable
        private UndertowRuntime runtime;

        private HttpHandler fallback = ResponseCodeHandler.HANDLE_404;

        private Builder() {}

        public Builder runtime(UndertowRuntime value) {
            this.runtime = Preconditions.checkNotNull(value, "runtime");
            return this;
        }

        /** Serves requests that match no endpoint. */
        public Builder fallback(HttpHandler value) {
            this.fallback = Preconditions.checkNotNull(value, "fallback");
            return this;
        }

        /** Wrappers run on the IO thread in the order added: the first added runs first. */
        public Builder addWrapperBeforeBlocking(EndpointHandlerWrapper value) {
            wrappers.add(Preconditions.checkNotNull(value, "wrapper"));
            return this;
        }

        public Builder addAllServices(Iterable<? extends UndertowService> values) {
            values.forEach(services::add);
            return this;
        }

        public HttpHandler build() {
            UndertowRuntime builtRuntime = runtime != null ? runtime : ConjureUndertowRuntime.builder().build();
            // Path parameters stay in the PathTemplateMatch attachment and are not copied to the query.
            RoutingHandler routing = new RoutingHandler(false);
            routing.setFallbackHandler(fallback);
            Set<String> routes = new HashSet<>();
            for (UndertowService service : services) {
                for (Endpoint endpoint : service.endpoints(builtRuntime)) {
                    String route = endpoint.method() + " " + endpoint.template();
                    if (!routes.add(route)) {
                        throw new SafeIllegalStateException(
                                "Two endpoints share a method and path template", SafeArg.of("route", route));
                    }
                    log.debug(
                            "Registering endpoint",
                            SafeArg.of("route", route),
                            SafeArg.of("serviceName", endpoint.serviceName()),
                            SafeArg.of("endpointName", endpoint.name()));
                    routing.add(
                            endpoint.method(), endpoint.template(), endpointHandler(endpoint, builtRuntime, wrappers));
                }
            }
            return routing;
        }
    }

    /** Starts blocking mode and runs the delegate on a worker thread. */
    private static final class BlockingDispatchHandler implements HttpHandler {
        private final HttpHandler delegate;

        BlockingDispatchHandler(HttpHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            if (!exchange.isBlocking()) {
                exchange.startBlocking();
            }
            if (exchange.isInIoThread()) {
                exchange.dispatch(delegate);
            } else {
                delegate.handleRequest(exchange);
            }
        }
    }

    private static final class CatchingHandler implements HttpHandler {
        private final HttpHandler delegate;
        private final ExceptionHandler exceptionHandler;

        CatchingHandler(HttpHandler delegate, ExceptionHandler exceptionHandler) {
            this.delegate = delegate;
            this.exceptionHandler = exceptionHandler;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) {
            try {
                delegate.handleRequest(exchange);
            } catch (Throwable t) {
                try {
                    exceptionHandler.handle(exchange, t);
                } catch (Throwable handlerFailure) {
                    handlerFailure.addSuppressed(t);
                    log.error("Exception handler failed", handlerFailure);
                    if (!exchange.isResponseStarted()) {
                        exchange.setStatusCode(500);
                    }
                    exchange.endExchange();
                }
            }
        }
    }
}
