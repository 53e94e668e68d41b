package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

/**
 * Exposes the task as a Diagnostic of fixed type "os.disk.space.v1". Its output is reported as text/plain and marked
 * safe for logging.
 */
final class AutoDiskDiagnostic implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("os.disk.space.v1");

    private final Diagnostics.DiskDiagnostic task;

    private AutoDiskDiagnostic(Diagnostics.DiskDiagnostic task) {
        this.task = task;
    }

    static Diagnostic of(Diagnostics.DiskDiagnostic task) {
        return new AutoDiskDiagnostic(task);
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
