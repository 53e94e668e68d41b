/*
 * Registers three JFR diagnostics in the diagnostic registry: a continuous recording, a legacy
 * alias of it, and the recording from a previous run. When class names are not allowed, each one
 * gets an enum singleton that always fails with an INTERNAL error. Otherwise one
 * ManagedJfrRecorder is built, passed to the lifecycle manager and shared by all three tasks. The
 * tasks fetch the recorder only when a diagnostic is requested, so a recorder that is still
 * starting or failed to start surfaces as an error at that point, not at registration.
 */
package com.palantir.witchcraft.diagnostics;

import com.google.common.collect.ImmutableMap;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.humanreadabletypes.HumanReadableByteCount;
import com.palantir.jfr.logger.api.JfrConfiguration;
import com.palantir.jfr.logger.api.JfrRecorder;
import com.palantir.jfr.logger.api.JfrRecordingConsumer;
import com.palantir.jfr.logger.api.JfrRecordingOutput;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.debug.annotations.AutoDiagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.immutables.value.Value;

final class JfrDiagnostics {
    private static final SafeLogger log = SafeLoggerFactory.get(JfrDiagnostics.class);
    /** Maximum amount of jfr data to keep. */
    private static final long JFR_MAX_SIZE_MB = 200;
    /** Maximum amount of time the oldest recorded data should represent. */
    private static final long JFR_MAX_AGE_HOURS = 2;

    static void register(
            DiagnosticRegistry diagnosticRegistry,
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetricRegistry,
            boolean allowClassNames) {
        // When allowClassNames is false, no recorder is created or managed; only the unavailable
        // tasks are registered before returning.
        if (!allowClassNames) {
            log.info("JFR is not supported on systems with stack frame redaction enabled");

            diagnosticRegistry.register(
                    AutoContinuousJfrDiagnosticTask.of(UnavailableContinuousJfrDiagnosticTask.INSTANCE));
            diagnosticRegistry.register(
                    AutoLegacyJfrDiagnosticTask.of(UnavailableLegacyJfrDiagnosticTask.INSTANCE));
            diagnosticRegistry.register(
                    AutoPreviousRunJfrDiagnosticTask.of(UnavailablePreviousRunJfrDiagnosticTask.INSTANCE));

            return;
        }

        // The recorder keeps at most 200 MiB (200 × 1024 × 1024 = 209,715,200 bytes) and two hours
        // of events on top of the "default" JFR settings. It also enables thread dump events every
        // five minutes and native memory usage events every thirty seconds.
        ManagedJfrRecorder managedJfrRecorder = new ManagedJfrRecorder(
                ImmutableDiagnosticJfrConfig.builder()
                        .enabled(true)
                        .name("witchcraft_jfr")
                        .maxSize(HumanReadableByteCount.mebibytes(JFR_MAX_SIZE_MB).toBytes())
                        .maxAge(Duration.ofHours(JFR_MAX_AGE_HOURS))
                        .baseConfiguration("default")
                        .putAdditionalEvents(
                                "jdk.ThreadDump", ImmutableMap.of("enabled", "true", "period", "5 m"))
                        .putAdditionalEvents(
                                "jdk.NativeMemoryUsage", ImmutableMap.of("enabled", "true", "period", "30 s"))
                        .putAdditionalEvents(
                                "jdk.NativeMemoryUsageTotal", ImmutableMap.of("enabled", "true", "period", "30 s"))
                        .build(),
                taggedMetricRegistry);

        // Until start() has stored a recorder, ManagedJfrRecorder.get() throws the
        // JfrRecorderStarting error, so the tasks registered below fail with it.
        lifeCycleManager.manage(managedJfrRecorder);

        diagnosticRegistry.register(
                AutoContinuousJfrDiagnosticTask.of(new DefaultContinuousJfrDiagnosticTask(managedJfrRecorder)));
        diagnosticRegistry.register(
                AutoLegacyJfrDiagnosticTask.of(new ContinuousBackcompatLegacyJfrDiagnosticTask(managedJfrRecorder)));
        diagnosticRegistry.register(
                AutoPreviousRunJfrDiagnosticTask.of(new DefaultPreviousRunJfrDiagnosticTask(managedJfrRecorder)));
    }

    private JfrDiagnostics() {}

    /**
     * Asks the recorder for everything it still holds: Instant.MIN as the start and an empty end
     * cover the whole retained window. The consumer copies the recording into the caller's stream
     * without closing it and turns the no-data callback into a NOT_FOUND service error.
     */
    private static void getAllRecorderData(JfrRecorder recorder, OutputStream output) throws IOException {
        recorder.consumeData(
                // Starting from the first event we have captured
                Instant.MIN,
                // Ending at the last event we have captured.
                Optional.empty(),
                new JfrRecordingConsumer() {
                    @Override
                    public void acceptRecording(JfrRecordingOutput recordingOutput) throws IOException {
                        recordingOutput.write(output);
                    }

                    @Override
                    public void noJfrDataAvailable() {
                        throw new ServiceException(
                                ErrorType.create(ErrorType.Code.NOT_FOUND, "Diagnostic:JfrRecordingMissing"));
                    }
                });
    }

