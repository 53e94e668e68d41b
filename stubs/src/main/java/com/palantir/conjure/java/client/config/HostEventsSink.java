// Stand-in for an outside library: where clients report the outcome of each call to a host.
package com.palantir.conjure.java.client.config;

public interface HostEventsSink {

    /** A response with {@code statusCode} from {@code hostname:port} of {@code serviceName}, after {@code micros}. */
    void record(String serviceName, String hostname, int port, int statusCode, long micros);

    /** A call to {@code hostname:port} of {@code serviceName} that failed with an IOException. */
    void recordIoException(String serviceName, String hostname, int port);
}
