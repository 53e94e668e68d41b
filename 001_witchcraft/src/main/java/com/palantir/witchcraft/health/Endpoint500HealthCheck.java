/*
 * Tracks HTTP status codes for each service.endpoint and reports when 500s persist. Each status
 * reported through the sink updates two caches. One records when an unbroken run of 500s began; an
 * entry expires once it goes a grace period without access. The other counts consecutive 500s for
 * endpoints that have never succeeded. checkHealth reads both caches: an endpoint is unhealthy
 * once its recorded start is at least the evaluation period old, and broken once its count exceeds
 * the threshold. Either condition gives the configured failure state.
 */
package com.palantir.witchcraft.health;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.Ticker;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.witchcraft.metrics.EndpointMetricsSink;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Set;
import java.util.TreeSet;

/**
 * A health check to warn of HTTP 500s in your service. To use this, install it as an {@link EndpointMetricsSink}.
 */
public final class Endpoint500HealthCheck implements HealthCheck, EndpointMetricsSink {

    public static final CheckType TYPE = CheckType.of("ENDPOINT_FIVE_HUNDREDS");

    private static final HealthCheckResult HEALTHY =
            HealthCheckResult.builder().state(HealthState.HEALTHY).build();

    private static final String BROKEN_ENDPOINTS_MESSAGE =
            "At least one endpoint is consistently failing since startup";

    private final Clock clock;

    // Maps a service.endpoint to the moment when we first saw an error 500 that has lasted for at least gracePeriod
    private final LoadingCache<String, Instant> lastErrorByEndpoint;

    // Maps a service.endpoint to the number of consecutive error 500's since the last success
    private final LoadingCache<String, EndpointErrorCounter> brokenEndpointTracker;

    private final Duration evaluationPeriod;
    private final int brokenEndpointThreshold;
    private final String unhealthyEndpointsMessage;
    /**
     * Not final because setAdvisory can change it later. It is WARNING normally and HEALTHY in
     * advisory mode, so advisory failures still carry a message and params without degrading the
     * state.
     */
    private HealthState stateToReportOnFailure;

    @VisibleForTesting
    Endpoint500HealthCheck(
            Clock clock,
            Ticker ticker,
            Duration evaluationPeriod,
            Duration grace,
            int brokenEndpointThreshold,
            boolean isAdvisory) {
        // The constructor calls setAdvisory so the failure state is set before the check is used.
        setAdvisory(isAdvisory);
        this.clock = clock;
        this.evaluationPeriod = evaluationPeriod;
        this.brokenEndpointThreshold = brokenEndpointThreshold;
        this.unhealthyEndpointsMessage = "There have been HTTP 500s returned by endpoints in every "
                + getHumanReadable(grace)
                + " rolling period in the last "
                + getHumanReadable(evaluationPeriod)
                + ". This indicates a non-transient error.";

        // The loader stores the current clock instant only when no entry exists, so later 500s
        // within the grace period keep the original start and just refresh the access time.
        // Example: with a 2 minute grace, 500s at 0:00, 1:30 and 3:00 keep the start at 0:00; if
        // no 500 arrives until 5:30, the entry has expired and a new start is recorded. The ticker
        // drives expiry and the clock drives stored instants, so tests can control both.
        this.lastErrorByEndpoint = Caffeine.newBuilder()
                .ticker(ticker)
                .expireAfterAccess(grace)
                .build(_endpoint -> clock.instant());

        // This cache has no expiry, so every endpoint that ever returned a 500 or a sub-400 code
        // keeps a counter.
        this.brokenEndpointTracker = Caffeine.newBuilder().build(_endpoint -> new EndpointErrorCounter());
    }

    /**
     * Defaults are a 10 minute evaluation period, a 2 minute grace, a threshold of 50 and
     * non-advisory reporting.
     */
    public Endpoint500HealthCheck() {
        this(
                Clock.systemUTC(),
                Ticker.systemTicker(),
                Duration.ofMinutes(10),
                Duration.ofMinutes(2),
                /* brokenEndpointThreshold= */ 50,
                /* isAdvisory= */ false);
    }

