/*
 * Reports whether the YAML file of invalid configuration overrides holds any entries with a value,
 * resolving its relative path against the process working directory. checkHealth returns HEALTHY
 * when the file is missing or empty, or when no entry has a value. It returns WARNING with the
 * offending entries as params when any remain. If the file cannot be read or parsed, it returns a
 * WARNING that carries no params. Parsing goes through a single static YAML mapper built by
 * WitchcraftObjectMappers, so the file's keys are kebab-case.
 */
package com.palantir.witchcraft.health;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheck;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.immutables.value.Value;

/**
 * Health check that surfaces invalid configuration overrides. It reads any overrides stored in
 * var/conf/invalid-overrides.yml and reports them as params in the check result.
 */
public final class InvalidConfigOverridesHealthCheck implements HealthCheck {

    public static final CheckType TYPE = CheckType.of("INVALID_CONFIG_OVERRIDE");

    private static final YAMLMapper YAML_MAPPER = WitchcraftObjectMappers.createDefaultYamlMapper();
    private static final File INVALID_OVERRIDES_FILE = new File("var/conf/invalid-overrides.yml");
    private static final SafeLogger log = SafeLoggerFactory.get(InvalidConfigOverridesHealthCheck.class);

    @Override
    public HealthCheckResult checkHealth() {
        // The size check also covers a file that exists but has zero bytes, so such a file counts
        // as healthy without being parsed.
        if (!INVALID_OVERRIDES_FILE.exists() || INVALID_OVERRIDES_FILE.length() == 0) {
            return healthy();
        }
        Set<PropertyOverride> invalidKeyOverrides;
        try {
            invalidKeyOverrides = parseInvalidOverrides();
            // A file whose entries all lack a value ends here as healthy, because
            // parseInvalidOverrides has already filtered those entries out.
            if (invalidKeyOverrides.isEmpty()) {
                return healthy();
            }
        } catch (IOException | RuntimeException e) {
            log.error("Cannot parse invalid-overrides.yml", e);
            return warning();
        }

        return HealthCheckResult.builder()
                .state(HealthState.WARNING)
                .message(
                        "Witchcraft found invalid overrides which no longer exist in this product's configuration")
                .putParams("invalidKeyOverrides", invalidKeyOverrides)
                .build();
    }

    /**
     * This result carries no params, because parsing failed and no overrides are known.
     */
    private HealthCheckResult warning() {
        return HealthCheckResult.builder()
                .state(HealthState.WARNING)
                .message(
                        "Witchcraft found invalid overrides in config but was unable to parse invalid-overrides.yml")
                .build();
    }

    private static HealthCheckResult healthy() {
        return HealthCheckResult.builder()
                .state(HealthState.HEALTHY)
                .message("No invalid overrides found.")
                .build();
    }

    private static Set<PropertyOverride> parseInvalidOverrides() throws IOException {
        Overrides overrides = YAML_MAPPER.readValue(INVALID_OVERRIDES_FILE, Overrides.class);
        // Only entries with a present value are kept, and collecting to a set drops entries that
        // compare equal.
        return overrides.overrides().stream()
                .filter(propertyOverride -> propertyOverride.value().isPresent())
                .collect(Collectors.toSet());
    }

    @Value.Immutable
    @JsonDeserialize(as = ImmutableOverrides.class)
    interface Overrides {

        List<PropertyOverride> overrides();
    }

    @Value.Immutable
    @JsonDeserialize(as = ImmutablePropertyOverride.class)
    interface PropertyOverride {

        Optional<Object> value();

        String message();
    }
}
