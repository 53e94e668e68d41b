/*
 * Limits concurrent requests per client, keyed by the primary name parsed from the
 * Fetch-User-Agent header or, when that is absent, the User-Agent header. Each key gets a
 * ConcurrencyLimiter in activeRequests. A request must acquire from it before the wrapped handler
 * runs; otherwise it gets a 503 carrying the QoS reason and is counted as dropped. A lease is
 * released from a completion listener that finds the limiter through an exchange attachment. A
 * limiter is removed once release reports it and it is still the map's empty entry. Gauges report
 * the highest per-agent utilization and the number of tracked agents.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.api.config.service.UserAgents;
import com.palantir.conjure.java.api.errors.QosReason;
import com.palantir.conjure.java.api.errors.QosReasons;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;
import io.undertow.util.HeaderMap;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BooleanSupplier;

final class UserAgentConcurrencyLimiter implements EndpointHandlerWrapper {

    private static final SafeLogger log = SafeLoggerFactory.get(UserAgentConcurrencyLimiter.class);
    private static final QosReason REASON = QosReason.of("user-agent-concurrency");

    private static final HttpString FETCH_USER_AGENT = HttpString.tryFromString("Fetch-User-Agent");

    /**
     * The key is created per instance, so two limiter instances never see each other's
     * attachments.
     */
    private final AttachmentKey<ConcurrencyLimiter> limiterKey = AttachmentKey.create(ConcurrencyLimiter.class);
    private final ConcurrentMap<@Safe String, ConcurrencyLimiter> activeRequests;
    private final ExchangeCompletionListener completionListener;
    private final Meter qosMeter;
    private final int maxLeases;
    private final BooleanSupplier isEnabled;

    UserAgentConcurrencyLimiter(int serverMaxThreads, TaggedMetricRegistry metricRegistry, BooleanSupplier isEnabled) {
        // 80% of the thread count, truncated, with a minimum of 1: 10 threads give 8 leases, and 1
        // thread gives 0.8, truncated to 0, raised to 1.
        this.maxLeases = Math.max(1, (int) (serverMaxThreads * 0.8));
        this.activeRequests = new ConcurrentHashMap<>(maxLeases);
        this.isEnabled = isEnabled;
        // Only exchanges that acquired a lease have the attachment, so only they release one.
        this.completionListener = SafeExchangeCompletionListener.of(exchange -> {
            ConcurrencyLimiter limiter = exchange.getAttachment(limiterKey);
            if (limiter != null) {
                onRequestComplete(limiter);
            }
        });
        // A reason without dueTo or retryHint is tagged "default" for that dimension.
        this.qosMeter = QosMetrics.of(metricRegistry)
                .requestDropped()
                .reason(REASON.reason())
                .dueTo(REASON.dueTo().map(QosReason.DueTo::toString).orElse("default"))
                .retryHint(REASON.retryHint().map(QosReason.RetryHint::toString).orElse("default"))
                .build();
        ServerRequestLimitMetrics limitMetrics = ServerRequestLimitMetrics.builder()
                .registry(metricRegistry)
                .limiter(ServerRequestLimitMetrics.ServerRequestLimit_Limiter.USER_AGENT)
                .build();
        limitMetrics.utilizationMax(this::computePerAgentUtilizationMax);
        limitMetrics.distinct(activeRequests::size);
    }

    @Override
    public Optional<HttpHandler> wrap(Endpoint endpoint) {
        return Optional.of(wrap(endpoint.handler()));
    }

    public HttpHandler wrap(HttpHandler next) {
        return exchange -> {
            // On rejection, next is never invoked; the 503 status and QoS encoding are already set
            // on the exchange.
            if (applyLimiter(exchange)) {
                next.handleRequest(exchange);
            }
        };
    }

    private boolean applyLimiter(HttpServerExchange exchange) {
        // Checked on each request, so enforcement can be switched on or off while the server runs.
        if (!isEnabled.getAsBoolean()) {
            log.debug("Default per-user-agent limiters are not being enforced");
            return true;
        }
        // Guards against a second acquisition when the same exchange passes through this limiter
        // again; otherwise one request would hold two leases but release only one.
        if (exchange.getAttachment(limiterKey) != null) {
            log.debug("A limiter has already been set on this exchange");
            return true;
        }
        @Safe String clientId = readClientId(exchange.getRequestHeaders());
        // computeIfAbsent makes at most one limiter per client id, even when requests arrive
        // concurrently.
        ConcurrencyLimiter limiter = activeRequests.computeIfAbsent(clientId, this::createLimiter);

        if (!limiter.tryAcquire()) {
            if (log.isDebugEnabled()) {
                log.debug("rejecting request due to user-agent concurrency limits", limiter.state());
            }

            qosMeter.mark();
            RequestLoggingAttachments.setRejected(exchange, REASON);
            QosReasons.encodeToResponse(REASON, exchange, QosResponseEncoder.INSTANCE);
            exchange.setStatusCode(503);
            return false;
        }

        // The attachment must be set before the listener can run, or completion would find no
        // limiter and the lease would never be released.
        exchange.putAttachment(limiterKey, limiter);
        exchange.addExchangeCompleteListener(completionListener);
        return true;
    }

    @Safe
    @VisibleForTesting
    static String readClientId(HeaderMap requestHeaders) {
        @Safe String userAgent = readUserAgent(requestHeaders);

        return UserAgents.tryParsePrimaryName(userAgent);
    }

    @Safe
    private static String readUserAgent(HeaderMap requestHeaders) {
        String agent = requestHeaders.getFirst(FETCH_USER_AGENT);
        if (agent != null) {
            return agent;
        }

        // With neither header present, an empty string goes to the parser, so all such requests
        // share one key.
        return Objects.requireNonNullElse(requestHeaders.getFirst(Headers.USER_AGENT), "");
    }

    private void onRequestComplete(ConcurrencyLimiter completingLimiter) {
        if (log.isDebugEnabled()) {
            log.debug("completed request", completingLimiter.state());
        }
        // The map entry is considered for removal only when release returns true.
        if (completingLimiter.release()) {

            // it is important to try and delete this when it's empty in order to avoid an unbounded set of user agents,
            // but we have to check that the entry that we `release`d is still the same one in the activeRequests map
            // to avoid double-releasing from a race condition like this:
            //
            // Thread 1                           | Thread 2
            // ----------                         | ----------
            // 0(2) completing, decrements to 1(2) |
            //                                    | 1(2) enters, increments to 2(2)
            //                                    | 2(2) enters, rejected
            // 1(2) completing, decrements to 0(2) |
            // 0(2) remove entry                   |
            //                                    | 0(2) enters, increments to 1(2)
            //                                    | 1(2) enters, increments to 2(2)
            // 2(2) completing, rejected           |
            //
            // now we have released a request limiter more times than we have claimed it.

            activeRequests.compute(completingLimiter.identifier(), (_k, activeLimiter) -> {
                // A missing entry stays absent, because returning null from compute removes or
                // leaves out the mapping. A different limiter instance, or a same one that is no
                // longer empty, is kept.
                if (activeLimiter == null
                        || (Objects.equals(completingLimiter, activeLimiter) && activeLimiter.isEmpty())) {
                    if (log.isDebugEnabled()) {
                        log.debug("finished last active request for agent", completingLimiter.state());
                    }
                    return null;
                }

                return activeLimiter;
            });
        }
    }

    private double computePerAgentUtilizationMax() {
        // Reports the busiest agent's utilization, or 0.0 when no agent is tracked.
        return activeRequests.values().stream()
                .mapToDouble(ConcurrencyLimiter::utilization)
                .max()
                .orElse(0.0);
    }

    private ConcurrencyLimiter createLimiter(String identifier) {
        // Every agent gets the same lease cap, computed once in the constructor.
        return new ConcurrencyLimiter(identifier, maxLeases);
    }
}
