// Stand-in for an outside library: creates a SafeLogger for a class.
package com.palantir.logsafe.logger;

import org.slf4j.LoggerFactory;

public final class SafeLoggerFactory {
    private SafeLoggerFactory() {}

    public static SafeLogger get(Class<?> clazz) {
        return new SafeLogger(LoggerFactory.getLogger(clazz));
    }
}
