package com.palantir.witchcraft.client;

import com.codahale.metrics.MetricRegistry;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.client.config.ClientConfiguration;
import com.palantir.conjure.java.client.config.HostEventsSink;
import com.palantir.conjure.java.client.config.NodeSelectionStrategy;
import com.palantir.refreshable.Refreshable;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;

import java.security.Provider;
import java.time.Duration;
import java.util.Optional;

import org.immutables.value.Value;

/** A client factory that holds the settings shared by all clients and the settings each client may override. */
public interface FluentFactory<F extends FluentFactory<F>> {

    /** The settings shared by every client of a factory. */
    @Value.Immutable
    interface FixedParams {
        /** Required. Conjure User-Agent. */
        UserAgent userAgent();

        Optional<Provider> securityProvider();

        MetricRegistry codahaleMetrics();

        TaggedMetricRegistry taggedMetrics();

        HostEventsSink hostEventsSink();

        Optional<ExecutorFactory> executorFactory();

        /** Empty leaves the decision to the client factory. */
        Optional<Boolean> dnsNodeDiscovery();
    }

    /** The settings one client may override. */
    @Value.Immutable
    interface PerClientParams {
        Refreshable<ServicesConfigBlock> scb();

        Optional<NodeSelectionStrategy> nodeSelectionStrategy();

        Optional<Duration> failedUrlCooldown();

        Optional<ClientConfiguration.ClientQoS> clientQoS();

        Optional<ClientConfiguration.ServerQoS> serverQoS();

        Optional<ClientConfiguration.RetryOnTimeout> retryOnTimeout();

        Optional<Integer> maxNumRetries();
    }
}
