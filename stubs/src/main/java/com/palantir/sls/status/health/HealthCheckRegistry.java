// Stand-in for an outside library: the health checks of a service, by type.
package com.palantir.sls.status.health;

import com.palantir.sls.spec.health.CheckType;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public interface HealthCheckRegistry {
    /** Registers a check; a type may be registered only once. */
    void register(CheckType type, HealthCheck check);

    void register(String type, HealthCheck check);

    /** Returns the check already registered under this type, else registers and returns a new one. */
    <T extends HealthCheck> T registerIfAbsent(CheckType type, Supplier<T> check);

    Optional<HealthCheck> get(CheckType type);

    /** The latest result of every registered check. */
    Map<CheckType, HealthCheckResult> runChecks();
}