    /** If isAdvisory is true, do not unready the instance. */
    public void setAdvisory(boolean isAdvisory) {
        this.stateToReportOnFailure = isAdvisory ? HealthState.HEALTHY : HealthState.WARNING;
    }

    @Override
    public HealthCheckResult checkHealth() {
        Set<String> unhealthyEndpoints = getUnhealthyEndpoints();
        Set<String> brokenEndpoints = getBrokenEndpoints();
        if (unhealthyEndpoints.isEmpty() && brokenEndpoints.isEmpty()) {
            return HEALTHY;
        }
        return HealthCheckResult.builder()
                .state(stateToReportOnFailure)
                .message(getMessage(unhealthyEndpoints, brokenEndpoints))
                .putParams("unhealthyEndpoints", unhealthyEndpoints)
                .putParams("brokenEndpoints", brokenEndpoints)
                .build();
    }

    @Override
    public EndpointSink endpoint(EndpointSinkArgs args) {
        String endpointDescription = args.service() + "." + args.endpoint();
        return new EndpointSink() {

            @Override
            public void status(int statusCode) {
                // Only exactly 500 counts as an error. Other 5xx and all 4xx codes touch neither
                // cache, and codes below 400 count as a success that resets the counter.
                if (statusCode == 500) {
                    // retain errors that have lasted through the grace period
                    lastErrorByEndpoint.get(endpointDescription);
                    brokenEndpointTracker.get(endpointDescription).markFailure();
                } else if (statusCode < 400) {
                    brokenEndpointTracker.get(endpointDescription).markSuccess();
                }
            }

            @Override
            public void durationNanoseconds(long _nanoseconds) {}
        };
    }

    // services that have been erroring for the evaluation period
    private Set<String> getUnhealthyEndpoints() {
        Instant now = clock.instant();
        // A TreeSet keeps the endpoint names sorted in the reported params.
        Set<String> result = new TreeSet<>();
        lastErrorByEndpoint.asMap().forEach((endpoint, firstErrorSeen) -> {
            // Example: first error seen at 12:00 and checked at 12:10 with a 10 minute period
            // gives a duration equal to the period, so compareTo returns 0 and the endpoint is
            // reported.
            Duration errorDuration = Duration.between(firstErrorSeen, now);
            if (errorDuration.compareTo(evaluationPeriod) >= 0) {
                result.add(endpoint);
            }
        });
        return result;
    }

    // endpoints that have had threshold # of consecutive errors
    private Set<String> getBrokenEndpoints() {
        Set<String> result = new TreeSet<>();
        brokenEndpointTracker.asMap().forEach((endpoint, errorCounter) -> {
            // The comparison is strict: with the default threshold of 50, the 51st consecutive
            // failure marks the endpoint broken.
            if (errorCounter.errorCount() > brokenEndpointThreshold) {
                result.add(endpoint);
            }
        });
        return result;
    }

    /**
     * When both sets are non-empty, the two messages are joined by a newline; with only unhealthy
     * endpoints, the message ends with that newline.
     */
    private String getMessage(Set<String> unhealthyEndpoints, Set<String> brokenEndpoints) {
        StringBuilder sb = new StringBuilder();
        if (!unhealthyEndpoints.isEmpty()) {
            sb.append(unhealthyEndpointsMessage);
            sb.append("\n");
        }
        if (!brokenEndpoints.isEmpty()) {
            sb.append(BROKEN_ENDPOINTS_MESSAGE);
        }
        return sb.toString();
    }

    private static String getHumanReadable(Duration duration) {
        // toMinutes truncates, so a 90 second duration is shown as 1 minute.
        return HumanReadableDuration.minutes(duration.toMinutes()).toString();
    }
}
