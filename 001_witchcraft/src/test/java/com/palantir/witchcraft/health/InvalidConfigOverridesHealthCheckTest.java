/*
 * Tests that the invalid-config-overrides health check reads a YAML file of overrides on each
 * checkHealth call and warns only about the entries that carry a value. The file is deleted before
 * and after, so the first check sees no file and must be healthy. The file is then rewritten
 * between checks on one instance, which shows each call reads it again. Empty and malformed files
 * are covered too.
 */
package com.palantir.witchcraft.health;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.InstanceOfAssertFactories.list;

import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.witchcraft.health.InvalidConfigOverridesHealthCheck.PropertyOverride;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class InvalidConfigOverridesHealthCheckTest {
    /** Relative to the working directory (target/ in tests), as the check reads it. */
    private static final Path FILE = Path.of("var/conf/invalid-overrides.yml");

    @Test
    void warnsAboutTheOverridesListedInTheFile() throws IOException {
        InvalidConfigOverridesHealthCheck check = new InvalidConfigOverridesHealthCheck();
        // A file left behind by an earlier run would make this first check warn.
        Files.deleteIfExists(FILE);
        assertThat(check.checkHealth().state()).isEqualTo(HealthState.HEALTHY);
        try {
            Files.createDirectories(FILE.getParent());
            // Two entries, one with a value and one without; only the first should be reported.
            Files.writeString(FILE, "overrides:\n  - value: 5\n    message: bad key\n  - message: no value\n");
            HealthCheckResult result = check.checkHealth();
            assertThat(result.state()).isEqualTo(HealthState.WARNING);
            assertThat(result.message().orElseThrow()).contains("invalid overrides which no longer exist");
            // The invalidKeyOverrides param holds PropertyOverride objects; extracting their
            // messages shows the entry without a value was dropped.
            assertThat(result.params().get("invalidKeyOverrides")).asInstanceOf(list(PropertyOverride.class))
                    .extracting(PropertyOverride::message)
                    .containsExactly("bad key");

            Files.writeString(FILE, "overrides:\n  - message: no value\n");
            assertThat(check.checkHealth().state()).isEqualTo(HealthState.HEALTHY);
            // An empty file counts as having no overrides.
            Files.writeString(FILE, "");
            assertThat(check.checkHealth().state()).isEqualTo(HealthState.HEALTHY);
            // Malformed YAML gives a WARNING with a parse message instead of an exception thrown
            // out of checkHealth.
            Files.writeString(FILE, "overrides: {not: a list");
            assertThat(check.checkHealth().state()).isEqualTo(HealthState.WARNING);
            assertThat(check.checkHealth().message().orElseThrow()).contains("unable to parse");
        } finally {
            Files.deleteIfExists(FILE);
        }
    }
}
