// Stand-in for an outside library: decides which method invocations an instrumentation proxy reports.
package com.palantir.tritium.api.event;

import java.lang.reflect.Method;

@FunctionalInterface
public interface InstrumentationFilter {
    boolean shouldInstrument(Object instance, Method method, Object[] args);
}
