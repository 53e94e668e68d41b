package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

/**
 * Exposes the task as a Diagnostic of fixed type "diagnostic.hyperion.ete.v1". Its output is reported as text/plain and marked
 * safe for logging.
 */
final class AutoDiagnosticHyperionEte implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("diagnostic.hyperion.ete.v1");

    private final Diagnostics.DiagnosticHyperionEte task;

    private AutoDiagnosticHyperionEte(Diagnostics.DiagnosticHyperionEte task) {
        this.task = task;
    }

    static Diagnostic of(Diagnostics.DiagnosticHyperionEte task) {
        return new AutoDiagnosticHyperionEte(task);
    }

    @Override
    public DiagnosticType diagnosticType() {
        return TYPE;
    }

    public String contentType() {
        return "text/plain";
    }

    public boolean isSafeForLogging() {
        return true;
    }

    public DiagnosticTask diagnosticTask() {
        return task;
    }
}
