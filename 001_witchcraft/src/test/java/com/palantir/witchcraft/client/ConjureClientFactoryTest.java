package com.palantir.witchcraft.client;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.MetricRegistry;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.okhttp.HostMetricsRegistry;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.witchcraft.config.DefaultRefreshable;
import com.palantir.witchcraft.config.RuntimeConfiguration;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;

import java.io.IOException;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ConjureClientFactoryTest {

    @Test
    void isBuiltFromTheServiceDiscoveryBlockAndFollowsIt() throws IOException {
        UserAgent userAgent = UserAgent.of(UserAgent.Agent.of("my-product", "1.2.3"));
        DefaultRefreshable<RuntimeConfiguration> runtime = new DefaultRefreshable<>(runtime("foo"));
        ConjureClientFactory clients = ConjureClientFactory.builder() // as Witchcraft.Builder builds it
                .servicesBlock(runtime.map(RuntimeConfiguration::servicesBlock))
                .codahaleMetrics(new MetricRegistry())
                .taggedMetrics(new DefaultTaggedMetricRegistry())
                .hostEventsSink(new HostMetricsRegistry())
                .userAgent(userAgent)
                .useDialogueDnsNodeDiscovery(Optional.empty())
                .build();

        assertThat(clients.fixedParams().userAgent()).isEqualTo(userAgent);
        assertThat(clients.perClientParams().scb().current().services()).containsOnlyKeys("foo");
        runtime.update(runtime("bar"));
        assertThat(clients.perClientParams().scb().current().services()).containsOnlyKeys("bar");
        runtime.update(runtime(null));
        assertThat(clients.perClientParams().scb().current()).isEqualTo(ServicesConfigBlock.empty());
        // An override makes a new factory and leaves this one as it was.
        assertThat(clients.withMaxNumRetries(5).perClientParams().maxNumRetries()).hasValue(5);
        assertThat(clients.perClientParams().maxNumRetries()).isEmpty();
    }

    private static RuntimeConfiguration runtime(String service) throws IOException {
        return WitchcraftObjectMappers.createDefaultYamlMapper().readValue("{health-checks: {shared-secret: s}"
                + (service == null ? "" : ", service-discovery: {services: {" + service + ": {uris: [https://h/]}}}")
                + "}", RuntimeConfiguration.class);
    }
}
