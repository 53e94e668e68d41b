/*
 * Reports health from a shared reference that holds the latest runtime-config failure. The check
 * only reads the reference given to its constructor, so whoever holds that reference sets or
 * clears the failure.
 */
package com.palantir.witchcraft.health;

import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckResult;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfigReloadHealthCheck implements HealthCheck {

    public static final String TYPE = "CONFIG_RELOAD";

    private final AtomicReference<Throwable> runtimeConfigThrowable;

    public ConfigReloadHealthCheck(AtomicReference<Throwable> runtimeConfigThrowable) {
        this.runtimeConfigThrowable = runtimeConfigThrowable;
    }

    @Override
    public HealthCheckResult checkHealth() {
        Throwable throwable = runtimeConfigThrowable.get();
        // A null reference means no failure is recorded and the check returns HEALTHY; any stored
        // throwable is turned into a result by the health library.
        if (throwable == null) {
            return HealthCheckResult.builder().state(HealthState.HEALTHY).build();
        }
        return HealthCheckResult.fromThrowable(throwable);
    }
}
