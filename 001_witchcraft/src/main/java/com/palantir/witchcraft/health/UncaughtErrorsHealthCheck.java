/*
 * Collects, for each executor name, the distinct Error classes reported through
 * uncaughtThrowableListener, and turns that record into health. A synchronized multimap is shared
 * between the listener and checkHealth. Nothing in this class removes entries, so once any Error
 * is recorded the check stays WARNING.
 */
package com.palantir.witchcraft.health;

import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckResult;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Warns if any {@link Error}s are caught in Witchcraft-managed executors.
 */
public final class UncaughtErrorsHealthCheck implements HealthCheck {

    public static final CheckType TYPE = CheckType.of("UNCAUGHT_ERRORS");

    private final SetMultimap<String, Class<? extends Error>> seen = Multimaps.synchronizedSetMultimap(
            Multimaps.newSetMultimap(new HashMap<>(), HashSet::new));

    @Override
    public HealthCheckResult checkHealth() {
        if (seen.isEmpty()) {
            return HealthCheckResult.builder()
                    .state(HealthState.HEALTHY)
                    .message("No uncaught Errors in Witchcraft executors")
                    .build();
        }

        HealthCheckResult.Builder builder = HealthCheckResult.builder();
        builder.state(HealthState.WARNING);
        builder.message("Uncaught Errors in Witchcraft executors");
        // Iterating a view of a Guava synchronized multimap requires locking the multimap itself;
        // each set is copied so the result does not hold a live view.
        synchronized (seen) {
            seen.asMap().forEach((executor, errors) -> builder.putParams(executor, new HashSet<>(errors)));
        }
        return builder.build();
    }

    /**
     * Records the class of any {@link Error} thrown in the named executor.
     */
    public void uncaughtThrowableListener(String executorName, Throwable throwable) {
        // Only Error subclasses are recorded; exceptions are ignored, and a class seen again in
        // the same executor adds nothing.
        if (throwable instanceof Error error) {
            seen.put(executorName, error.getClass());
        }
    }
}
