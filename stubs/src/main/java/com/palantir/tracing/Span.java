// Stand-in for an outside library: a completed span as handed to span observers.
package com.palantir.tracing;

import com.google.common.collect.ImmutableMap;
import java.util.Map;
import java.util.Optional;

public final class Span {
    private final String traceId;
    private final String spanId;
    private final Optional<String> parentSpanId;
    private final String operation;
    private final SpanType type;
    private final long startTimeMicroSeconds;
    private final long durationNanoSeconds;
    private final ImmutableMap<String, String> metadata;

    Span(
            String traceId,
            String spanId,
            Optional<String> parentSpanId,
            String operation,
            SpanType type,
            long startTimeMicroSeconds,
            long durationNanoSeconds,
            Map<String, String> metadata) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
        this.operation = operation;
        this.type = type;
        this.startTimeMicroSeconds = startTimeMicroSeconds;
        this.durationNanoSeconds = durationNanoSeconds;
        this.metadata = ImmutableMap.copyOf(metadata);
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public Optional<String> getParentSpanId() {
        return parentSpanId;
    }

    public String getOperation() {
        return operation;
    }

    /** Wall-clock start, in microseconds since the epoch. */
    public long getStartTimeMicroSeconds() {
        return startTimeMicroSeconds;
    }

    public long getDurationNanoSeconds() {
        return durationNanoSeconds;
    }

    /** Tags added by the span's tag translator. */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "Span{traceId=" + traceId + ", spanId=" + spanId + ", parentSpanId=" + parentSpanId
                + ", operation=" + operation + ", type=" + type + ", startTimeMicroSeconds=" + startTimeMicroSeconds
                + ", durationNanoSeconds=" + durationNanoSeconds + ", metadata=" + metadata + '}';
    }
}
