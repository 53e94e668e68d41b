/*
 * Adapts a NetworkDiagnostics.NetworkStatusDiagnosticTask to the Diagnostic interface. It reports
 * the fixed type "witchcraft.networking.status.v1" with an application/json content type, marks
 * the output as loggable, and returns the wrapped task unchanged.
 */
package com.palantir.witchcraft;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

final class AutoNetworkStatusDiagnosticTask implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("witchcraft.networking.status.v1");

    private final NetworkDiagnostics.NetworkStatusDiagnosticTask task;

    private AutoNetworkStatusDiagnosticTask(NetworkDiagnostics.NetworkStatusDiagnosticTask task) {
        this.task = task;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and it exposes the
     * result only through the Diagnostic interface.
     */
    static Diagnostic of(NetworkDiagnostics.NetworkStatusDiagnosticTask task) {
        return new AutoNetworkStatusDiagnosticTask(task);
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
