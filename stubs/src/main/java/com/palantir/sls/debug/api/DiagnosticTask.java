// Stand-in for an outside library: the work that produces one diagnostic's output.
package com.palantir.sls.debug.api;

import java.io.IOException;
import java.io.OutputStream;

public interface DiagnosticTask {
    /** Writes the diagnostic to the output; may close it when done. */
    void record(OutputStream output) throws IOException;
}
