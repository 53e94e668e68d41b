// Stand-in for an outside library: keeps readiness checks by type and runs them on request.
package com.palantir.sls.status.readiness;

import com.google.common.collect.ImmutableMap;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.status.ReadinessCheckType;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

public final class DefaultReadinessCheckRegistry implements ReadinessCheckRegistry {
    private static final SafeLogger log = SafeLoggerFactory.get(DefaultReadinessCheckRegistry.class);
    private static final ReadinessCheckResult FAILED =
            ReadinessCheckResult.builder().successful(false).build();

    private final ConcurrentMap<ReadinessCheckType, ReadinessCheck> checks = new ConcurrentHashMap<>();

    @Override
    public void register(String type, ReadinessCheck check) {
        register(ReadinessCheckType.of(type), check);
    }

    @Override
    public void register(ReadinessCheckType type, ReadinessCheck check) {
        Objects.requireNonNull(check, "check");
        if (checks.putIfAbsent(type, check) != null) {
            throw new IllegalArgumentException("A readiness check is already registered for type " + type);
        }
    }

    @Override
    public void register(TypedReadinessCheck check) {
        register(check.checkType(), check);
    }

    @Override
    public ReadinessCheck registerIfAbsent(ReadinessCheckType type, Supplier<ReadinessCheck> check) {
        return checks.computeIfAbsent(type, _type -> Objects.requireNonNull(check.get(), "check"));
    }

    @Override
    public ReadinessCheck registerIfAbsent(TypedReadinessCheck check) {
        return checks.computeIfAbsent(check.checkType(), _type -> check);
    }

    @Override
    public Optional<ReadinessCheck> get(ReadinessCheckType type) {
        return Optional.ofNullable(checks.get(type));
    }

    /** A check that throws or returns null counts as failed. */
    @Override
    public Map<ReadinessCheckType, ReadinessCheckResult> runChecks() {
        ImmutableMap.Builder<ReadinessCheckType, ReadinessCheckResult> results = ImmutableMap.builder();
        checks.forEach((type, check) -> {
            ReadinessCheckResult result;
            try {
                result = Objects.requireNonNullElse(check.checkReadiness(), FAILED);
            } catch (RuntimeException e) {
                log.warn("Readiness check failed", SafeArg.of("readinessCheck", type), e);
                result = FAILED;
            }
            results.put(type, result);
        });
        return results.buildOrThrow();
    }
}
