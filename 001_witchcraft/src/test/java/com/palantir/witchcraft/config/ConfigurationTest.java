/*
 * Tests Configuration.builder against YAML written into a fresh temp directory per test. They use
 * a key store that is generated once for the class and referenced by install(). The cases cover
 * plain and gzip files, a custom runtime class with Discovered values, reloading the runtime file
 * through the config observer, and errors for missing or malformed files. Tests that build from
 * files shut down the observer's executor, which ends its reloading. replace swaps a file with an
 * atomic move, and await then polls for up to 10 seconds for the reloaded value.
 */
package com.palantir.witchcraft.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeUncheckedIoException;
import com.palantir.witchcraft.jackson.Discovered;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    @TempDir
    static Path keys;

    /**
     * A new directory for each test, so files never leak between tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void generateKeys() throws Exception {
        // Runs once, before any test; install() refers to the RSA.jks it writes into keys.
        KeyStoreConfigurationTest.writeKeys(keys, "RSA");
    }

    @Test
    void readsInstallAndRuntimeFilesWithGzFallback() throws Exception {
        // install.yml exists next to install.yml.gz, and the plain file wins because productName
        // reads "plain". Only runtime.yml.gz exists, so the runtime.yml path falls back to it,
        // giving a 7-second cache expiration.
        Path install = write("install.yml", install("plain"));
        gzip("install.yml.gz", install("gzipped"));
        gzip("runtime.yml.gz", runtime(7) + "diagnostics:\n  jfr: {}\n");
        Configuration<InstallConfiguration, RuntimeConfiguration> config = Configuration.builder()
                .install(install.toString())
                .runtime(dir.resolve("runtime.yml").toString())
                .build();
        // Reading from files creates an observer with an executor; shutting it down right away
        // stops the reloading.
        config.configObserver().orElseThrow().executor().shutdownNow();

        InstallConfiguration read = config.install();
        assertThat(read).isInstanceOf(DefaultInstallConfiguration.class);
        assertThat(read.productName()).isEqualTo("plain");
        assertThat(read.bindToLocalhost()).isTrue();
        assertThat(read.contextPath()).isEqualTo("/ctx");
        // The key store block gives no type, so it is read as JKS.
        assertThat(read.keystore()).isInstanceOf(JksKeystoreConfiguration.class); // no "type" given
        assertThat(read.server().maxThreads()).isEqualTo(400);
        // minThreads is not in the file; 32 is filled in by the configuration class.
        assertThat(read.server().minThreads()).isEqualTo(32);
        assertThat(config.runtime().current()).isInstanceOf(DefaultRuntimeConfiguration.class);
        assertThat(config.runtime().current().healthChecks().cacheExpiration())
                .isEqualTo(HumanReadableDuration.seconds(7));
        // "jfr: {}" yields a configuration equal to JfrDiagnosticsConfiguration.of().
        assertThat(config.runtime().current().diagnostics().jfr()).isEqualTo(JfrDiagnosticsConfiguration.of());
        // The observer reports the plain path that was asked for, even though the .gz file was
        // read.
        assertThat(config.configObserver().get().runtimeConfigPath()).isEqualTo(dir.resolve("runtime.yml"));

        // Given objects are used as they are; no file is read and no reload executor is made.
        Refreshable<RuntimeConfiguration> runtime = Refreshable.only(config.runtime().current());
        Configuration<InstallConfiguration, RuntimeConfiguration> given = Configuration.builder()
                .install(read)
                .runtime(runtime)
                .build(() -> {
                    throw new AssertionError("no executor for a given runtime");
                });
        assertThat(given.install()).isSameAs(read);
        assertThat(given.runtime().current()).isSameAs(runtime.current());
        assertThat(given.configObserver()).isEmpty();
    }

    @Test
    void readsRuntimeSubclassWithDiscoveredValuesLeniently() throws Exception {
        // withRuntimeClass makes the runtime file be read as CustomRuntime instead of the default
        // class.
        Configuration<InstallConfiguration, CustomRuntime> config = Configuration.builder()
                .install(write("install.yml", install("app")).toFile())
                .runtime(write("runtime.yml", runtime(1) + "max-items: \"12\"\nratio: lots\n").toFile())
                .withRuntimeClass(CustomRuntime.class)
                .build();
        config.configObserver().orElseThrow().executor().shutdownNow();

        CustomRuntime runtime = config.runtime().current();
        assertThat(runtime.healthChecks().cacheExpiration()).isEqualTo(HumanReadableDuration.seconds(1));
        // The string "12" still becomes 12. "lots" is not an Integer, so ratio holds a failure
        // rather than failing the whole file.
        assertThat(runtime.maxItems.success()).contains(12);
        assertThat(runtime.ratio.success()).isEmpty();
        assertThat(runtime.ratio.failure().orElseThrow().node()).isEqualTo("Integer");
    }

    @Test
    void reloadsRuntimeFileAndKeepsLastGoodValueWhileItIsBroken() throws Exception {
        Path runtimeFile = write("runtime.yml", runtime(1));
        Configuration<InstallConfiguration, RuntimeConfiguration> config = Configuration.builder()
                .install(write("install.yml", install("app")).toFile())
                .runtime(runtimeFile.toFile())
                .build();
        Configuration.ConfigObserver observer = config.configObserver().orElseThrow();
        try {
            List<HumanReadableDuration> seen = new CopyOnWriteArrayList<>();
            // The subscriber gets the current value at once, so seen starts with 1 second; view
            // follows the same reloads through map.
            config.runtime().subscribe(runtime -> seen.add(runtime.healthChecks().cacheExpiration()));
            Refreshable<HumanReadableDuration> view = config.runtime().map(r -> r.healthChecks().cacheExpiration());

            // runtime(2) writes "cache-expiration: 2 seconds", which the await below expects as
            // HumanReadableDuration.seconds(2).
            replace(runtimeFile, runtime(2));
            await(() -> view.current().equals(HumanReadableDuration.seconds(2)));
            assertThat(seen).containsExactly(HumanReadableDuration.seconds(1), HumanReadableDuration.seconds(2));

            // Unparseable YAML: the observer records the throwable, and view keeps the last good
            // value of 2 seconds.
            replace(runtimeFile, "health-checks: [");
            await(() -> observer.runtimeConfigThrowable().get() != null);
            assertThat(view.current()).isEqualTo(HumanReadableDuration.seconds(2));

            // The last good text again: the failure is cleared, and the unchanged value is not handed out again.
            replace(runtimeFile, runtime(2));
            await(() -> observer.runtimeConfigThrowable().get() == null);
            // Still two entries: reloading the same value after a failure does not call
            // subscribers again.
            assertThat(seen).hasSize(2);
        } finally {
            // Runs even when an await fails, so the polling executor never outlives the test.
            observer.executor().shutdownNow();
        }
    }

    @Test
    void reportsMissingFilesAndBadContent() throws Exception {
        Path install = write("install.yml", install("app"));
        Path runtime = write("runtime.yml", runtime(1));
        Path missing = dir.resolve("missing.yml");
        // Both files are checked for existence: a missing install file and a missing runtime file
        // each fail build with their own message.
        assertThatThrownBy(() -> Configuration.builder().install(missing.toFile()).runtime(runtime.toFile()).build())
                .isInstanceOf(SafeIllegalArgumentException.class)
                .hasMessageContaining("Cannot find install configuration file");
        assertThatThrownBy(() -> Configuration.builder().install(install.toFile()).runtime(missing.toFile()).build())
                .isInstanceOf(SafeIllegalArgumentException.class)
                .hasMessageContaining("Cannot find runtime configuration file");

        // The default mapper rejects unknown properties, and the error names the offending key.
        Path unknown = write("unknown.yml", runtime(1) + "surprise: true\n");
        assertThatThrownBy(() -> Configuration.builder().install(install.toFile()).runtime(unknown.toFile()).build())
                .isInstanceOf(SafeUncheckedIoException.class)
                .hasMessageContaining("Unrecognized property in configuration")
                .hasMessageContaining("surprise");
        // "eighty" cannot be read as the integer port.
        Path badPort = write("bad-port.yml", install("app").replace("port: 0", "port: eighty"));
        assertThatThrownBy(() -> Configuration.builder().install(badPort.toFile()).runtime(runtime.toFile()).build())
                .isInstanceOf(SafeUncheckedIoException.class)
                .hasMessageContaining("Mismatched input in configuration");

        // A custom mapper decides what is accepted.
        Configuration<InstallConfiguration, RuntimeConfiguration> lenient = Configuration.builder()
                .mapper((ObjectMapper mapper) -> mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                .install(install.toFile())
                .runtime(unknown.toFile())
                .build();
        lenient.configObserver().orElseThrow().executor().shutdownNow();
        assertThat(lenient.runtime().current().healthChecks().cacheExpiration())
                .isEqualTo(HumanReadableDuration.seconds(1));
    }

    /** A runtime configuration of a program's own, with values read leniently. */
    @JsonDeserialize // not as the default runtime configuration
    static final class CustomRuntime implements RuntimeConfiguration {
        /**
         * Filled from the health-checks key of the YAML.
         */
        @JsonProperty
        private HealthChecksConfiguration healthChecks;

        /**
         * A Discovered field holds either the parsed value or a failure, so one bad value does not
         * reject the file.
         */
        @JsonProperty
        private Discovered<Integer> maxItems;

        @JsonProperty
        private Discovered<Integer> ratio;

        @Override
        public HealthChecksConfiguration healthChecks() {
            return healthChecks;
        }

        @Override
        public Optional<ServicesConfigBlock> servicesBlock() {
            // The file does not configure services, QoS or limits, so these return empty.
            return Optional.empty();
        }

        @Override
        public Optional<QosConfiguration> qos() {
            return Optional.empty();
        }

        @Override
        public Optional<LimitsConfiguration> userAgentLimits() {
            return Optional.empty();
        }
    }

    private static String install(String productName) {
        // Port 0 and bind-to-localhost keep the server local. The passwords and alias must match
        // the key store that generateKeys wrote.
        return "product-name: " + productName + "\nproduct-version: 1.0.0\nport: 0\nbind-to-localhost: true\n"
                + "context-path: /ctx\nkeystore:\n  path: " + keys.resolve("RSA.jks") + "\n  password: storepass\n"
                + "  key-alias: server\n  key-password: keypass\nserver:\n  processors: 4\n  max-threads: 400\n";
    }

    private static String runtime(int cacheSeconds) {
        // For example, runtime(7) gives "cache-expiration: 7 seconds" with a fixed shared secret.
        return "health-checks:\n  shared-secret: secret\n  cache-expiration: " + cacheSeconds + " seconds\n";
    }

    private Path write(String name, String text) throws Exception {
        // Overwrites any file of the same name and returns its path.
        return Files.writeString(dir.resolve(name), text);
    }

    private void gzip(String name, String text) throws Exception {
        // Closing the stream in try-with-resources writes the gzip trailer; without it the file
        // would be incomplete.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(dir.resolve(name)))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Replaces the file in one step, so the poller never reads half of it. */
    private void replace(Path file, String text) throws Exception {
        // The temporary file lives in the same directory, so the move is a rename within one file
        // system. ATOMIC_MOVE fails rather than copying when that is not possible.
        Path next = write("next.tmp", text);
        Files.move(next, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 10 seconds in nanoseconds, measured with the monotonic nanoTime clock.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already met
            // returns at once; after the deadline, the assertion fails the test.
            assertThat(System.nanoTime()).as("condition not met within 10 s").isLessThan(deadline);
            Thread.sleep(50);
        }
    }
}
