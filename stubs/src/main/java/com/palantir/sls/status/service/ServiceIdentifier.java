// Stand-in for an outside library: identifies a remote service node by host and port.
package com.palantir.sls.status.service;

import com.fasterxml.jackson.annotation.JsonValue;
import java.util.Objects;

public final class ServiceIdentifier {
    private final String hostname;
    private final int port;

    private ServiceIdentifier(String hostname, int port) {
        this.hostname = Objects.requireNonNull(hostname, "hostname");
        this.port = port;
    }

    public static ServiceIdentifier from(String hostname, int port) {
        return new ServiceIdentifier(hostname, port);
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof ServiceIdentifier that && port == that.port && hostname.equals(that.hostname));
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostname, port);
    }

    @JsonValue
    @Override
    public String toString() {
        return hostname + ":" + port;
    }
}
