/*
 * Carries endpoint identity from request handling into exception handling. The endpoint wrapper
 * stores the service and endpoint names as exchange attachments before delegating. The exception
 * handler decorator reads them back, binds them to the logging MDC and the request-log parameters
 * while the wrapped handler runs, and then clears the MDC keys. Exceptions raised before the
 * endpoint wrapper ran find no attachments and are handled without this metadata.
 */
package com.palantir.witchcraft;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.logsafe.SafeArg;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;

import java.util.Optional;

import org.slf4j.MDC;

enum EndpointMetadataHandlerWrapper implements EndpointHandlerWrapper {
    INSTANCE;

    /**
     * Exchange-scoped keys written by `MetadataAttachedHandler` and read by the exception handler.
     */
    private static final AttachmentKey<String> SERVICE_NAME = AttachmentKey.create(String.class);
    private static final AttachmentKey<String> ENDPOINT_NAME = AttachmentKey.create(String.class);

    @Override
    public Optional<HttpHandler> wrap(Endpoint endpoint) {
        return Optional.of(new MetadataAttachedHandler(endpoint.handler(), endpoint.serviceName(), endpoint.name()));
    }

    /**
     * Decorates an existing exception handler so it sees endpoint metadata. It depends on
     * endpoints having been wrapped by `INSTANCE`.
     */
    static ExceptionHandler wrap(ExceptionHandler original) {
        return new EndpointMetadataMdcExceptionHandler(original);
    }

    private static final class MetadataAttachedHandler implements HttpHandler {
        private final HttpHandler next;
        private final String service;
        private final String endpoint;

        MetadataAttachedHandler(HttpHandler next, String service, String endpoint) {
            this.next = next;
            this.service = service;
            this.endpoint = endpoint;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            // The attachments are set before delegation, so they are present if the downstream
            // handler throws.
            exchange.putAttachment(SERVICE_NAME, service);
            exchange.putAttachment(ENDPOINT_NAME, endpoint);
            next.handleRequest(exchange);
        }
    }

    private static final class EndpointMetadataMdcExceptionHandler implements ExceptionHandler {
        private static final String SERVICE_KEY = "_service";
        private static final String ENDPOINT_KEY = "_endpoint";

        /**
         * The MDC key prefixes the log argument name with the `SafeArg` class name.
         */
        private static final String SERVICE_NAME_MDC_KEY = SafeArg.class.getName() + "~" + SERVICE_KEY;
        private static final String ENDPOINT_NAME_MDC_KEY = SafeArg.class.getName() + "~" + ENDPOINT_KEY;

        private final ExceptionHandler delegate;

        EndpointMetadataMdcExceptionHandler(ExceptionHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handle(HttpServerExchange exchange, Throwable throwable) {

            // Either value is null when the failure happened before the endpoint wrapper ran, for
            // example on an unmatched path. In that case that key is skipped.
            String serviceName = exchange.getAttachment(SERVICE_NAME);
            String endpointName = exchange.getAttachment(ENDPOINT_NAME);

            // Bind the endpoint metadata to the MDC while the delegate handles the exception, and add it to the
            // request log parameters.
            if (serviceName != null) {
                MDC.put(SERVICE_NAME_MDC_KEY, serviceName);
                RequestLoggingAttachments.addParam(exchange, SafeArg.of(SERVICE_KEY, serviceName));
            }
            if (endpointName != null) {
                MDC.put(ENDPOINT_NAME_MDC_KEY, endpointName);
                RequestLoggingAttachments.addParam(exchange, SafeArg.of("_endpoint", endpointName));
            }

            // Removal runs in `finally`, so the keys do not remain on the thread's MDC for later
            // work even when the delegate throws. The request-log parameters are not removed.
            try {
                delegate.handle(exchange, throwable);
            } finally {
                MDC.remove(SERVICE_NAME_MDC_KEY);
                MDC.remove(ENDPOINT_NAME_MDC_KEY);
            }
        }
    }
}
