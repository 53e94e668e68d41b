// Stand-in for an outside library: health check over the remote services this service calls.
package com.palantir.sls.status.service;

import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckResult;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * HEALTHY when every known node is healthy, else WARNING. The params list every known node by
 * service name: {@code {serviceName: {"host:port": "HEALTHY" | "UNHEALTHY"}}}.
 */
public final class ServiceDependencyHealthCheck implements HealthCheck {
    public static final CheckType TYPE = CheckType.of("SERVICE_DEPENDENCY");

    private final List<Supplier<? extends Collection<? extends ServiceStatus>>> sources =
            new CopyOnWriteArrayList<>();

    public ServiceDependencyHealthCheck register(Supplier<? extends Collection<? extends ServiceStatus>> statuses) {
        sources.add(statuses);
        return this;
    }

    @Override
    public HealthCheckResult checkHealth() {
        SortedMap<String, SortedMap<String, String>> nodes = new TreeMap<>();
        int unhealthy = 0;
        for (Supplier<? extends Collection<? extends ServiceStatus>> source : sources) {
            for (ServiceStatus status : source.get()) {
                boolean healthy = status.isHealthy();
                if (!healthy) {
                    unhealthy++;
                }
                nodes.computeIfAbsent(status.serviceName(), _name -> new TreeMap<>())
                        .put(status.serviceIdentifier().toString(), healthy ? "HEALTHY" : "UNHEALTHY");
            }
        }
        HealthCheckResult.Builder result = HealthCheckResult.builder()
                .state(unhealthy == 0 ? HealthState.HEALTHY : HealthState.WARNING)
                .message(unhealthy == 0
                        ? "All remote service nodes are healthy"
                        : unhealthy + " remote service node(s) are unhealthy");
        for (Map.Entry<String, SortedMap<String, String>> entry : nodes.entrySet()) {
            result.putParams(entry.getKey(), entry.getValue());
        }
        return result.build();
    }
}