    /**
     * Marker interface whose annotation supplies the diagnostic type name, content type and file
     * extension; its working implementation returns the same data as the continuous diagnostic.
     */
    @Safe
    @AutoDiagnostic(
            type = "java.flight.recorder.profile.1minute.v1",
            contentType = "application/octet-stream",
            extension = "jfr",
            docs = "Alias for 'java.flight.recorder.default.v1'")
    interface LegacyJfrDiagnosticTask extends DiagnosticTask {}

    /**
     * Writes the same full recorder window as DefaultContinuousJfrDiagnosticTask, so the legacy
     * type serves as an alias.
     */
    private static final class ContinuousBackcompatLegacyJfrDiagnosticTask implements LegacyJfrDiagnosticTask {
        private final ManagedJfrRecorder managedJfrRecorder;

        ContinuousBackcompatLegacyJfrDiagnosticTask(ManagedJfrRecorder managedJfrRecorder) {
            this.managedJfrRecorder = managedJfrRecorder;
        }

        @Override
        public void record(OutputStream output) throws IOException {
            getAllRecorderData(managedJfrRecorder.get(), output);
        }
    }

    /**
     * Registered when JFR is unavailable; every request fails with an INTERNAL service error
     * instead of producing an empty file.
     */
    private enum UnavailableLegacyJfrDiagnosticTask implements LegacyJfrDiagnosticTask {
        INSTANCE;

        @Override
        public void record(OutputStream _output) {
            throw new ServiceException(
                    ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostic:JfrRecordingNotSupported"));
        }
    }

    @Safe
    @AutoDiagnostic(
            type = "java.flight.recorder.default.v1",
            contentType = "application/octet-stream",
            extension = "jfr",
            docs = "This diagnostic returns the most recently saved window of java flight recorder events "
                    + "(up to a maximum of 250MB). The resulting flight recording can be analyzed using "
                    + "[Zulu Mission Control](https://www.azul.com/products/zulu-mission-control/).")
    interface ContinuousJfrDiagnosticTask extends DiagnosticTask {}

    /**
     * get() throws a ServiceException when the recorder is not available, so a failed or pending
     * start ends the request before any bytes are written.
     */
    private static final class DefaultContinuousJfrDiagnosticTask implements ContinuousJfrDiagnosticTask {
        private final ManagedJfrRecorder managedJfrRecorder;

        DefaultContinuousJfrDiagnosticTask(ManagedJfrRecorder managedJfrRecorder) {
            this.managedJfrRecorder = managedJfrRecorder;
        }

        @Override
        public void record(OutputStream output) throws IOException {
            getAllRecorderData(managedJfrRecorder.get(), output);
        }
    }

    /**
     * Each request for the continuous diagnostic throws before writing anything, matching the
     * other unavailable tasks.
     */
    private enum UnavailableContinuousJfrDiagnosticTask implements ContinuousJfrDiagnosticTask {
        INSTANCE;

        @Override
        public void record(OutputStream _output) {
            throw new ServiceException(ErrorType.create(
                    ErrorType.Code.INTERNAL, "Diagnostic:ContinuousJfrRecordingNotSupported"));
        }
    }

    @Safe
    @AutoDiagnostic(
            type = "java.flight.recorder.previousrun.v1",
            contentType = "application/octet-stream",
            extension = "jfr",
            docs = "This diagnostic returns the JFR events that were recorded during a previous run of the service. The "
                    + "resulting flight recording can be analyzed using "
                    + "[Zulu Mission Control](https://www.azul.com/products/zulu-mission-control/).")
    interface PreviousRunJfrDiagnosticTask extends DiagnosticTask {}

    /**
     * Reads data kept from an earlier run via consumeDataFromPreviousRun instead of the current
     * window; when no such data exists, the request ends with a NOT_FOUND error.
     */
    private static final class DefaultPreviousRunJfrDiagnosticTask implements PreviousRunJfrDiagnosticTask {
        private final ManagedJfrRecorder managedJfrRecorder;

        DefaultPreviousRunJfrDiagnosticTask(ManagedJfrRecorder managedJfrRecorder) {
            this.managedJfrRecorder = managedJfrRecorder;
        }

        @Override
        public void record(OutputStream output) throws IOException {
            managedJfrRecorder
                    .get()
                    .consumeDataFromPreviousRun(new JfrRecordingConsumer() {
                        @Override
                        public void acceptRecording(JfrRecordingOutput recordingOutput) throws IOException {
                            recordingOutput.write(output);
                        }

                        @Override
                        public void noJfrDataAvailable() {
                            throw new ServiceException(
                                    ErrorType.create(
                                            ErrorType.Code.NOT_FOUND, "Diagnostic:PreviousRunJfrRecordingMissing"));
                        }
                    });
        }
    }

    private enum UnavailablePreviousRunJfrDiagnosticTask implements PreviousRunJfrDiagnosticTask {
        INSTANCE;

        @Override
        public void record(OutputStream _output) {
            throw new ServiceException(ErrorType.create(
                    ErrorType.Code.INTERNAL, "Diagnostic:ContinuousJfrRecordingNotSupported"));
        }
    }

    @Value.Immutable
    interface DiagnosticJfrConfig extends JfrConfiguration {
        @Override
        @Value.Default
        default long maxSize() {
            return JfrConfiguration.super.maxSize();
        }

        @Override
        @Value.Default
        default Duration maxAge() {
            return JfrConfiguration.super.maxAge();
        }
    }
}
