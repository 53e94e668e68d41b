// Stand-in for an outside library: the kind of work a span measures.
package com.palantir.tracing;

public enum SpanType {
    /** Work done inside this process. */
    LOCAL,
    /** Handling of a request received by this server. */
    SERVER_INCOMING
}
