/*
 * Adapts a Witchcraft.Builder.MetricNamesDiagnostic task to the Diagnostic interface. It reports
 * the fixed type "metric.names.v1" with an application/json content type, marks the output as
 * loggable, and returns the wrapped task from diagnosticTask.
 */
package com.palantir.witchcraft;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.debug.api.DiagnosticType;

final class AutoMetricNamesDiagnostic implements Diagnostic {

    private static final DiagnosticType TYPE = DiagnosticType.of("metric.names.v1");

    private final Witchcraft.Builder.MetricNamesDiagnostic task;

    private AutoMetricNamesDiagnostic(Witchcraft.Builder.MetricNamesDiagnostic task) {
        this.task = task;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and callers see
     * only the Diagnostic interface.
     */
    static Diagnostic of(Witchcraft.Builder.MetricNamesDiagnostic task) {
        return new AutoMetricNamesDiagnostic(task);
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
