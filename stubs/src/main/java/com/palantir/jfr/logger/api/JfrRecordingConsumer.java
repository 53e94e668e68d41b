// Stand-in for an outside library: receives recorded JFR data, or the news that there is none.
package com.palantir.jfr.logger.api;

import java.io.IOException;

public interface JfrRecordingConsumer {
    void acceptRecording(JfrRecordingOutput output) throws IOException;

    void noJfrDataAvailable();
}
