/*
 * Holds the host of a span annotation as an immutable value: a required service name and optional
 * IPv4 and IPv6 addresses. Instances come only from the single-use Builder, which Jackson also
 * uses to deserialize, so JSON input and code go through the same null checks. On output,
 * NON_ABSENT leaves out any address whose Optional is empty.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The host of a span annotation: the service name and, where known, its IPv4 and IPv6 addresses.
 */
@JsonDeserialize(builder = Endpoint.Builder.class)
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public final class Endpoint {
    private final String serviceName;

    private final Optional<String> ipv4;

    private final Optional<String> ipv6;

    private Endpoint(String serviceName, Optional<String> ipv4, Optional<String> ipv6) {
        // Reached when build() runs without serviceName ever being set, including a JSON object
        // that lacks the field. The setter already rejects null, so this is the only path here,
        // and the error names the missing field.
        if (serviceName == null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", "serviceName"));
        }
        this.serviceName = serviceName;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    @JsonProperty("serviceName")
    public String getServiceName() {
        return serviceName;
    }

    @JsonProperty("ipv4")
    public Optional<String> getIpv4() {
        return ipv4;
    }

    @JsonProperty("ipv6")
    public Optional<String> getIpv6() {
        return ipv6;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Compares all three fields, so two endpoints with the same name are unequal when only one
        // has an IPv4 address, because Optional.empty() differs from a present value. hashCode
        // below uses the same fields, which keeps the two consistent.
        return this == other
                || (other instanceof Endpoint
                        && serviceName.equals(((Endpoint) other).serviceName)
                        && ipv4.equals(((Endpoint) other).ipv4)
                        && ipv6.equals(((Endpoint) other).ipv6));
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceName, ipv4, ipv6);
    }

    @Override
    public String toString() {
        return "Endpoint{serviceName: " + serviceName + ", ipv4: " + ipv4 + ", ipv6: " + ipv6 + "}";
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build(). Every setter and build() check it first, so a builder yields at most one
         * Endpoint and cannot be changed afterwards.
         */
        boolean _buildInvoked;

        private String serviceName;

        /**
         * Starts empty, so an address that is never set, or that arrives as JSON null (skipped by
         * Nulls.SKIP on the setter), is absent rather than null.
         */
        private Optional<String> ipv4 = Optional.empty();

        private Optional<String> ipv6 = Optional.empty();

        private Builder() {}

        @JsonSetter("serviceName")
        public Builder serviceName(@Nonnull String serviceName) {
            checkNotBuilt();
            this.serviceName = Preconditions.checkNotNull(serviceName, "serviceName cannot be null");
            return this;
        }

        @JsonSetter(value = "ipv4", nulls = Nulls.SKIP)
        public Builder ipv4(@Nonnull Optional<String> ipv4) {
            checkNotBuilt();
            this.ipv4 = Preconditions.checkNotNull(ipv4, "ipv4 cannot be null");
            return this;
        }

        @JsonSetter(value = "ipv6", nulls = Nulls.SKIP)
        public Builder ipv6(@Nonnull Optional<String> ipv6) {
            checkNotBuilt();
            this.ipv6 = Preconditions.checkNotNull(ipv6, "ipv6 cannot be null");
            return this;
        }

        @CheckReturnValue
        public Endpoint build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new Endpoint(serviceName, ipv4, ipv6);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
