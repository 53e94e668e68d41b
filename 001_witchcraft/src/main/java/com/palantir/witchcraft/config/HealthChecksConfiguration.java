/*
 * Binds health check settings: how long results are cached (60 seconds by default), a required
 * shared secret, and an optional beta flag for including health in readiness. @DoNotLog on the
 * type keeps the secret out of logs. sharedSecret has no default, so the generated builder rejects
 * a build without it.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.annotations.Beta;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.logsafe.DoNotLog;
import com.palantir.sls.status.HealthCheckSharedSecret;

import java.util.Optional;

import org.immutables.value.Value;

@DoNotLog // prevent accidental leakage of sharedSecret
@JsonDeserialize(as = ImmutableHealthChecksConfiguration.class)
@JsonSerialize(as = ImmutableHealthChecksConfiguration.class)
@Value.Immutable
public interface HealthChecksConfiguration {

    @JsonProperty("cache-expiration")
    @Value.Default
    default HumanReadableDuration cacheExpiration() {
        // Used only when "cache-expiration" is absent from the config.
        return HumanReadableDuration.seconds(60);
    }

    @JsonProperty("shared-secret")
    HealthCheckSharedSecret sharedSecret();

    /** Whether health check results should be included in readiness. */
    @JsonProperty("include-health-in-readiness")
    @Beta
    Optional<Boolean> includeHealthInReadiness();

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableHealthChecksConfiguration.Builder {}
}
