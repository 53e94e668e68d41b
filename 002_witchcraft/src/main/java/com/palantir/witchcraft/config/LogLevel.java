/*
 * Lists the log levels that LoggingConfiguration assigns to the root logger and to named loggers.
 */
package com.palantir.witchcraft.config;

@SuppressWarnings("checkstyle:FinalClass")
public enum LogLevel {
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE,
    OFF
}
