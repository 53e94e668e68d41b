/*
 * Rejects each request with 503 while the service is not ready. It marks the exchange as rejected
 * with a "not-ready" QoS reason for request logging and counts the drop on a meter tagged with
 * reason, dueTo and retryHint.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.conjure.java.api.errors.QosReason;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.StatusCodes;

final class NotReadyHandler implements HttpHandler {
    private static final QosReason REASON = QosReason.of("not-ready");
    private final Meter droppedRequestMeter;

    NotReadyHandler(QosMetrics metrics) {
        // The meter is looked up once per handler instance. A reason without dueTo or retryHint is
        // tagged "default".
        this.droppedRequestMeter = metrics.requestDropped()
                .reason(REASON.reason())
                .dueTo(REASON.dueTo().map(QosReason.DueTo::toString).orElse("default"))
                .retryHint(REASON.retryHint().map(QosReason.RetryHint::toString).orElse("default"))
                .build();
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        RequestLoggingAttachments.setRejected(exchange, REASON);
        droppedRequestMeter.mark();
        // Only the status is set; no body or retry headers are written here.
        exchange.setStatusCode(StatusCodes.SERVICE_UNAVAILABLE);
    }
}
