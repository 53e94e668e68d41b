/*
 * Holds QoS settings as two lists, client details and custom gauge metrics; of() returns the
 * shared instance in which both lists are empty.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.sls.versions.OrderableSlsVersion;

import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable(singleton = true)
@JsonDeserialize(as = ImmutableQosConfiguration.class)
public interface QosConfiguration {
    /**
     * Empty when the key is absent from the JSON.
     */
    List<ClientDetail> clients();

    List<CustomGaugeMetric> customGauges();

    static QosConfiguration of() {
        return ImmutableQosConfiguration.of();
    }

    @JsonDeserialize(as = ImmutableClientDetail.class)
    @Value.Immutable
    interface ClientDetail {
        /**
         * Every field is optional, so a client entry may give a name, versions, both or neither.
         */
        Optional<String> name();

        Optional<OrderableSlsVersion> version();

        Optional<OrderableSlsVersion> httpRemotingVersion();

        static Builder builder() {
            return new Builder();
        }

        final class Builder extends ImmutableClientDetail.Builder {}
    }

    /**
     * A custom gauge metric with its target and fallback values.
     */
    @JsonDeserialize(as = ImmutableCustomGaugeMetric.class)
    @Value.Immutable
    interface CustomGaugeMetric {
        /**
         * Name, target and fallback are required. slope is boxed, but it has no Optional wrapper
         * or nullable marker, so it is still required at build time.
         */
        String name();

        double targetValue();

        double fallbackValue();

        Double slope();

        static Builder builder() {
            return new Builder();
        }

        final class Builder extends ImmutableCustomGaugeMetric.Builder {}
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends ImmutableQosConfiguration.Builder {}
}
