package com.palantir.witchcraft.logging.spi;

import com.palantir.witchcraft.config.LoggingConfiguration;

/**
 * A logging backend that can be initialized, configured and shut down.
 */
public interface LoggingFramework {
    /**
     * Initialize this framework using the given arguments.
     */
    void initialize(LoggingInitializationArgs args);

    /** Apply configuration to this framework. */
    void configure(LoggingConfiguration config);

    /**
     * Perform any cleanup for this framework.
     */
    void shutdown();
}
