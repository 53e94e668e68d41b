// Stand-in for an outside library: one service's entry under service-discovery.services.
package com.palantir.conjure.java.api.config.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/** Every key is optional; the ones left out fall back to the block-wide defaults. */
public final class PartialServiceConfiguration {

    private final List<String> uris;
    private final Optional<SslConfiguration> security;
    private final Optional<HumanReadableDuration> connectTimeout;
    private final Optional<HumanReadableDuration> readTimeout;
    private final Optional<HumanReadableDuration> writeTimeout;
    private final Optional<Integer> maxNumRetries;

    /**
     * Only these six keys are read by this stub; the library's class also takes others, such as
     * api-token and proxy-configuration.
     */
    @JsonCreator
    private PartialServiceConfiguration(
            @JsonProperty("uris") @Nullable List<String> uris,
            @JsonProperty("security") @Nullable SslConfiguration security,
            @JsonProperty("connect-timeout") @Nullable HumanReadableDuration connectTimeout,
            @JsonProperty("read-timeout") @Nullable HumanReadableDuration readTimeout,
            @JsonProperty("write-timeout") @Nullable HumanReadableDuration writeTimeout,
            @JsonProperty("max-num-retries") @Nullable Integer maxNumRetries) {
        this.uris = uris == null ? ImmutableList.of() : ImmutableList.copyOf(uris);
        this.security = Optional.ofNullable(security);
        this.connectTimeout = Optional.ofNullable(connectTimeout);
        this.readTimeout = Optional.ofNullable(readTimeout);
        this.writeTimeout = Optional.ofNullable(writeTimeout);
        this.maxNumRetries = Optional.ofNullable(maxNumRetries);
    }

    @JsonProperty("uris")
    public List<String> uris() {
        return uris;
    }

    @JsonProperty("security")
    public Optional<SslConfiguration> security() {
        return security;
    }

    @JsonProperty("connect-timeout")
    public Optional<HumanReadableDuration> connectTimeout() {
        return connectTimeout;
    }

    @JsonProperty("read-timeout")
    public Optional<HumanReadableDuration> readTimeout() {
        return readTimeout;
    }

    @JsonProperty("write-timeout")
    public Optional<HumanReadableDuration> writeTimeout() {
        return writeTimeout;
    }

    @JsonProperty("max-num-retries")
    public Optional<Integer> maxNumRetries() {
        return maxNumRetries;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PartialServiceConfiguration)) {
            return false;
        }
        PartialServiceConfiguration that = (PartialServiceConfiguration) other;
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
