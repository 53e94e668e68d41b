package com.palantir.witchcraft.client;

import com.codahale.metrics.MetricRegistry;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.client.config.HostEventsSink;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.Refreshable;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.util.Optional;

/**
 * Creates the settings of Conjure clients of the services that the {@code service-discovery} runtime block
 * configures: the shared settings (user agent, metrics, host events, executors) and the per-client settings.
 * The block is followed across runtime reloads. The server manages the factory, so it stops with the server.
 */
public final class ConjureClientFactory implements FluentFactory<ConjureClientFactory>, ManagedLifeCycle {
    private final FluentFactory.FixedParams fixedParams;
    private final FluentFactory.PerClientParams perClientParams;

    private ConjureClientFactory(FluentFactory.FixedParams fixedParams, FluentFactory.PerClientParams perClientParams) {
        this.fixedParams = fixedParams;
        this.perClientParams = perClientParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ImmutableFixedParams.Builder fixed = ImmutableFixedParams.builder();
        private Refreshable<Optional<ServicesConfigBlock>> servicesBlock;

        private Builder() {}

        public Builder servicesBlock(Refreshable<Optional<ServicesConfigBlock>> value) {
            this.servicesBlock = value;
            return this;
        }

        public Builder codahaleMetrics(MetricRegistry value) {
            fixed.codahaleMetrics(value);
            return this;
        }

        public Builder taggedMetrics(TaggedMetricRegistry value) {
            fixed.taggedMetrics(value);
            return this;
        }

        public Builder hostEventsSink(HostEventsSink value) {
            fixed.hostEventsSink(value);
            return this;
        }

        public Builder userAgent(UserAgent value) {
            fixed.userAgent(value);
            return this;
        }

        public Builder executorFactory(ExecutorFactory value) {
            fixed.executorFactory(value);
            return this;
        }

        /** Empty leaves the decision to the factory. */
        public Builder useDialogueDnsNodeDiscovery(Optional<Boolean> value) {
            fixed.dnsNodeDiscovery(value);
            return this;
        }

        public ConjureClientFactory build() {
            // A runtime config without the block configures no services.
            return new ConjureClientFactory(
                    fixed.build(),
                    ImmutablePerClientParams.builder()
                            .scb(servicesBlock.toOpenSource().map(block -> block.orElseGet(ServicesConfigBlock::empty)))
                            .build());
        }
    }
}
