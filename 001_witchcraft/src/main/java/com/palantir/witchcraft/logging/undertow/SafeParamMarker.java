package com.palantir.witchcraft.logging.undertow;

import com.palantir.conjure.java.undertow.runtime.ParamMarker;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tokens.auth.BearerToken;

import io.undertow.server.HttpServerExchange;

/**
 * Routes service params whose marker is the {@link Safe} class name or the {@code "safe"} tag to
 * Witchcraft's request-logging attachments as safe params.
 */
public enum SafeParamMarker implements ParamMarker {
    INSTANCE;

    private static final String SAFE_MARKER_CLASS = Safe.class.getName();
    private static final String SAFE_TAG = "safe";

    @Override
    public void mark(String marker, String parameterName, Object parameterValue, HttpServerExchange exchange) {
        // Any other marker is ignored, and the value is not recorded at all.
        if (SAFE_TAG.equals(marker) || SAFE_MARKER_CLASS.equals(marker)) {
            markSafeParameter(parameterName, parameterValue, exchange);
        }
    }

    private void markSafeParameter(String parameterName, Object parameterValue, HttpServerExchange exchange) {
        // Runs before the add, so a credential is never attached. A null value passes the check
        // and is stored as null.
        validateParameterSafety(parameterName, parameterValue);
        RequestLoggingAttachments.addSafeParam(exchange, parameterName, parameterValue);
    }

    private void validateParameterSafety(String parameterName, Object parameterValue) {
        // AuthHeader and BearerToken values are credentials and are never allowed to be marked safe.
        if (parameterValue instanceof BearerToken || parameterValue instanceof AuthHeader) {
            throw new SafeIllegalStateException(
                    "Credentials may not be marked safe", SafeArg.of("parameterName", parameterName));
        }
    }
}
