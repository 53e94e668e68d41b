package com.palantir.witchcraft;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.util.Map;

import org.slf4j.MDC;

/**
 * Keeps the logging MDC of one request from leaking into the next on a pooled thread: whatever the request adds is
 * dropped when it completes, and the MDC it started with is restored.
 */
enum MdcFilter implements Filter {
    INSTANCE;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        Map<String, String> previous = MDC.getCopyOfContextMap();
        try {
            chain.doFilter(request, response);
        } finally {
            if (previous == null) {
                MDC.clear();
            } else {
                MDC.setContextMap(previous);
            }
        }
    }
}
