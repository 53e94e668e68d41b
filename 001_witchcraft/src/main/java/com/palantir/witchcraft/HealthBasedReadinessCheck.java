/*
 * Reports readiness from the results of all registered health checks. When the override supplier
 * returns true, it reports success without running any check. Otherwise each call runs the checks
 * afresh and reports ready only if every check, except those of the service-dependency type, is
 * healthy, warning or deferring. Failing results are gathered with their check types for a
 * rate-limited info log.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.RateLimiter;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.ReadinessCheckType;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.sls.status.readiness.ReadinessCheckResult;
import com.palantir.sls.status.readiness.TypedReadinessCheck;
import com.palantir.sls.status.service.ServiceDependencyHealthCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Readiness based on {@link HealthCheckResult#state} for all registered
 * {@link HealthCheck health checks}.
 */
final class HealthBasedReadinessCheck implements TypedReadinessCheck {
    private static final SafeLogger log = SafeLoggerFactory.get(HealthBasedReadinessCheck.class);

    static final ReadinessCheckType TYPE = ReadinessCheckType.of("HEALTH");
    /**
     * Service dependency checks are skipped, so their state never makes this check unready.
     */
    private static final ImmutableSet<CheckType> IGNORED_HEALTH_CHECKS =
            ImmutableSet.of(ServiceDependencyHealthCheck.TYPE);
    /**
     * Any state outside this set counts as unready.
     */
    private static final ImmutableSet<HealthState> READY_HEALTH_STATES =
            ImmutableSet.of(HealthState.HEALTHY, HealthState.WARNING, HealthState.DEFERRING);

    /**
     * The single tag marks this check as not considered for endpoint availability.
     */
    private static final ImmutableSet<String> TAGS = ImmutableSet.of(
            "not-considered-for-endpoint-availability");

    private static final ReadinessCheckResult SUCCESS =
            ReadinessCheckResult.builder().successful(true).build();

    /**
     * A rate of 0.2 permits per second allows one summary log every five seconds. The debug logs
     * are not limited.
     */
    private final RateLimiter loggingLimiter = RateLimiter.create(0.2);

    private final HealthCheckRegistry health;
    private final BooleanSupplier shouldReportHealthy;

    HealthBasedReadinessCheck(HealthCheckRegistry health, BooleanSupplier shouldReportHealthy) {
        this.health = health;
        this.shouldReportHealthy = shouldReportHealthy;
    }

    @Override
    public ReadinessCheckType checkType() {
        return TYPE;
    }

    @Override
    public ReadinessCheckResult checkReadiness() {
        // This runs first, so when it returns true the health registry is never run.
        if (shouldReportHealthy.getAsBoolean()) {
            return SUCCESS;
        }

        Map<CheckType, HealthCheckResult> allHealthCheckResults = health.runChecks();
        List<com.palantir.sls.spec.health.HealthCheckResult> unsuccessfulResults = new ArrayList<>();
        for (Map.Entry<CheckType, HealthCheckResult> entry : allHealthCheckResults.entrySet()) {
            CheckType type = entry.getKey();
            HealthCheckResult result = entry.getValue();
            HealthState healthState = result.state();

            if (IGNORED_HEALTH_CHECKS.contains(type)) {
                if (log.isDebugEnabled()) {
                    log.debug("Health check is not considered for readiness", SafeArg.of("healthCheck", type));
                }
            } else if (READY_HEALTH_STATES.contains(healthState)) {
                if (log.isDebugEnabled()) {
                    log.debug(
                            "Health check has reported a ready state",
                            SafeArg.of("healthCheck", type),
                            SafeArg.of("healthState", healthState));
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(
                            "Health check has reported an unready state",
                            SafeArg.of("healthCheck", type),
                            SafeArg.of("healthState", healthState),
                            SafeArg.of("healthMessage", result.message()));
                }
                // withType attaches the check type to the result, so each logged entry names its
                // check.
                unsuccessfulResults.add(result.withType(type));
            }
        }

        // An empty registry, or one with only ignored checks, yields no failures and so a
        // successful result.
        boolean successful = unsuccessfulResults.isEmpty();
        // tryAcquire does not block. When no permit is left, the summary is dropped, but the
        // result returned is unchanged.
        if (!successful && loggingLimiter.tryAcquire()) {
            log.info("Health checks have reported an unready state", SafeArg.of("unhealthyResults", unsuccessfulResults));
        }
        // Only the success flag is returned. The failing results serve only the log.
        return ReadinessCheckResult.builder()
                .successful(successful)
                .build();
    }

    @Override
    public Set<String> tags() {
        return TAGS;
    }
}
