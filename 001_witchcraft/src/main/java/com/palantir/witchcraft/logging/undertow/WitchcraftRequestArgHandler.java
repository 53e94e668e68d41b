package com.palantir.witchcraft.logging.undertow;

import com.palantir.conjure.java.undertow.runtime.RequestArgHandler;
import com.palantir.logsafe.Arg;

import io.undertow.server.HttpServerExchange;

/**
 * Witchcraft extension point for undertow server dispatch. Routes request args to the request-logging
 * attachments as safe or unsafe params.
 */
public enum WitchcraftRequestArgHandler implements RequestArgHandler {
    INSTANCE;

    @Override
    public void arg(HttpServerExchange exchange, Arg<?> value) {
        // A null exchange or arg is dropped without error instead of failing dispatch.
        if (exchange != null && value != null) {
            RequestLoggingAttachments.addParam(exchange, value);
        }
    }
}
