/*
 * Wraps each endpoint handler so that every request first parses deadline headers into deadline
 * state. The endpoint's own limit, from a single "server-deadline:" tag, is read once at wrap time
 * and combined with the headers under the enforcement mode current for the request. This runs
 * inside the request's detached trace span when one exists. On success, a response conduit wrapper
 * is registered; when the response body starts being written, it flags an expired deadline in the
 * request log and stops further deadline propagation. Failures in either step are logged and
 * swallowed, so the request always reaches the next handler.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.runtime.EndpointHandlerWrapper;
import com.palantir.deadlines.Deadlines;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tracing.CloseableSpan;
import com.palantir.tracing.Detached;
import com.palantir.tracing.undertow.TracingAttachments;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;

import io.undertow.server.ConduitWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.ConduitFactory;
import io.undertow.util.HeaderMap;

import java.time.Duration;
import java.util.Optional;

import javax.annotation.Nullable;

import org.xnio.conduits.StreamSinkConduit;

/**
 * An endpoint without a deadline tag is still wrapped, because deadlines can also arrive through
 * request headers.
 */
final class DeadlineHandler implements EndpointHandlerWrapper {

    /**
     * Consulted on every request rather than once at construction, so the enforcement mode in
     * effect is the one returned at request time.
     */
    private final DeadlinesEnforcementSupplier deadlinesEnforcementSupplier;

    DeadlineHandler(DeadlinesEnforcementSupplier deadlinesEnforcementSupplier) {
        this.deadlinesEnforcementSupplier = deadlinesEnforcementSupplier;
    }

    @Override
    public Optional<HttpHandler> wrap(Endpoint endpoint) {
        // Load the endpoint-defined server deadline, if it exists
        Optional<Duration> internalDeadline = getEndpointDefinedDeadline(endpoint);
        return Optional.of(new DeadlineHeaderHttpHandler(
                endpoint.handler(), internalDeadline, deadlinesEnforcementSupplier));
    }

    @VisibleForTesting
    static final String SERVER_DEADLINE_TAG_PREFIX = "server-deadline:";

    /**
     * Tag strings are collected into a set, so two identical tags count as one. Two tags with
     * different values throw at wrap time, which fails endpoint registration rather than a
     * request.
     */
    private Optional<Duration> getEndpointDefinedDeadline(Endpoint endpoint) {
        // Deadline is specified by the 'server-deadline: <human readable duration>' tag
        ImmutableSet<String> relevantTags = endpoint.tags().stream()
                .filter(tag -> tag.startsWith(SERVER_DEADLINE_TAG_PREFIX))
                .collect(ImmutableSet.toImmutableSet());
        if (relevantTags.isEmpty()) {
            return Optional.empty();
        }
        if (relevantTags.size() > 1) {
            throw new SafeIllegalStateException(
                    "Invalid endpoint definition includes multiple "
                        + "tags with the 'server-deadline:' prefix",
                    SafeArg.of("tags", relevantTags),
                    SafeArg.of("serviceName", endpoint.serviceName()),
                    SafeArg.of("endpointName", endpoint.name()));
        }

        // For example, the tag "server-deadline: 30 seconds" leaves " 30 seconds" after the
        // prefix, which is trimmed to "30 seconds" and then parsed. Unparseable text makes
        // `valueOf` throw at wrap time.
        String value = Preconditions.checkNotNull(Iterables.getOnlyElement(relevantTags), "Missing value for tag 'server-deadline:'")
                .substring(SERVER_DEADLINE_TAG_PREFIX.length())
                .trim();

        HumanReadableDuration definedDeadline = HumanReadableDuration.valueOf(value);

        return Optional.of(definedDeadline.toJavaDuration());
    }

    /**
     * Lets the enforcement mode be looked up per request instead of being fixed when the handler
     * is built.
     */
    interface DeadlinesEnforcementSupplier {
        Deadlines.Enforcement getEnforcement();
    }

    private static final class DeadlineHeaderHttpHandler implements HttpHandler {

        private static final SafeLogger log = SafeLoggerFactory.get(DeadlineHeaderHttpHandler.class);

