package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

/**
 * Exposes the task as a Diagnostic of fixed type "java.thread.dump.v1". Its output is reported as text/plain and marked
 * safe for logging.
 */
final class AutoThreadDumpDiagnostic implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("java.thread.dump.v1");

    private final Diagnostics.ThreadDumpDiagnostic task;

    private AutoThreadDumpDiagnostic(Diagnostics.ThreadDumpDiagnostic task) {
        this.task = task;
    }

    static Diagnostic of(Diagnostics.ThreadDumpDiagnostic task) {
        return new AutoThreadDumpDiagnostic(task);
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
