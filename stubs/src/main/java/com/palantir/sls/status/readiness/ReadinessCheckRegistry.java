// Stand-in for an outside library: the readiness checks of a service, by type.
package com.palantir.sls.status.readiness;

import com.palantir.sls.status.ReadinessCheckType;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public interface ReadinessCheckRegistry {
    /** Registers a check; a type may be registered only once. */
    void register(String type, ReadinessCheck check);

    void register(ReadinessCheckType type, ReadinessCheck check);

    void register(TypedReadinessCheck check);

    /** Returns the check already registered under this type, else registers and returns a new one. */
    ReadinessCheck registerIfAbsent(ReadinessCheckType type, Supplier<ReadinessCheck> check);

    ReadinessCheck registerIfAbsent(TypedReadinessCheck check);

    Optional<ReadinessCheck> get(ReadinessCheckType type);

    /** Runs every registered check now and returns its result by type. */
    Map<ReadinessCheckType, ReadinessCheckResult> runChecks();
}
