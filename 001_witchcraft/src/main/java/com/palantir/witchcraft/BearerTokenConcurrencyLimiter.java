/*
 * Caps how many requests may run at once for each identity taken from an unverified bearer token,
 * where the LimiterType sets the identity. checkLimits extracts the identifier and finds or
 * creates that identifier's Limiter in the shared activeRequests map. It then either takes a
 * permit or throws a QoS unavailable exception. A taken permit is recorded as an exchange
 * attachment, and a completion listener releases it and removes the map entry once the identifier
 * has no requests left. Two gauges report the highest per-identifier utilization and the number of
 * tracked identifiers.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.QosReason;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tokens.auth.UnverifiedJsonWebToken;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

final class BearerTokenConcurrencyLimiter {
    private static final SafeLogger log = SafeLoggerFactory.get(BearerTokenConcurrencyLimiter.class);

    /**
     * The user-level rejection tells clients not to retry.
     */
    private static final QosReason USER_CONCURRENCY_REASON = QosReason.builder()
            .reason("user-concurrency")
            .dueTo(QosReason.DueTo.CUSTOM)
            .retryHint(QosReason.RetryHint.DO_NOT_RETRY)
            .build();
    /**
     * No retry hint is set here, so the builder's default hint applies to service users.
     */
    private static final QosReason SERVICE_USER_CONCURRENCY_REASON = QosReason.builder()
            .reason("service-user-concurrency")
            .dueTo(QosReason.DueTo.CUSTOM)
            .build();
    private static final QosReason ORG_CONCURRENCY_REASON =
            QosReason.builder().reason("org-concurrency").build();
    /**
     * A copy of the org reason with DO_NOT_RETRY added, returned when the ORGID sliding window
     * reports a drop.
     */
    private static final QosReason ORG_CONCURRENCY_DEGRADED_REASON = QosReason.builder()
            .from(ORG_CONCURRENCY_REASON)
            .retryHint(QosReason.RetryHint.DO_NOT_RETRY)
            .build();

    private final ConcurrentMap<String, Limiter> activeRequests;
    private final int maxRequests;
    private final ExchangeCompletionListener completionListener;
    private final LimiterType limiterType;
    /**
     * The key is per instance, so limiters of different types on the same exchange each keep their
     * own attachment, and only this instance sees its earlier permit.
     */
    private final AttachmentKey<Limiter> limiterKey = AttachmentKey.create(Limiter.class);

    enum LimiterType {
        /**
         * Applies only to tokens that carry an organization id and limits them by user id; for
         * other tokens it returns null, so checkLimits skips them.
         */
        USERID(
                "userid",
                0.80,
                ServerRequestLimitMetrics.ServerRequestLimit_Limiter.USERID,
                token -> token.getUnverifiedOrganizationId().isEmpty() ? null : token.getUnverifiedUserId(),
                () -> () -> USER_CONCURRENCY_REASON),
        /**
         * The inverse of USERID: it limits by user id only the tokens without an organization id.
         */
        SERVICE_USERID(
                "service-userid",
                0.80,
                ServerRequestLimitMetrics.ServerRequestLimit_Limiter.SERVICE_USERID,
                token -> token.getUnverifiedOrganizationId().isEmpty() ? token.getUnverifiedUserId() : null,
                () ->
                        () ->
                                SERVICE_USER_CONCURRENCY_REASON),
        /**
         * Limits by organization id, and tokens without one are skipped.
         */
        ORGID(
                "orgid",
                0.90,
                ServerRequestLimitMetrics.ServerRequestLimit_Limiter.ORGID,
                token -> token.getUnverifiedOrganizationId().orElse(null),
                () -> {
                    DroppedRequestSlidingWindow droppedRequestSlidingWindow = new DroppedRequestSlidingWindow();
                    return () -> droppedRequestSlidingWindow.markDropped()
                            ? ORG_CONCURRENCY_DEGRADED_REASON
                            : ORG_CONCURRENCY_REASON;
                });

        private final String type;
        /**
         * Scales the server thread count into the per-identifier cap. For example, 200 threads
         * give 160 permits for the user types and 180 for ORGID.
         */
        private final double serverMaxThreadsScaleFactor;
        private final ServerRequestLimitMetrics.ServerRequestLimit_Limiter metricTag;
        private final Function<UnverifiedJsonWebToken, String> identifierExtractor;
        private final QosReasonProviderFactory qosReasonProviderFactory;

        LimiterType(
                String type,
                double serverMaxThreadsScaleFactor,
                ServerRequestLimitMetrics.ServerRequestLimit_Limiter metricTag,
                Function<UnverifiedJsonWebToken, String> identifierExtractor,
                QosReasonProviderFactory qosReasonProviderFactory) {
            this.type = type;
            this.serverMaxThreadsScaleFactor = serverMaxThreadsScaleFactor;
            this.metricTag = metricTag;
            this.identifierExtractor = identifierExtractor;
            this.qosReasonProviderFactory = qosReasonProviderFactory;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    BearerTokenConcurrencyLimiter(
            int serverMaxThreads, TaggedMetricRegistry metricRegistry, LimiterType limiterType) {
        // Initial capacity is sized by the thread count, since at most that many requests can be
        // active at once.
        activeRequests = new ConcurrentHashMap<>(serverMaxThreads);
        // One listener instance is shared by all exchanges. It acts only when this limiter's
        // attachment is present, which is set only after a permit was acquired.
        completionListener = SafeExchangeCompletionListener.of(exchange -> {
            Limiter limiter = exchange.getAttachment(limiterKey);
            if (limiter != null) {
                onRequestComplete(limiter);
            }
        });
        this.limiterType = limiterType;
        // The cast truncates, and the max keeps at least one permit. For example, 1 thread × 0.80
        // = 0.8, the cast gives 0, and the max raises it to 1.
        maxRequests = Math.max(1, (int) (serverMaxThreads * limiterType.serverMaxThreadsScaleFactor));
        ServerRequestLimitMetrics limitMetrics = ServerRequestLimitMetrics.builder()
                .registry(metricRegistry)
                .limiter(limiterType.metricTag)
                .build();
        // Gauges are registered against live suppliers, so they read the map at each report.
        limitMetrics.utilizationMax(this::computePerIdUtilizationMax);
        limitMetrics.distinct(activeRequests::size);
    }

    void checkLimits(HttpServerExchange exchange, Optional<UnverifiedJsonWebToken> token) {
        // Requests without a token are never limited by this class.
        if (token.isEmpty()) {
            return;
        }
        // A null identifier means this limiter type does not apply to the token.
        String identifier = limiterType.identifierExtractor.apply(token.get());
        if (identifier == null) {
            return;
        }
        // Prevents taking two permits for one exchange, which would release only once through the
        // single attachment.
        if (exchange.getAttachment(limiterKey) != null) {
            // Leave the request unlimited rather than attaching a second limiter
            log.debug("A limiter has already been set on this exchange");
            return;
        }
        // Concurrent requests for the same identifier share one Limiter, created lazily on first
        // use.
        Limiter limiter = activeRequests.computeIfAbsent(identifier, this::createLimiter);
        if (log.isDebugEnabled()) {
            log.debug("trying to acquire permit to process request for id", limiter.state());
        }
        // A rejected request gets no attachment or listener, so nothing is released for it later.
        if (!limiter.limiter.tryAcquire()) {
            rejectRequest(limiter);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Acquired permit, processing request chain", limiter.state());
            }
            // The attachment must be in place before the listener can run, because the listener
            // finds the limiter through it.
            exchange.putAttachment(limiterKey, limiter);
            exchange.addExchangeCompleteListener(completionListener);
        }
    }

    private double computePerIdUtilizationMax() {
        // With no active identifiers the gauge reads 0.
        return activeRequests.values().stream().mapToDouble(Limiter::utilization).max().orElse(0);
    }

    private Limiter createLimiter(String identifier) {
        return new Limiter(identifier, maxRequests, limiterType);
    }

    private void rejectRequest(Limiter limiter) {
        if (log.isDebugEnabled()) {
            log.debug("rejecting request due to bearer token concurrency limits", limiter.state());
        }
        // Called on every rejection, so the ORGID sliding window counts each dropped request.
        QosReason qosReason = limiter.qosReasonProvider.markDropped();
        throw QosException.unavailable(
                qosReason,
                new SafeRuntimeException(
                        "Rejected request due to bearer token concurrency limits",
                        limiter.state().toArray(new Arg[0])));
    }

    private void onRequestComplete(Limiter completingLimiter) {
        if (log.isDebugEnabled()) {
            log.debug("completed request for id", completingLimiter.state());
        }
        // release reports true only when the count has fallen to zero or below, and only then is
        // removal attempted.
        if (completingLimiter.limiter.release()) {
            // result of `compute` returning `null` implies that value should be removed from map
            activeRequests.compute(completingLimiter.limiter.identifier(), (_k, activeLimiter) -> {
                // Avoid removing map entry for different limiter instance
                boolean equal = Objects.equals(completingLimiter, activeLimiter);
                if (activeLimiter == null || (equal && activeLimiter.limiter.isEmpty())) {
                    if (log.isDebugEnabled()) {
                        log.debug("finished last active request for id", completingLimiter.state());
                    }
                    return null;
                }
                return activeLimiter;
            });
        }
    }

    /**
     * Produces a fresh provider per Limiter, letting a type keep per-identifier state such as the
     * ORGID window.
     */
    private interface QosReasonProviderFactory {
        QosReasonProvider qosReasonSupplier();
    }

    /**
     * Called once per rejected request and returns the QoS reason to throw, updating any state it
     * keeps.
     */
    private interface QosReasonProvider {
        QosReason markDropped();
    }

    /**
     * Bundles the permit counter with its type and that identifier's reason provider, and is
     * stored as the map value and exchange attachment.
     */
    private static final class Limiter {
        private final ConcurrencyLimiter limiter;
        private final LimiterType limiterType;
        private final QosReasonProvider qosReasonProvider;

        Limiter(String identifier, int maxLeases, LimiterType limiterType) {
            this.limiter = new ConcurrencyLimiter(identifier, maxLeases);
            this.limiterType = limiterType;
            this.qosReasonProvider = limiterType.qosReasonProviderFactory.qosReasonSupplier();
        }

        double utilization() {
            return limiter.utilization();
        }

        /**
         * Adds the limiter type to the counter's fields for debug logs and exception arguments.
         */
        List<Arg<?>> state() {
            return ImmutableList.<Arg<?>>builder()
                    .addAll(limiter.state())
                    .add(SafeArg.of("limiterType", limiterType))
                    .build();
        }
    }
}
