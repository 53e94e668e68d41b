/*
 * Wraps another exception handler. Each exception first passes a QoS step that tags the request
 * log and marks dropped-request metrics. If InternalErrors classifies the exception as an internal
 * error, the handler marks the meter for that type, attaches a stack-trace hash identifier and the
 * type to the request log, and sets the MDC around the delegate call. Exceptions without an
 * internal error type go straight to the delegate.
 */
package com.palantir.witchcraft.metrics.undertow;

import com.codahale.metrics.Meter;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.QosReason;
import com.palantir.conjure.java.undertow.lib.ExceptionHandler;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.metrics.InternalErrors;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.HttpServerExchange;

import java.util.EnumMap;
import java.util.Optional;

/**
 * This filter is no different from {@link ExceptionHandler} except that it emits metrics about which endpoints
 * terminate in a server error.
 */
public final class EndpointExceptionMetricsHandler implements ExceptionHandler {
    private final ExceptionHandler delegate;
    /**
     * Built up front from the registry as one meter per internal error type, so handling only
     * needs a map lookup.
     */
    private final EnumMap<InternalErrors.InternalErrorType, Meter> meters;
    private final QosMetricsExceptionHandler qosHandler;

    private EndpointExceptionMetricsHandler(
            ExceptionHandler delegate,
            EnumMap<InternalErrors.InternalErrorType, Meter> meters,
            QosMetricsExceptionHandler qosHandler) {
        this.delegate = delegate;
        this.meters = meters;
        this.qosHandler = qosHandler;
    }

    public static ExceptionHandler of(ExceptionHandler delegate, TaggedMetricRegistry metrics) {
        EnumMap<InternalErrors.InternalErrorType, Meter> meters = InternalErrors.precomputeMeters(metrics);
        return new EndpointExceptionMetricsHandler(delegate, meters, new QosMetricsExceptionHandler(QosMetrics.of(metrics)));
    }

    @Override
    public void handle(HttpServerExchange exchange, Throwable throwable) {
        // Runs for every throwable before classification, so QoS rejections are counted whether or
        // not they are internal errors.
        qosHandler.handle(exchange, throwable);

        Optional<InternalErrors.InternalErrorType> maybe = InternalErrors.getErrorType(throwable);
        if (maybe.isEmpty()) {
            delegate.handle(exchange, throwable);
            return;
        }

        InternalErrors.InternalErrorType internalErrorType = maybe.get();
        // checkNotNull throws if the precomputed map has no meter for this type, and in that case
        // the delegate is never called.
        Preconditions.checkNotNull(meters.get(internalErrorType)).mark();

        // The same identifier goes into the request log params and the MDC, so the request log and
        // anything logged during the delegate call share it.
        String internalErrorId = InternalErrors.hashStackTrace(throwable);
        RequestLoggingAttachments.addParam(exchange, SafeArg.of("_internalErrorIdentifier", internalErrorId));
        RequestLoggingAttachments.addParam(exchange, internalErrorType.asSafeArg());

        // The finally block clears the MDC even if the delegate throws, so the identifier does not
        // stay on this thread for later work.
        try {
            InternalErrors.setMdc(internalErrorType, internalErrorId);
            delegate.handle(exchange, throwable);
        } finally {
            InternalErrors.unsetMdc();
        }
    }

    private static final class QosMetricsExceptionHandler {
        private final QosMetrics metrics;

        QosMetricsExceptionHandler(QosMetrics metrics) {
            this.metrics = metrics;
        }

        void handle(HttpServerExchange exchange, Throwable throwable) {
            // Only a QosException is counted; any other throwable leaves this step without effect.
            if (throwable instanceof QosException qos) {
                QosReason reason = qos.getReason();
                RequestLoggingAttachments.setRejected(exchange, reason);

                // A missing dueTo or retryHint becomes the tag value "default", so every
                // dropped-request meter carries all three tags.
                metrics.requestDropped()
                        .reason(reason.reason())
                        .dueTo(reason.dueTo().map(QosReason.DueTo::toString).orElse("default"))
                        .retryHint(reason.retryHint().map(QosReason.RetryHint::toString).orElse("default"))
                        .build()
                        .mark();
            }
        }
    }
}
