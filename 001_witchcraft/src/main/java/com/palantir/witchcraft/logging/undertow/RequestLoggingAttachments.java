package com.palantir.witchcraft.logging.undertow;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.palantir.conjure.java.api.errors.QosReason;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

public final class RequestLoggingAttachments {

    @VisibleForTesting
    static final String REJECTED = "_rejected";

    @VisibleForTesting
    static final String QOS_RETRY_HINT = "_qosRetryHint";

    @VisibleForTesting
    static final String QOS_DUE_TO = "_qosDueTo";

    private static final String SLS_DEPRECATED = "_deprecated";

    private static final String INCUBATING = "_incubating";

    // Parameterized path for an endpoint, like "/account/{accountId}/operation/{operationId}/complete"
    static final AttachmentKey<String> PARAMETERIZED_PATH = AttachmentKey.create(String.class);

    // Parameters that are safe for logging.
    static final AttachmentKey<ListMultimap<String, Object>> SAFE_PARAMS = AttachmentKey.create(Multimap.class);

    // Parameters that are not known to be safe for logging.
    static final AttachmentKey<ListMultimap<String, Object>> UNSAFE_PARAMS = AttachmentKey.create(Multimap.class);

    private RequestLoggingAttachments() {}

    /** Signal that an endpoint is deprecated. Adds a safe param named {@link #SLS_DEPRECATED} */
    public static void setDeprecated(HttpServerExchange exchange) {
        addSafeParam(exchange, SLS_DEPRECATED, true);
    }

    /** Signal that an endpoint is incubating. Adds a safe param named {@link #INCUBATING} */
    public static void setIncubating(HttpServerExchange exchange) {
        addSafeParam(exchange, INCUBATING, true);
    }

    /** Signal that the request has been rejected. Adds a safe param named {@link #REJECTED}. */
    public static void setRejected(HttpServerExchange exchange, @Safe String reason) {
        addSafeParam(exchange, REJECTED, reason);
    }

    /** Signal that the request has been rejected. Adds a safe param named {@link #REJECTED}. */
    public static void setRejected(HttpServerExchange exchange, QosReason reason) {
        // retryHint and dueTo are added only when present, stored as their toString forms.
        addSafeParam(exchange, REJECTED, reason.reason());
        Optional<QosReason.RetryHint> retryHint = reason.retryHint();
        if (retryHint.isPresent()) {
            addSafeParam(exchange, QOS_RETRY_HINT, retryHint.get().toString());
        }

        Optional<QosReason.DueTo> dueTo = reason.dueTo();
        if (dueTo.isPresent()) {
            addSafeParam(exchange, QOS_DUE_TO, dueTo.get().toString());
        }
    }

    /** Set the parameterized path. Throws if the path is already set. */
    public static void setParameterizedPath(HttpServerExchange exchange, @Safe String parameterizedPath) {
        // The first path set wins: a second call restores the earlier value before throwing, so
        // the exchange keeps its original path.
        String previous = exchange.putAttachment(PARAMETERIZED_PATH, parameterizedPath);
        if (previous != null) {
            exchange.putAttachment(PARAMETERIZED_PATH, previous);
            throw new SafeIllegalStateException(
                    "Parameterized path is already set",
                    SafeArg.of("parameterizedPath", previous),
                    SafeArg.of("rejectedPath", parameterizedPath));
        }
    }

    /**
     * Adds a key/value pair (an {@link Arg}) as an attachment depending on if the value is marked safe
     * for logging.
     */
    public static void addParam(HttpServerExchange exchange, Arg<?> parameter) {
        // Only the parameter is checked here, not the exchange.
        Preconditions.checkNotNull(parameter, "Parameter is required");
        // The arg itself decides whether it is safe for logging
        if (parameter.isSafeForLogging()) {
            addSafeParam(exchange, parameter.getName(), parameter.getValue());
        } else {
            addUnsafeParam(exchange, parameter.getName(), parameter.getValue());
        }
    }

    /**
     * Values may be null and keys may repeat; every value is kept in insertion order.
     */
    static void addSafeParam(HttpServerExchange exchange, String key, @Safe @Nullable Object value) {
        getOrCreate(exchange, SAFE_PARAMS).put(key, value);
    }

    static void addSafeParams(HttpServerExchange exchange, String key, @Safe Collection<?> values) {
        getOrCreate(exchange, SAFE_PARAMS).putAll(key, values);
    }

    static void addUnsafeParam(HttpServerExchange exchange, String key, @Unsafe @Nullable Object value) {
        getOrCreate(exchange, UNSAFE_PARAMS).put(key, value);
    }

    static void addUnsafeParams(HttpServerExchange exchange, String key, @Unsafe Collection<?> values) {
        getOrCreate(exchange, UNSAFE_PARAMS).putAll(key, values);
    }

    /**
     * Created on first use and stored on the exchange, so later calls with the same key append to
     * one multimap. Serves both SAFE_PARAMS and UNSAFE_PARAMS.
     */
    static ListMultimap<String, Object> getOrCreate(
            HttpServerExchange exchange, AttachmentKey<ListMultimap<String, Object>> key) {
        ListMultimap<String, Object> safeParams = exchange.getAttachment(key);
        if (safeParams == null) {
            safeParams = ArrayListMultimap.create();
            exchange.putAttachment(key, safeParams);
        }
        return safeParams;
    }
}
