/*
 * Singleton adapter that lets QosReasons write QoS response headers onto an Undertow exchange.
 */
package com.palantir.witchcraft;

import com.palantir.conjure.java.api.errors.QosReasons;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.HttpString;

enum QosResponseEncoder implements QosReasons.QosResponseEncodingAdapter<HttpServerExchange> {
    INSTANCE;

    @Override
    public void setHeader(HttpServerExchange data, String headerName, String headerValue) {
        // Uses add rather than put, so writing the same header name twice keeps both values.
        data.getResponseHeaders().add(HttpString.tryFromString(headerName), headerValue);
    }
}
