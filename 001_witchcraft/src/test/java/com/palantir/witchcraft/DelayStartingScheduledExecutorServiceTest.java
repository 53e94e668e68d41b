/*
 * Wires a health check registry to a DelayStartingScheduledExecutorService that wraps a ten-thread
 * scheduled pool, with a check interval read from YAML runtime config. It registers a
 * CONFIG_RELOAD check that reads a shared AtomicReference, and shows that the check does not
 * report HEALTHY before the lifecycle manager starts. After start, it flips the reference between
 * an exception and null and polls the registry until each expected state appears. The order
 * matters: the wrapper's managed lifecycle must be handed to the manager before start() is called.
 */
package com.palantir.witchcraft;

import static com.palantir.sls.spec.health.HealthState.ERROR;
import static com.palantir.sls.spec.health.HealthState.HEALTHY;
import static org.assertj.core.api.Assertions.assertThat;

import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.health.SchedulingHealthCheckRegistry;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.witchcraft.config.RuntimeConfiguration;
import com.palantir.witchcraft.health.ConfigReloadHealthCheck;
import com.palantir.witchcraft.health.UncaughtErrorsHealthCheck;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** The health check executor wrapper in the registry as Witchcraft.Builder builds it, running CONFIG_RELOAD. */
class DelayStartingScheduledExecutorServiceTest {
    private static final CheckType TYPE = CheckType.of("CONFIG_RELOAD");

    @Test
    void checksRunFromStartAtTheConfiguredIntervalAndKeepTheirLatestResult() throws Exception {
        RuntimeConfiguration runtime = WitchcraftObjectMappers.createDefaultYamlMapper().readValue(
                "health-checks: {shared-secret: s, cache-expiration: 50 milliseconds}", RuntimeConfiguration.class);
        LifeCycleManager lifeCycleManager = new LifeCycleManager();
        ExecutorFactory executors = ExecutorFactory.builder()
                .lifeCycleManager(lifeCycleManager)
                .taggedMetrics(new DefaultTaggedMetricRegistry())
                .uncaughtErrors(new UncaughtErrorsHealthCheck())
                .build();
        DelayStartingScheduledExecutorService healthCheckExecutor = new DelayStartingScheduledExecutorService(
                executors.scheduled("health-check-executor").daemon(true).numThreads(10).withNewTrace(true).build());
        // The wrapper is started only through this managed lifecycle, which is why
        // lifeCycleManager.start() below is what lets scheduled checks run.
        lifeCycleManager.manage(healthCheckExecutor.managedLifeCycle());
        HealthCheckRegistry healthChecks = new SchedulingHealthCheckRegistry.Builder()
                .healthCheckExecutor(healthCheckExecutor)
                .supervisingExecutor(executors.scheduled("health-check-executor-supervising")
                        .daemon(true)
                        .numThreads(2)
                        .disableAutomaticMetrics()
                        .build())
                .checkRunInterval(() -> runtime.healthChecks().cacheExpiration().toJavaDuration())
                .build();

        // Null means no reload failure; the check reads this reference on each run, so later set()
        // calls change the next result without re-registering.
        AtomicReference<Throwable> reloadFailure = new AtomicReference<>();
        healthChecks.register("CONFIG_RELOAD", new ConfigReloadHealthCheck(reloadFailure));
        // 200 ms is four 50 ms intervals, long enough for a check scheduled without any hold to
        // have run at least once.
        Thread.sleep(200);
        assertThat(healthChecks.runChecks().get(TYPE).state()).isNotEqualTo(HEALTHY); // held until start

        lifeCycleManager.start();
        awaitState(healthChecks, HEALTHY);
        // The exception's message is expected to reappear as the check result's message, as the
        // assertion two lines down shows.
        reloadFailure.set(new IOException("Could not deserialize runtime config"));
        awaitState(healthChecks, ERROR);
        assertThat(healthChecks.runChecks().get(TYPE).message()).hasValue("Could not deserialize runtime config");
        reloadFailure.set(null);
        awaitState(healthChecks, HEALTHY);
        // Stopping the manager also stops the managed wrapper, so its pool threads end with the
        // test.
        lifeCycleManager.stop();
    }

    private static void awaitState(HealthCheckRegistry healthChecks, HealthState state) throws InterruptedException {
        // Polls at most 1000 times, sleeping 10 ms between polls (about 10 seconds), and stops
        // early once the state matches; the assertion after the loop reports the last state seen
        // on timeout.
        for (int i = 0; i < 1000 && healthChecks.runChecks().get(TYPE).state() != state; i++) {
            Thread.sleep(10);
        }
        assertThat(healthChecks.runChecks().get(TYPE).state()).isEqualTo(state);
    }
}
