/*
 * Adapts a JvmCrashLogs.JavaCrashLogDiagnostic task to the Diagnostic interface. It reports the
 * fixed type "java.crash.log.v1" with a text/plain content type, marks the output as loggable, and
 * hands back the wrapped task unchanged.
 */
package com.palantir.witchcraft;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

final class AutoJavaCrashLogDiagnostic implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("java.crash.log.v1");

    private final JvmCrashLogs.JavaCrashLogDiagnostic task;

    private AutoJavaCrashLogDiagnostic(JvmCrashLogs.JavaCrashLogDiagnostic task) {
        this.task = task;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and it exposes the
     * result only as a Diagnostic.
     */
    static Diagnostic of(JvmCrashLogs.JavaCrashLogDiagnostic task) {
        return new AutoJavaCrashLogDiagnostic(task);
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
