// Stand-in for an outside library: one service's client settings, with the block-wide defaults filled in.
package com.palantir.conjure.java.api.config.service;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class ServiceConfiguration {

    private final List<String> uris;
    private final Optional<SslConfiguration> security;
    private final Optional<HumanReadableDuration> connectTimeout;
    private final Optional<HumanReadableDuration> readTimeout;
    private final Optional<HumanReadableDuration> writeTimeout;
    private final Optional<Integer> maxNumRetries;

    ServiceConfiguration(
            List<String> uris,
            Optional<SslConfiguration> security,
            Optional<HumanReadableDuration> connectTimeout,
            Optional<HumanReadableDuration> readTimeout,
            Optional<HumanReadableDuration> writeTimeout,
            Optional<Integer> maxNumRetries) {
        this.uris = uris;
        this.security = security;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.maxNumRetries = maxNumRetries;
    }

    public List<String> uris() {
        return uris;
    }

    public Optional<SslConfiguration> security() {
        return security;
    }

    public Optional<HumanReadableDuration> connectTimeout() {
        return connectTimeout;
    }

    public Optional<HumanReadableDuration> readTimeout() {
        return readTimeout;
    }

    public Optional<HumanReadableDuration> writeTimeout() {
        return writeTimeout;
    }

    public Optional<Integer> maxNumRetries() {
        return maxNumRetries;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceConfiguration)) {
            return false;
        }
        ServiceConfiguration that = (ServiceConfiguration) other;
        return uris.equals(that.uris)
                && security.equals(that.security)
                && connectTimeout.equals(that.connectTimeout)
                && readTimeout.equals(that.readTimeout)
                && writeTimeout.equals(that.writeTimeout)
                && maxNumRetries.equals(that.maxNumRetries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uris, security, connectTimeout, readTimeout, writeTimeout, maxNumRetries);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uris", uris)
                .add("security", security)
                .add("connectTimeout", connectTimeout)
                .add("readTimeout", readTimeout)
                .add("writeTimeout", writeTimeout)
                .add("maxNumRetries", maxNumRetries)
                .toString();
    }
}
