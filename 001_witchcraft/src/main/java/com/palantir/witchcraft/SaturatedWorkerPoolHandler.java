/*
 * Rejects a request with HTTP 503 and QoS hints when the shared worker executor already has at
 * least maxThreads active tasks, and otherwise hands it to the wrapped handler. Each rejection is
 * recorded in a sliding window of drops. When the window reports a degraded state, the response
 * and the meter switch from the plain oversaturation reason to one telling clients not to retry.
 * Two dropped-request meters, tagged by reason, due-to and retry hint, are built once per handler.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.conjure.java.api.errors.QosReason;
import com.palantir.conjure.java.api.errors.QosReasons;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.StatusCodes;

import java.util.Optional;

final class SaturatedWorkerPoolHandler implements HttpHandler {

    /**
     * Plain reason with no due-to or retry hint, so its meter tags use 'default' for both.
     */
    private static final QosReason OVERSATURATION =
            QosReason.builder().reason("oversaturation").build();
    /**
     * Same reason plus a do-not-retry hint, used when drops are judged degraded.
     */
    private static final QosReason OVERSATURATION_WITHOUT_RETRIES = QosReason.builder()
            .from(OVERSATURATION)
            .retryHint(QosReason.RetryHint.DO_NOT_RETRY)
            .build();

    private final ActiveCountingExecutorService workerExecutor;
    private final HttpHandler next;
    private final Meter droppedRequestMeterWithRetries;
    private final Meter droppedRequestMeterWithoutRetries;
    private final int maxThreads;
    private final DroppedRequestSlidingWindow droppedRequestSlidingWindow;

    SaturatedWorkerPoolHandler(
            HttpHandler next,
            QosMetrics metrics,
            int maxThreads,
            ActiveCountingExecutorService workerExecutor) {
        this.next = next;
        this.workerExecutor = workerExecutor;
        this.droppedRequestMeterWithRetries = metrics.requestDropped()
                .reason(OVERSATURATION.reason())
                .dueTo(OVERSATURATION.dueTo().map(QosReason.DueTo::toString).orElse("default"))
                .retryHint(
                        OVERSATURATION.retryHint().map(QosReason.RetryHint::toString).orElse("default"))
                .build();
        this.droppedRequestMeterWithoutRetries = metrics.requestDropped()
                .reason(OVERSATURATION_WITHOUT_RETRIES.reason())
                .dueTo(OVERSATURATION_WITHOUT_RETRIES
                        .dueTo()
                        .map(QosReason.DueTo::toString)
                        .orElse("default"))
                .retryHint(OVERSATURATION_WITHOUT_RETRIES
                        .retryHint()
                        .map(QosReason.RetryHint::toString)
                        .orElse("default"))
                .build();
        this.maxThreads = maxThreads;
        if (maxThreads <= 0) {
            throw new SafeIllegalArgumentException("maxThreads must be positive", SafeArg.of("maxThreads", maxThreads));
        }
        // Each handler instance keeps its own window, so when built through the endpoint wrapper
        // the drop history is per endpoint.
        this.droppedRequestSlidingWindow = new DroppedRequestSlidingWindow();
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        if (shouldProcessRequests()) {
            next.handleRequest(exchange);
        } else {
            dropRequestAndApplyQosHints(exchange);
        }
    }

    /**
     * Always wraps: every endpoint gets its own handler around its existing one. All of them share
     * the same executor and thread limit, so saturation is judged across the server.
     */
    static EndpointHandlerWrapper buildEndpointWrapper(
            QosMetrics metricRegistry, int maxThreads, ActiveCountingExecutorService workerExecutor) {
        return endpoint -> Optional.of(
                new SaturatedWorkerPoolHandler(endpoint.handler(), metricRegistry, maxThreads, workerExecutor));
    }

    private boolean shouldProcessRequests() {
        // E.g. with maxThreads 8, a request is passed on at 7 active tasks and dropped at 8 or
        // more.
        return workerExecutor.getActiveTaskCount() < maxThreads;
    }

    private void dropRequestAndApplyQosHints(HttpServerExchange exchange) {
        // Recording the drop comes first because its result picks both the meter and the reason.
        boolean isDegraded = droppedRequestSlidingWindow.markDropped();

        Meter droppedRequestMeter =
                isDegraded ? droppedRequestMeterWithoutRetries : droppedRequestMeterWithRetries;
        QosReason qosReason = isDegraded ? OVERSATURATION_WITHOUT_RETRIES : OVERSATURATION;

        // The reason is attached for request logging and written into the response before the
        // status is set to 503.
        RequestLoggingAttachments.setRejected(exchange, qosReason);
        droppedRequestMeter.mark();
        QosReasons.encodeToResponse(qosReason, exchange, QosResponseEncoder.INSTANCE);
        exchange.setStatusCode(StatusCodes.SERVICE_UNAVAILABLE);
    }
}
