// Stand-in for an outside library: the call outcomes recorded for one host and port of one service.
package com.palantir.conjure.java.okhttp;

import com.codahale.metrics.Meter;

import java.time.Instant;

public interface HostMetrics {

    String serviceName();

    String hostname();

    int port();

    /** Responses with a 2xx status. */
    Meter get2xx();

    /** Responses with a 5xx status. */
    Meter get5xx();

    /** Calls that failed with an IOException. */
    Meter getIoExceptions();

    /** When the last call to this host was recorded. */
    Instant lastUpdate();
}