        private final HttpHandler next;
        private final Optional<Duration> internalDeadline;
        private final DeadlinesEnforcementSupplier deadlinesEnforcementSupplier;

        DeadlineHeaderHttpHandler(
                HttpHandler next,
                Optional<Duration> internalDeadline,
                DeadlinesEnforcementSupplier deadlinesEnforcementSupplier) {
            this.next = next;
            this.internalDeadline = internalDeadline;
            this.deadlinesEnforcementSupplier = deadlinesEnforcementSupplier;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            // `maybeSpan` may return null. Try-with-resources skips closing a null resource, so
            // requests without a detached trace still parse deadlines.
            try (CloseableSpan _unused = maybeSpan(exchange)) {
                Deadlines.parseFromRequest(
                        internalDeadline,
                        exchange.getRequestHeaders(),
                        DeadlineHeaderDecodingAdapter.INSTANCE,
                        deadlinesEnforcementSupplier.getEnforcement());

                // Registered only after parsing succeeds. If parsing throws, no wrapper is added
                // and the response is written without deadline finalization.
                exchange.addResponseWrapper(ResponseCommitWrapper.INSTANCE);
            } catch (Throwable t) {
                // error-handling: deadlines needs to be robust to dropping exceptions
                log.warn("failed to parse deadline header value", t);
            }

            // Kept outside the try, so exceptions from the wrapped handler propagate instead of
            // being logged as deadline failures.
            next.handleRequest(exchange);
        }

        @Nullable
        @MustBeClosed
        private static CloseableSpan maybeSpan(HttpServerExchange exchange) {
            // Null when no detached trace was attached to the exchange.
            Detached detached = exchange.getAttachment(TracingAttachments.REQUEST_DETACHED_TRACE);
            return detached == null ? null : detached.attach();
        }

        private enum ResponseCommitWrapper implements ConduitWrapper<StreamSinkConduit> {
            INSTANCE;

            private static final SafeLogger log = SafeLoggerFactory.get(ResponseCommitWrapper.class);

            /**
             * One shared argument instance is added to the request log for every expired request.
             */
            private static final SafeArg<Boolean> DEADLINE_EXPIRED_ARG = SafeArg.of("_deadlineExpired", true);

            @Override
            public StreamSinkConduit wrap(ConduitFactory<StreamSinkConduit> factory, HttpServerExchange exchange) {
                try (CloseableSpan _unused = maybeSpan(exchange)) {
                    Optional<Duration> maybeRemainingDeadline = Deadlines.getRemainingDeadline();
                    if (maybeRemainingDeadline.isPresent()) {
                        Duration remainingDeadline = maybeRemainingDeadline.get();
                        // For example, with a 2s deadline and a response committed at 2.5s, the
                        // remaining time is -0.5s and the request is flagged. Zero counts as
                        // expired too. When no deadline is present, neither flagging nor disabling
                        // happens.
                        if (remainingDeadline.isNegative() || remainingDeadline.isZero()) {
                            RequestLoggingAttachments.addParam(exchange, DEADLINE_EXPIRED_ARG);
                        }

                        // the response is being committed, so stop propagating the deadline further
                        Deadlines.disableFurtherDeadlinePropagation();
                    }
                } catch (Throwable t) {
                    // error-handling: deadlines needs to be robust to dropping exceptions
                    log.warn("failed to finalize deadline handling", t);
                }

                // The underlying conduit is always created, even after a failure above, so the
                // response can still be written.
                return factory.create();
            }
        }
    }

    /**
     * Adapts Undertow's `HeaderMap` so the deadlines library can read request headers.
     */
    private enum DeadlineHeaderDecodingAdapter implements Deadlines.RequestDecodingAdapter<HeaderMap> {
        INSTANCE;

        @Override
        @Deprecated
        public Optional<String> getFirstHeader(HeaderMap headerValues, String headerName) {
            // The deprecated `Optional` form delegates to the nullable lookup, so both return the
            // same first header value.
            return Optional.ofNullable(maybeFirstHeader(headerValues, headerName));
        }

        @Override
        @Nullable
        public String maybeFirstHeader(HeaderMap headerValues, String headerName) {
            return headerValues.getFirst(headerName);
        }
    }
}
