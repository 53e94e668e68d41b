// Stand-in for an outside library: one method invocation seen by an instrumentation proxy.
package com.palantir.tritium.event;

import java.lang.reflect.Method;

public interface InvocationContext {
    long getStartTimeNanos();

    Method getMethod();
}
