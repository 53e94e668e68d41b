// Stand-in for an outside library: recorded JFR data that can be copied to a stream.
package com.palantir.jfr.logger.api;

import java.io.IOException;
import java.io.OutputStream;

public interface JfrRecordingOutput {
    /** Writes the .jfr bytes to the stream; the stream is not closed. */
    void write(OutputStream output) throws IOException;
}
