// Stand-in for an outside library: keeps HostMetrics per service, host and port, fed by clients.
package com.palantir.conjure.java.okhttp;

import com.codahale.metrics.Meter;
import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.client.config.HostEventsSink;

import java.time.Instant;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class HostMetricsRegistry implements HostEventsSink {

    private final ConcurrentMap<Key, DefaultHostMetrics> hostMetrics = new ConcurrentHashMap<>();

    /**
     * This stub ignores micros and counts only 2xx and 5xx statuses. The real registry times each
     * call with micros, under its status class.
     */
    public void record(String serviceName, String hostname, int port, int statusCode, long micros) {
        DefaultHostMetrics metrics = metricsFor(serviceName, hostname, port);
        if (statusCode >= 200 && statusCode < 300) {
            metrics.ok.mark();
        } else if (statusCode >= 500 && statusCode < 600) {
            metrics.serverError.mark();
        }
        metrics.lastUpdate = Instant.now();
    }

    /** A snapshot of every host seen so far. */
    public Collection<HostMetrics> getMetrics() {
        return ImmutableList.copyOf(hostMetrics.values());
    }

    private DefaultHostMetrics metricsFor(String serviceName, String hostname, int port) {
        return hostMetrics.computeIfAbsent(
                new Key(serviceName, hostname, port), key -> new DefaultHostMetrics(serviceName, hostname, port));
    }

    private record Key(String serviceName, String hostname, int port) {}

    private static final class DefaultHostMetrics implements HostMetrics {
        private final String serviceName;
        private final String hostname;
        private final int port;
        private final Meter ok = new Meter();
        private final Meter serverError = new Meter();
        private final Meter ioExceptions = new Meter();
        private volatile Instant lastUpdate = Instant.now();

        DefaultHostMetrics(String serviceName, String hostname, int port) {
            this.serviceName = serviceName;
            this.hostname = hostname;
            this.port = port;
        }

        @Override
        public String serviceName() {
            return serviceName;
        }

        @Override
        public String hostname() {
            return hostname;
        }

        @Override
        public int port() {
            return port;
        }

        @Override
        public Meter get2xx() {
            return ok;
        }

        @Override
        public Meter get5xx() {
            return serverError;
        }

        @Override
        public Meter getIoExceptions() {
            return ioExceptions;
        }

        @Override
        public Instant lastUpdate() {
            return lastUpdate;
        }
    }
}
