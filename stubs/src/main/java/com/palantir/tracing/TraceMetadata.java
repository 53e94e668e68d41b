// Stand-in for an outside library: the ids of the current trace.
package com.palantir.tracing;

import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;

public final class TraceMetadata {
    private final String traceId;
    @Nullable
    private final String spanId;
    @Nullable
    private final String requestId;

    TraceMetadata(String traceId, @Nullable String spanId, @Nullable String requestId) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.requestId = requestId;
    }

    /** Unique to one request received by this server; absent for traces not started by a request. */
    public Optional<String> getRequestId() {
        return Optional.ofNullable(requestId);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TraceMetadata that
                && traceId.equals(that.traceId)
                && Objects.equals(spanId, that.spanId)
                && Objects.equals(requestId, that.requestId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(traceId, spanId, requestId);
    }

    @Override
    public String toString() {
        return "TraceMetadata{traceId=" + traceId + ", spanId=" + spanId + ", requestId=" + requestId + '}';
    }
}
