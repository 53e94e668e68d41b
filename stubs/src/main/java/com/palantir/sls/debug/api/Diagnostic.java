// Stand-in for an outside library: a diagnostic the debug endpoint can run, with its type and format.
package com.palantir.sls.debug.api;

public interface Diagnostic {
    DiagnosticType diagnosticType();

    /** The media type of the task's output, e.g. "text/plain". */
    String contentType();

    boolean isSafeForLogging();

    DiagnosticTask diagnosticTask();
}
