/*
 * Checks that the discovered-config health check re-reads its registered suppliers of Discovered
 * values on each checkHealth call, and warns once per value type that failed to bind. A registry
 * is built on one single-thread scheduled executor, and the check is registered on it twice. Two
 * suppliers are then validated, each reading a field of the Ports held in a shared
 * AtomicReference. Swapping that reference for YAML with a non-numeric field turns HEALTHY into
 * WARNING without validating again.
 */
package com.palantir.witchcraft.health;

import static org.assertj.core.api.Assertions.assertThat;

import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.sls.status.health.SchedulingHealthCheckRegistry;
import com.palantir.witchcraft.jackson.Discovered;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class DiscoveredConfigHealthCheckTest {

    @Test
    void warnsAboutTheDiscoveredValuesThatFailedToBind() throws IOException {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        HealthCheckRegistry registry = new SchedulingHealthCheckRegistry.Builder()
                .healthCheckExecutor(executor)
                .supervisingExecutor(executor)
                .build();
        AtomicReference<Ports> ports = new AtomicReference<>(read("first: 1\nsecond: 2\n"));
        DiscoveredConfigHealthCheck check = DiscoveredConfigHealthCheck.register(registry);
        // Registering again on the same registry must return the instance already registered, not
        // a second check.
        assertThat(DiscoveredConfigHealthCheck.register(registry)).isSameAs(check);
        // The supplier reads ports.get() each time the check runs, so a later ports.set changes
        // what checkHealth sees.
        check.validate(() -> List.of(ports.get().first()));
        check.validate(() -> List.of(ports.get().second()));
        assertThat(check.checkHealth().state()).isEqualTo(HealthState.HEALTHY);

        ports.set(read("first: 1\nsecond: not-a-number\n"));
        HealthCheckResult result = check.checkHealth();
        assertThat(result.state()).isEqualTo(HealthState.WARNING);
        // Params map the simple name of the value's type to the simple name of the binding
        // exception: "not-a-number" bound to an Integer fails with Jackson's
        // InvalidFormatException.
        assertThat(result.params()).isEqualTo(Map.of("Integer", "InvalidFormatException"));

        // Two values of one type failing still give one warning.
        ports.set(read("first: [1]\nsecond: not-a-number\n"));
        assertThat(check.checkHealth().params()).containsOnlyKeys("Integer");
        // Stops the one thread that both executor roles of the registry shared.
        executor.shutdownNow();
    }

    /**
     * Binds through the default YAML mapper; a field that fails to bind is held in its Discovered
     * wrapper rather than failing the whole read, as the "not-a-number" case shows.
     */
    private static Ports read(String yaml) throws IOException {
        return WitchcraftObjectMappers.createDefaultYamlMapper().readValue(yaml, Ports.class);
    }

    /**
     * Two Discovered fields of one type, so their failures can fall under a single params key.
     */
    record Ports(Discovered<Integer> first, Discovered<Integer> second) {}
}
