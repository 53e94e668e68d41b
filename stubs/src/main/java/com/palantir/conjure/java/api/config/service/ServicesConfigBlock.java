// Stand-in for an outside library: the service-discovery block (block-wide defaults plus one entry per service).
package com.palantir.conjure.java.api.config.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * For example:
 * <pre>
 * service-discovery:
 *   security: {trust-store-path: var/security/truststore.jks}
 *   read-timeout: 30 seconds
 *   services:
 *     foo:
 *       uris: [https://foo.example.com:8443/foo/api]
 *       connect-timeout: 5 seconds
 * </pre>
 */
public final class ServicesConfigBlock {

    private static final ServicesConfigBlock EMPTY = new ServicesConfigBlock(null, null, null, null, null);

    private final Optional<SslConfiguration> defaultSecurity;
    private final Optional<HumanReadableDuration> defaultConnectTimeout;
    private final Optional<HumanReadableDuration> defaultReadTimeout;
    private final Optional<HumanReadableDuration> defaultWriteTimeout;
    private final Map<String, PartialServiceConfiguration> services;

    /**
     * Only these five keys are read by this stub; the library's class also takes others, such as
     * api-token and proxy-configuration.
     */
    @JsonCreator
    private ServicesConfigBlock(
            @JsonProperty("security") @Nullable SslConfiguration defaultSecurity,
            @JsonProperty("connect-timeout") @Nullable HumanReadableDuration defaultConnectTimeout,
            @JsonProperty("read-timeout") @Nullable HumanReadableDuration defaultReadTimeout,
            @JsonProperty("write-timeout") @Nullable HumanReadableDuration defaultWriteTimeout,
            @JsonProperty("services") @Nullable Map<String, PartialServiceConfiguration> services) {
        this.defaultSecurity = Optional.ofNullable(defaultSecurity);
        this.defaultConnectTimeout = Optional.ofNullable(defaultConnectTimeout);
        this.defaultReadTimeout = Optional.ofNullable(defaultReadTimeout);
        this.defaultWriteTimeout = Optional.ofNullable(defaultWriteTimeout);
        this.services = services == null ? ImmutableMap.of() : ImmutableMap.copyOf(services);
    }

    public static ServicesConfigBlock empty() {
        return EMPTY;
    }

    @JsonProperty("security")
    public Optional<SslConfiguration> defaultSecurity() {
        return defaultSecurity;
    }

    @JsonProperty("connect-timeout")
    public Optional<HumanReadableDuration> defaultConnectTimeout() {
        return defaultConnectTimeout;
    }

    @JsonProperty("read-timeout")
    public Optional<HumanReadableDuration> defaultReadTimeout() {
        return defaultReadTimeout;
    }

    @JsonProperty("write-timeout")
    public Optional<HumanReadableDuration> defaultWriteTimeout() {
        return defaultWriteTimeout;
    }

    @JsonProperty("services")
    public Map<String, PartialServiceConfiguration> services() {
        return services;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServicesConfigBlock)) {
            return false;
        }
        ServicesConfigBlock that = (ServicesConfigBlock) other;
        return defaultSecurity.equals(that.defaultSecurity)
                && defaultConnectTimeout.equals(that.defaultConnectTimeout)
                && defaultReadTimeout.equals(that.defaultReadTimeout)
                && defaultWriteTimeout.equals(that.defaultWriteTimeout)
                && services.equals(that.services);
    }

    @Override
    public int hashCode() {
        return Objects.hash(defaultSecurity, defaultConnectTimeout, defaultReadTimeout, defaultWriteTimeout, services);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("defaultSecurity", defaultSecurity)
                .add("defaultConnectTimeout", defaultConnectTimeout)
                .add("defaultReadTimeout", defaultReadTimeout)
                .add("defaultWriteTimeout", defaultWriteTimeout)
                .add("services", services)
                .toString();
    }
}
