/*
 * Owns a single JfrRecorder across the service lifecycle: start() builds it from the JFR config,
 * get() hands it to diagnostic tasks or throws a ServiceException explaining why none is
 * available, and stop() closes it. The recorder reference encodes three states: null when not yet
 * started or when building failed, an empty Optional when JfrRecorder.build found no recorder, and
 * a present recorder otherwise.
 */
package com.palantir.witchcraft.diagnostics;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.jfr.logger.api.JfrRecorder;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/** Manages the lifecycle of {@link JfrRecorder}. */
final class ManagedJfrRecorder implements ManagedLifeCycle {
    private static final SafeLogger log = SafeLoggerFactory.get(ManagedJfrRecorder.class);
    private static final ErrorType JFR_NOT_STARTED =
            ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostic:JfrRecorderStarting");
    private static final ErrorType JFR_INITIALIZATION_FAILED =
            ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostic:JfrRecorderStartupFailed");

    private final JfrDiagnostics.DiagnosticJfrConfig config;
    private final TaggedMetricRegistry taggedMetricRegistry;

    /**
     * Written once by start() through compare-and-set and read by get() and stop() from other
     * threads; jfrErrorType is volatile so a failure recorded during start is visible to those
     * readers.
     */
    private final AtomicReference<Optional<JfrRecorder>> jfrRecorderRef = new AtomicReference<>();
    /** Keeps track of the most specific error type to return to the user. */
    private volatile ErrorType jfrErrorType = JFR_NOT_STARTED;

    ManagedJfrRecorder(JfrDiagnostics.DiagnosticJfrConfig config, TaggedMetricRegistry taggedMetricRegistry) {
        this.config = config;
        this.taggedMetricRegistry = taggedMetricRegistry;
    }

    @Override
    public void start() {
        try {
            // The compare-and-set only succeeds from null, so a second start() fails the check.
            // That failure lands in the catch below like a build failure and sets the error type,
            // while the recorder stored by the first call stays in place.
            Preconditions.checkState(jfrRecorderRef.compareAndSet(null, JfrRecorder.build(config)),
                    "Recorder unexpectedly already initialized.");
        } catch (Throwable t) {
            // Record the failure in a metric and keep the service running instead of failing startup.
            log.error("Failed to create a JfrRecorder. The JFR diagnostic will fail", t);
            DiagnosticsMetrics.of(taggedMetricRegistry).jfrRecorderInitializationFailed().mark();
            jfrErrorType = JFR_INITIALIZATION_FAILED;
            return;
        }
        Optional<JfrRecorder> maybeJfrRecorder = jfrRecorderRef.get();
        // A null here can only come from build returning null, since the compare-and-set above
        // then succeeds without changing the reference.
        if (maybeJfrRecorder == null || maybeJfrRecorder.isEmpty()) {
            log.warn("Failed to load a JfrRecorder. The JFR diagnostic will fail");
        }
    }

    public JfrRecorder get() {
        Optional<JfrRecorder> maybeJfrRecorder = jfrRecorderRef.get();
        if (maybeJfrRecorder == null) {
            // Either the recorder has not been started yet or its creation failed.
            throw new ServiceException(jfrErrorType);
        } else if (maybeJfrRecorder.isEmpty()) {
            // No recorder is available on this JVM.
            throw new ServiceException(
                    ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostic:JfrRecordingNotSupported"));
        }
        return maybeJfrRecorder.get();
    }

    @Override
    public void stop() {
        // Does nothing when start() never stored a recorder. Close errors are logged rather than
        // thrown so shutdown continues, and the reference is not cleared.
        Optional<JfrRecorder> maybeJfrRecorder = jfrRecorderRef.get();
        if (maybeJfrRecorder != null) {
            maybeJfrRecorder.ifPresent(jfrRecorder -> {
                try {
                    jfrRecorder.close();
                } catch (Exception e) {
                    log.warn("Failed to close jfrRecorder. Previous run JFR may not be persisted.", e);
                }
            });
        }
    }
}
