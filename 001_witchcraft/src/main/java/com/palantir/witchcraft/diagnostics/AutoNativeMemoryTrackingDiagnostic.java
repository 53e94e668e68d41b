/*
 * Adapts a Diagnostics.NativeMemoryTrackingDiagnostic to the Diagnostic interface by pairing it
 * with fixed metadata; the type, content type and logging flag never vary between instances.
 */
package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

/**
 * Exposes the task as a Diagnostic of fixed type "java.native.memory.summary.v1". Its output is reported as text/plain and marked
 * safe for logging.
 */
final class AutoNativeMemoryTrackingDiagnostic implements Diagnostic {

    /**
     * Created once per class load, so equality checks on the type see one shared value.
     */
    private static final DiagnosticType TYPE = DiagnosticType.of("java.native.memory.summary.v1");

    private final Diagnostics.NativeMemoryTrackingDiagnostic task;

    private AutoNativeMemoryTrackingDiagnostic(Diagnostics.NativeMemoryTrackingDiagnostic task) {
        this.task = task;
    }

    static Diagnostic of(Diagnostics.NativeMemoryTrackingDiagnostic task) {
        return new AutoNativeMemoryTrackingDiagnostic(task);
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

    /**
     * Hands back the task stored by of() unchanged; execution and any failure come from that task.
     */
    public DiagnosticTask diagnosticTask() {
        return task;
    }
}
