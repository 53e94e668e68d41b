/*
 * Runs the built-in diagnostics through a DiagnosticRegistry and checks what each one writes. That
 * covers the registered type list and its JSON echo, the heap histogram, thread dump and native
 * memory summary, disk space, the clock, the elapsed-time counter with its gauge, and the Java
 * Flight Recorder recordings across two lifecycles run one after the other. A third test turns
 * diagnostics off through stack frame redaction, or through a disabled or misconfigured recorder,
 * and checks the service error each one raises. JUnit creates a new instance for each test, so
 * every test gets a fresh metric registry and its meter counts start at zero. run and runBytes
 * capture a diagnostic's output in memory, and error pulls out the name of the thrown error.
 */
package com.palantir.witchcraft.diagnostics;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;
import static org.assertj.core.api.Assertions.within;

import com.codahale.metrics.Gauge;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.MoreFiles;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.sls.debug.DefaultDiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticType;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;

class DiagnosticsTest {
    private static final String JFR_DEFAULT = "java.flight.recorder.default.v1";
    private static final String JFR_LEGACY = "java.flight.recorder.profile.1minute.v1";
    private static final String JFR_PREVIOUS_RUN = "java.flight.recorder.previousrun.v1";
    /** Where the recorder keeps this run's and the previous run's recording (relative to target/). */
    private static final Path JFR_DIRECTORY = Path.of("var", "data", "tmp", "jfr");
    /**
     * The prefix a recording's bytes must start with; the tests check only this and never parse
     * the recording.
     */
    private static final byte[] JFR_MAGIC = {'F', 'L', 'R', 0};

    /**
     * A per-instance registry that the diagnostics under test report their gauges and meters into.
     */
    private final TaggedMetricRegistry metrics = new DefaultTaggedMetricRegistry();

    @Test
    void builtInDiagnosticsProduceTheirOutput() throws Exception {
        DiagnosticRegistry registry = new DefaultDiagnosticRegistry();
        // Optional.empty means no stack frame redaction, so every built-in diagnostic is
        // available.
        Diagnostics.registerBuiltInDiagnostics(registry, new LifeCycleManager(), metrics, Optional.empty());

        // Order matters here: both the registry listing and the JSON output of diagnostic.types.v1
        // must match this list exactly.
        List<String> types = List.of(
                "java.heap.histogram.v1", "java.thread.dump.v1", "java.native.memory.summary.v1",
                "diagnostic.types.v1", "os.disk.space.v1", JFR_DEFAULT, JFR_LEGACY, JFR_PREVIOUS_RUN,
                "os.system.clock.v1", "diagnostic.hyperion.ete.v1");
        assertThat(registry.diagnostics()).extracting(d -> d.diagnosticType().toString())
                .containsExactlyElementsOf(types);
        assertThat(new ObjectMapper().readValue(run(registry, "diagnostic.types.v1"), List.class))
                .isEqualTo(types);

        assertThat(run(registry, "java.heap.histogram.v1")).contains("#instances", "java.lang.String");
        assertThat(run(registry, "java.thread.dump.v1"))
                .contains("Full thread dump", '"' + Thread.currentThread().getName() + '"');
        // This JVM runs without -XX:NativeMemoryTracking, so jcmd says so instead of a summary.
        assertThat(run(registry, "java.native.memory.summary.v1")).contains("Native memory tracking is not enabled");
        // Each line of the disk report is indented by two spaces, and the Total line ends with a
        // number in parentheses.
        assertThat(run(registry, "os.disk.space.v1")).containsPattern("(?m)^  Total: .+ \\(\\d+\\)$")
                .contains("  Used: ", "  Available: ");
        // The clock diagnostic prints an ISO-8601 timestamp with an offset, which is compared with
        // this machine's clock to within a minute.
        assertThat(OffsetDateTime.parse(run(registry, "os.system.clock.v1").trim()))
                .isCloseTo(OffsetDateTime.now(), within(1, ChronoUnit.MINUTES));

        // The first run reports the time since two hours before start, later runs the time since the last run.
        assertThat(Long.parseLong(run(registry, "diagnostic.hyperion.ete.v1").trim()))
                .isGreaterThanOrEqualTo(Duration.ofHours(2).toMillis());
        // Called again right after the first call, the counter reports well under a minute, and
        // the gauge then holds that latest value.
        assertThat(Long.parseLong(run(registry, "diagnostic.hyperion.ete.v1").trim())).isLessThan(60_000);
        Gauge<?> gauge = (Gauge<?>) metrics.getMetrics().get(DiagnosticsMetrics.diagnosticHyperionEteMetricName());
        assertThat(((Number) gauge.getValue()).longValue()).isLessThan(60_000);
    }

