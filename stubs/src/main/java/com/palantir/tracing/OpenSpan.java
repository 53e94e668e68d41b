// Stand-in for an outside library: a started span that has not completed yet.
package com.palantir.tracing;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;

record OpenSpan(
        String operation,
        String spanId,
        @Nullable String parentSpanId,
        SpanType type,
        long startTimeMicroSeconds,
        long startNanoTime) {

    static OpenSpan start(String operation, @Nullable String parentSpanId, SpanType type) {
        Instant now = Instant.now();
        long micros = now.getEpochSecond() * 1_000_000L + now.getNano() / 1_000;
        return new OpenSpan(operation, Tracers.randomId(), parentSpanId, type, micros, System.nanoTime());
    }

    Span complete(String traceId, Map<String, String> metadata) {
        return new Span(
                traceId,
                spanId,
                Optional.ofNullable(parentSpanId),
                operation,
                type,
                startTimeMicroSeconds,
                System.nanoTime() - startNanoTime,
                metadata);
    }
}
