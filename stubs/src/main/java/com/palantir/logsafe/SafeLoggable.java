// Stand-in for an outside library: an object whose message and args can be logged safely.
package com.palantir.logsafe;

import java.util.List;

public interface SafeLoggable {
    /** The message without its args. */
    String getLogMessage();

    List<Arg<?>> getArgs();
}
