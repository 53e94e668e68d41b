/*
 * Limits concurrent requests per client, where the client is the primary name parsed from the
 * User-Agent header. A request passes straight to the next handler when no limits are configured
 * or its client has no limit. Otherwise it must acquire a token. A failed acquire marks the
 * request rejected, counts it on a meter and sets 503 without calling the next handler. A
 * successful acquire stores the token on the exchange, and a completion listener releases it when
 * the exchange finishes.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.conjure.java.api.config.service.UserAgents;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;
import io.undertow.util.Headers;
import io.undertow.util.StatusCodes;

import java.util.Optional;

final class ConfigurableUserAgentLimiterHandler implements HttpHandler {

    /**
     * The key is static, so every handler instance shares one attachment slot per exchange.
     */
    private static final AttachmentKey<TokenSemaphore.Token> CLIENT_KEY =
            AttachmentKey.create(TokenSemaphore.Token.class);
    /**
     * The listener assumes the attachment exists, which holds because it is registered only right
     * after a token is attached.
     */
    private static final ExchangeCompletionListener completionListener =
            SafeExchangeCompletionListener.of(exchange -> exchange.getAttachment(CLIENT_KEY)
                    .release());
    private final ConfigurableUserAgentLimiter configurableUserAgentLimiter;
    private final HttpHandler next;
    private final Meter droppedRequestMeter;

    ConfigurableUserAgentLimiterHandler(
            HttpHandler next, ConfigurableUserAgentLimiter configurableUserAgentLimiter, QosMetrics metrics) {
        this.next = next;
        this.configurableUserAgentLimiter = configurableUserAgentLimiter;
        // The dropped-request meter is tagged with reason "userAgentLimit" and default dueTo and
        // retry hint tags.
        this.droppedRequestMeter = metrics.requestDropped()
                .reason("userAgentLimit")
                .dueTo("default")
                .retryHint("default")
                .build();
    }

    private void handleLimitedRequest(HttpServerExchange exchange) throws Exception {
        // A missing User-Agent header is treated as an empty string before parsing.
        String userAgent = Optional.ofNullable(exchange.getRequestHeaders().getFirst(Headers.USER_AGENT))
                .orElse("");
        String clientId = UserAgents.tryParsePrimaryName(userAgent);
        Optional<TokenSemaphore> tokenSemaphore = configurableUserAgentLimiter.getLimitForClient(clientId);
        if (tokenSemaphore.isEmpty()) {
            next.handleRequest(exchange);
        } else {
            Optional<TokenSemaphore.Token> clientToken = tokenSemaphore.get().acquire();
            // The next handler is never called on rejection, so the response is the bare 503
            // status.
            if (clientToken.isEmpty()) {
                RequestLoggingAttachments.setRejected(exchange, "clientLimits");
                droppedRequestMeter.mark();
                exchange.setStatusCode(StatusCodes.SERVICE_UNAVAILABLE);
            } else {
                // The token is attached before the listener is registered, so the listener always
                // finds it on completion.
                exchange.putAttachment(CLIENT_KEY, clientToken.get());
                exchange.addExchangeCompleteListener(completionListener);
                next.handleRequest(exchange);
            }
        }
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // While no client limits are configured, requests skip the header parsing and semaphore
        // lookup.
        if (configurableUserAgentLimiter.isInactive()) {
            next.handleRequest(exchange);
        } else {
            handleLimitedRequest(exchange);
        }
    }

    static EndpointHandlerWrapper buildEndpointWrapper(
            ConfigurableUserAgentLimiter configurableUserAgentLimiter, TaggedMetricRegistry metricRegistry) {
        // Every endpoint gets its own wrapping handler, and all of them share the one limiter.
        return endpoint -> Optional.of(new ConfigurableUserAgentLimiterHandler(
                endpoint.handler(), configurableUserAgentLimiter, QosMetrics.of(metricRegistry)));
    }
}
