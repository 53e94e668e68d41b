// Stand-in for an outside library: a servlet filter that undoes trace state a request leaves on its thread.
package com.palantir.tracing.servlet;

import com.palantir.tracing.Trace;
import com.palantir.tracing.TraceMetadata;
import com.palantir.tracing.Tracer;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import java.io.IOException;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares the thread's trace before and after the chain. A span left open or a trace left behind
 * is logged and the thread gets back the trace it had before the request.
 */
public final class LeakedTraceFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(LeakedTraceFilter.class);

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        Optional<Trace> before = Tracer.copyTrace();
        Optional<TraceMetadata> beforeMetadata = Tracer.maybeGetTraceMetadata();
        try {
            chain.doFilter(request, response);
        } finally {
            Optional<TraceMetadata> afterMetadata = Tracer.maybeGetTraceMetadata();
            if (!beforeMetadata.equals(afterMetadata)) {
                log.warn(
                        "Request left trace state on its thread, restoring the previous state (before: {}, after: {})",
                        beforeMetadata,
                        afterMetadata);
                Tracer.setTrace(before);
            }
        }
    }
}
