/*
 * Exposes a JfrDiagnostics.PreviousRunJfrDiagnosticTask as a Diagnostic: of() stores the task, and
 * callers read the fixed metadata before running the task returned by diagnosticTask.
 */
package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

/**
 * Exposes the task as a Diagnostic of fixed type "java.flight.recorder.previousrun.v1". Its output is reported as application/octet-stream and marked
 * safe for logging.
 */
final class AutoPreviousRunJfrDiagnosticTask implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("java.flight.recorder.previousrun.v1");

    private final JfrDiagnostics.PreviousRunJfrDiagnosticTask task;

    private AutoPreviousRunJfrDiagnosticTask(JfrDiagnostics.PreviousRunJfrDiagnosticTask task) {
        this.task = task;
    }

    /**
     * The constructor is private, so every instance comes from this factory, which accepts the
     * task without a null check.
     */
    static Diagnostic of(JfrDiagnostics.PreviousRunJfrDiagnosticTask task) {
        return new AutoPreviousRunJfrDiagnosticTask(task);
    }

    @Override
    public DiagnosticType diagnosticType() {
        return TYPE;
    }

    public String contentType() {
        return "application/octet-stream";
    }

    public boolean isSafeForLogging() {
        return true;
    }

    /**
     * Returns the same task instance that was wrapped, so no copy is made per call.
     */
    public DiagnosticTask diagnosticTask() {
        return task;
    }
}
