/*
 * Counts internal errors that the Conjure Jersey exception listener reports and tags the current
 * request with them. Each throwable is classified by InternalErrors, and unclassified ones are
 * ignored. For a classified error, onException marks that type's precomputed meter, adds an error
 * identifier and the type to the Undertow exchange's request-log params, and sets the same values
 * in the MDC. afterResponseBuilt then clears the MDC, so the two calls are expected in that order
 * on the request thread.
 */
package com.palantir.witchcraft.jersey;

import static com.palantir.logsafe.Preconditions.checkNotNull;
import static com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments.addParam;

import com.codahale.metrics.Meter;
import com.palantir.conjure.java.server.jersey.ConjureJerseyFeature.ExceptionListener;
import com.palantir.logsafe.SafeArg;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.metrics.InternalErrors;
import com.palantir.witchcraft.metrics.InternalErrors.InternalErrorType;

import io.undertow.server.HttpServerExchange;
import io.undertow.servlet.handlers.ServletRequestContext;

import java.util.EnumMap;
import java.util.Optional;

public final class JerseyInternalErrors implements ExceptionListener {
    private final EnumMap<InternalErrorType, Meter> meters;

    /**
     * Every type that getErrorType can return needs an entry in the map, or the checkNotNull below
     * throws while handling the error.
     */
    JerseyInternalErrors(EnumMap<InternalErrorType, Meter> meters) {
        this.meters = meters;
    }

    public static JerseyInternalErrors of(TaggedMetricRegistry registry) {
        EnumMap<InternalErrorType, Meter> meters = InternalErrors.precomputeMeters(registry);
        return new JerseyInternalErrors(meters);
    }

    @Override
    public void onException(Throwable throwable) {
        Optional<InternalErrorType> maybe = InternalErrors.getErrorType(throwable);
        if (maybe.isEmpty()) {
            return;
        }

        InternalErrorType internalErrorType = maybe.get();

        Meter meter = checkNotNull(meters.get(internalErrorType));
        meter.mark();

        // Must run on a thread serving a servlet request; otherwise this throws instead of
        // recording the params.
        ServletRequestContext requestContext =
                checkNotNull(ServletRequestContext.current(), "No active request");
        HttpServerExchange exchange = requestContext.getExchange();
        // The same identifier goes into the request-log params and the MDC, so log lines can be
        // matched to the request-log entry.
        String internalErrorId = InternalErrors.hashStackTrace(throwable);
        addParam(exchange, SafeArg.of("_internalErrorIdentifier", internalErrorId));
        addParam(exchange, internalErrorType.asSafeArg());

        InternalErrors.setMdc(internalErrorType, internalErrorId);
    }

    @Override
    public void afterResponseBuilt() {
        // Undoes setMdc from onException, so these values do not stay on the thread for later
        // work.
        InternalErrors.unsetMdc();
    }
}
