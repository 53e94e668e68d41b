package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

/**
 * Exposes the task as a Diagnostic of fixed type "diagnostic.types.v1". Its output is reported as application/json and marked
 * safe for logging.
 */
final class AutoDiagnosticTypesDiagnostic implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("diagnostic.types.v1");

    private final Diagnostics.DiagnosticTypesDiagnostic task;

    private AutoDiagnosticTypesDiagnostic(Diagnostics.DiagnosticTypesDiagnostic task) {
        this.task = task;
    }

    static Diagnostic of(Diagnostics.DiagnosticTypesDiagnostic task) {
        return new AutoDiagnosticTypesDiagnostic(task);
    }

    @Override
    public DiagnosticType diagnosticType() {
        return TYPE;
    }

    public String contentType() {
        return "application/json";
    }

    public boolean isSafeForLogging() {
        return true;
    }

    public DiagnosticTask diagnosticTask() {
        return task;
    }
}