    @Test
    void jfrDiagnosticsServeTheContinuousRecordingAndThenThePreviousRun() throws Exception {
        // Removes recordings left in this working directory by earlier runs, so that the first
        // lifecycle really has no previous run.
        if (Files.exists(JFR_DIRECTORY)) {
            MoreFiles.deleteRecursively(JFR_DIRECTORY);
        }
        LifeCycleManager firstRun = new LifeCycleManager();
        DiagnosticRegistry registry = new DefaultDiagnosticRegistry();
        JfrDiagnostics.register(registry, firstRun, metrics, true);

        // Before start the recorder is not running yet, so the default type reports that it is
        // still starting.
        assertThat(error(() -> run(registry, JFR_DEFAULT))).isEqualTo("Diagnostic:JfrRecorderStarting");
        firstRun.start();
        try {
            // Once the lifecycle has started, both the default type and the legacy one-minute type
            // serve recording bytes.
            assertThat(runBytes(registry, JFR_DEFAULT)).startsWith(JFR_MAGIC);
            assertThat(runBytes(registry, JFR_LEGACY)).startsWith(JFR_MAGIC);
            assertThat(error(() -> run(registry, JFR_PREVIOUS_RUN)))
                    .isEqualTo("Diagnostic:PreviousRunJfrRecordingMissing");
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the recorder running. It
            // also ends this run, so its recording can be found by the second lifecycle, which
            // uses the same directory.
            firstRun.stop();
        }

        LifeCycleManager secondRun = new LifeCycleManager();
        DiagnosticRegistry secondRegistry = new DefaultDiagnosticRegistry();
        // A fresh registry and lifecycle model a restart, while the same metrics registry is
        // reused.
        JfrDiagnostics.register(secondRegistry, secondRun, metrics, true);
        secondRun.start();
        try {
            // The previous-run type now serves the recording that the first lifecycle left behind.
            assertThat(runBytes(secondRegistry, JFR_PREVIOUS_RUN)).startsWith(JFR_MAGIC);
        } finally {
            secondRun.stop();
        }
    }

    @Test
    void unavailableDiagnosticsFailWithTheirErrors() throws Exception {
        // Any stack frame redaction turns off every diagnostic that shows class names.
        DiagnosticRegistry registry = new DefaultDiagnosticRegistry();
        // An empty redaction configuration is enough; no redaction rule needs to be set.
        Diagnostics.registerBuiltInDiagnostics(registry, new LifeCycleManager(), metrics,
                Optional.of(StackFrameRedactionConfiguration.builder().build()));
        assertThat(error(() -> run(registry, "java.heap.histogram.v1")))
                .isEqualTo("Diagnostic:HeapHistogramDiagnosticNotSupported");
        assertThat(error(() -> run(registry, "java.thread.dump.v1")))
                .isEqualTo("Diagnostic:ThreadDumpDiagnosticNotSupported");
        assertThat(error(() -> run(registry, JFR_DEFAULT)))
                .isEqualTo("Diagnostic:ContinuousJfrRecordingNotSupported");
        assertThat(error(() -> run(registry, JFR_LEGACY)))
                .isEqualTo("Diagnostic:JfrRecordingNotSupported");
        assertThat(error(() -> run(registry, JFR_PREVIOUS_RUN)))
                .isEqualTo("Diagnostic:ContinuousJfrRecordingNotSupported");

        // A JVM without a recorder (here: recording disabled) and a recorder that fails to start.
        ManagedJfrRecorder noRecorder = recorder(false, "default");
        noRecorder.start();
        assertThat(error(noRecorder::get))
                .isEqualTo("Diagnostic:JfrRecordingNotSupported");
        // A base configuration name that does not exist makes start fail. get then reports a
        // startup failure, and the failure meter counts it exactly once.
        ManagedJfrRecorder failing = recorder(true, "no-such-jfr-configuration");
        failing.start();
        assertThat(error(failing::get))
                .isEqualTo("Diagnostic:JfrRecorderStartupFailed");
        assertThat(metrics.meter(DiagnosticsMetrics.jfrRecorderInitializationFailedMetricName()).getCount())
                .isEqualTo(1);
    }

    /**
     * Builds a recorder with the given enabled flag and base configuration name that reports into
     * this test's metrics.
     */
    private ManagedJfrRecorder recorder(boolean enabled, String baseConfiguration) {
        return new ManagedJfrRecorder(
                ImmutableDiagnosticJfrConfig.builder()
                        .enabled(enabled)
                        .name("diagnostics_test_jfr")
                        .baseConfiguration(baseConfiguration)
                        .build(),
                metrics);
    }

    private static String run(DiagnosticRegistry registry, String type) throws IOException {
        return new String(runBytes(registry, type), StandardCharsets.UTF_8);
    }

    private static byte[] runBytes(DiagnosticRegistry registry, String type) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // orElseThrow fails the test if the type was never registered, and record writes the
        // diagnostic's whole output into the buffer.
        registry.get(DiagnosticType.of(type)).orElseThrow().diagnosticTask().record(output);
        return output.toByteArray();
    }

    /**
     * Returns the error type name of the ServiceException that the call throws, for example
     * Diagnostic:JfrRecorderStarting.
     */
    private static String error(ThrowingCallable callable) {
        return catchThrowableOfType(ServiceException.class, callable).getErrorType().name();
    }
}
