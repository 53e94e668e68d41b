package com.palantir.witchcraft.health;

import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.witchcraft.jackson.Discovered;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Health check 'DISCOVERED_CONFIG_CHECK' provides runtime config validation.
 * On service startup users may {@linkplain #register(HealthCheckRegistry) register} the health check,
 * and then provide ongoing validation for runtime discoverable config values.
 *
 * <p><b>Example configuration override</b>:
 * Providing different credentials between config and runtime may result in 401/403 failures.
 * Services may use a {@link DiscoveredConfigHealthCheck} to surface this class of error
 * to operators.
 */
public final class DiscoveredConfigHealthCheck implements HealthCheck {
    /** Identifies this as "DISCOVERED_CONFIG_CHECK". */
    public static final CheckType TYPE = CheckType.of("DISCOVERED_CONFIG_CHECK");

    /**
     * This is a concurrent set because validate may add entries while checkHealth streams over
     * them. Each entry is a new lambda, so validating the same supplier twice adds two entries.
     */
    private final Set<Supplier<Collection<Discovered.Failure>>> discoveryFailures = ConcurrentHashMap.newKeySet();

    /** Registers a new {@link DiscoveredConfigHealthCheck} to the {@code registry} or returns the existing one. */
    public static DiscoveredConfigHealthCheck register(HealthCheckRegistry registry) {
        // Repeated calls against the same registry return the one instance registered first.
        return registry.registerIfAbsent(TYPE, DiscoveredConfigHealthCheck::new);
    }

    /** Registers validation for given suppliers of {@link Discovered} values. */
    public void validate(Supplier<? extends Collection<? extends Discovered<?>>> discovery) {
        // The supplier is called again on every health check, so failures reflect the values
        // discovered now, not those present at registration.
        discoveryFailures.add(() -> discovery.get().stream()
                .flatMap(Discovered::failed)
                .collect(Collectors.toSet()));
    }

    @Override
    public HealthCheckResult checkHealth() {
        Map<String, String> failures = discoveryFailures.stream()
                .map(Supplier::get)
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(
                        Discovered.Failure::node, Discovered.Failure::message, (first, _next) -> first));
        // Any failure gives WARNING, with each failing node mapped to a message (one of them when
        // several values of one type failed); no failures gives HEALTHY.
        return failures.isEmpty()
                ? HealthCheckResult.builder().state(HealthState.HEALTHY).build()
                : HealthCheckResult.builder()
                        .state(HealthState.WARNING)
                        .params(failures)
                        .build();
    }
}
