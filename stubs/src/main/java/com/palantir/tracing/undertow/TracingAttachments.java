// Stand-in for an outside library: exchange attachments written by the tracing request handler.
package com.palantir.tracing.undertow;

import com.palantir.tracing.Detached;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;
import javax.annotation.Nullable;

public final class TracingAttachments {

    /** Id unique to this request, also when the trace id came from the caller. */
    public static final AttachmentKey<String> REQUEST_ID = AttachmentKey.create(String.class);

    /** True when the request's trace is sampled. */
    public static final AttachmentKey<Boolean> IS_SAMPLED = AttachmentKey.create(Boolean.class);

    /** The request's trace, to attach on whichever thread handles the exchange. */
    public static final AttachmentKey<Detached> REQUEST_DETACHED_TRACE = AttachmentKey.create(Detached.class);

    private TracingAttachments() {}

    @Nullable
    public static Detached requestTrace(HttpServerExchange exchange) {
        return exchange.getAttachment(REQUEST_DETACHED_TRACE);
    }
}
