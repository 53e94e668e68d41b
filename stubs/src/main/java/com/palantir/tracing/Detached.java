// Stand-in for an outside library: a trace kept off-thread that can be re-installed on any thread.
package com.palantir.tracing;

import com.google.errorprone.annotations.MustBeClosed;

public interface Detached {
    /** Installs this trace on the current thread until the returned span is closed. */
    @MustBeClosed
    CloseableSpan attach();
}
