// Stand-in for an outside library: an Undertow handler that runs each request in a trace taken from its B3 headers.
package com.palantir.tracing.undertow;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.palantir.tracing.CloseableSpan;
import com.palantir.tracing.DetachedSpan;
import com.palantir.tracing.Observability;
import com.palantir.tracing.SpanType;
import com.palantir.tracing.TagTranslator;
import com.palantir.tracing.Tracer;
import com.palantir.tracing.Tracers;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.HeaderMap;
import io.undertow.util.HttpString;
import java.util.Optional;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;

/**
 * Reads {@code X-B3-TraceId}, {@code X-B3-SpanId} and {@code X-B3-Sampled} ("1"/"true" or
 * "0"/"false"; otherwise the sampler decides), starts the request span, echoes the trace id in the
 * {@code X-B3-TraceId} response header and fills {@link TracingAttachments}. The next handler runs
 * with the trace attached, and so does a task the exchange is dispatched to. The span completes
 * with the exchange, tagged by the translator.
 */
public final class TracedRequestHandler implements HttpHandler {
    private static final HttpString TRACE_ID = HttpString.tryFromString("X-B3-TraceId");
    private static final HttpString SPAN_ID = HttpString.tryFromString("X-B3-SpanId");
    private static final HttpString SAMPLED = HttpString.tryFromString("X-B3-Sampled");
    private static final int MAX_ID_LENGTH = 64;
    private static final CharMatcher ID_CHARS =
            CharMatcher.inRange('a', 'z').or(CharMatcher.inRange('A', 'Z')).or(CharMatcher.inRange('0', '9'))
                    .or(CharMatcher.anyOf("-_"));

    private final HttpHandler next;
    private final String operationName;
    private final TagTranslator<? super HttpServerExchange> translator;

    public TracedRequestHandler(
            HttpHandler next, String operationName, TagTranslator<? super HttpServerExchange> translator) {
        this.next = next;
        this.operationName = operationName;
        this.translator = translator;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        if (exchange.getAttachment(TracingAttachments.REQUEST_DETACHED_TRACE) != null) {
            // Already traced further out.
            next.handleRequest(exchange);
            return;
        }
        DetachedSpan span = startRequestSpan(exchange, operationName, translator);
        exchange.setDispatchExecutor(new TracedDispatchExecutor(exchange, span, exchange.getDispatchExecutor()));
        try (CloseableSpan ignored = span.attach()) {
            next.handleRequest(exchange);
        }
    }

    /**
     * Starts the request span of the exchange from its B3 headers, echoes the trace id, fills
     * {@link TracingAttachments} and completes the span with the exchange. The caller attaches it
     * wherever the request runs.
     */
    public static DetachedSpan startRequestSpan(
            HttpServerExchange exchange, String operationName, TagTranslator<? super HttpServerExchange> translator) {
        HeaderMap headers = exchange.getRequestHeaders();
        String incomingTraceId = validId(headers.getFirst(TRACE_ID));
        String traceId = incomingTraceId == null ? Tracers.randomId() : incomingTraceId;
        Observability observability = observability(headers.getFirst(SAMPLED));
        Optional<String> parentSpanId =
                incomingTraceId == null ? Optional.empty() : Optional.ofNullable(validId(headers.getFirst(SPAN_ID)));

        DetachedSpan span = DetachedSpan.start(
                observability, traceId, parentSpanId, operationName, SpanType.SERVER_INCOMING);
        exchange.putAttachment(TracingAttachments.REQUEST_DETACHED_TRACE, span);
        exchange.getResponseHeaders().put(TRACE_ID, traceId);
        exchange.addExchangeCompleteListener((completed, nextListener) -> {
            try {
                span.complete(translator, completed);
            } finally {
                nextListener.proceed();
            }
        });
        try (CloseableSpan ignored = span.attach()) {
            Tracer.maybeGetTraceMetadata()
                    .flatMap(metadata -> metadata.getRequestId())
                    .ifPresent(requestId -> exchange.putAttachment(TracingAttachments.REQUEST_ID, requestId));
            exchange.putAttachment(TracingAttachments.IS_SAMPLED, Tracer.isTraceObservable());
        }
        return span;
    }

    @Nullable
    private static String validId(@Nullable String value) {
        if (Strings.isNullOrEmpty(value) || value.length() > MAX_ID_LENGTH || !ID_CHARS.matchesAllOf(value)) {
            return null;
        }
        return value;
    }

    private static Observability observability(@Nullable String sampled) {
        if ("1".equals(sampled) || "true".equalsIgnoreCase(sampled)) {
            return Observability.SAMPLE;
        }
        if ("0".equals(sampled) || "false".equalsIgnoreCase(sampled)) {
            return Observability.DO_NOT_SAMPLE;
        }
        return Observability.UNDECIDED;
    }

    /** Runs a dispatched task with the request's trace attached on the worker thread. */
    private static final class TracedDispatchExecutor implements Executor {
        private final HttpServerExchange exchange;
        private final DetachedSpan span;

        @Nullable
        private final Executor delegate;

        TracedDispatchExecutor(HttpServerExchange exchange, DetachedSpan span, @Nullable Executor delegate) {
            this.exchange = exchange;
            this.span = span;
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable task) {
            Executor target = delegate != null ? delegate : exchange.getConnection().getWorker();
            target.execute(() -> {
                try (CloseableSpan ignored = span.attach()) {
                    task.run();
                }
            });
        }
    }
}
