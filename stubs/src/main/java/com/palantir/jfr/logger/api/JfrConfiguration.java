// Stand-in for an outside library: settings of a continuous JDK Flight Recorder recording.
package com.palantir.jfr.logger.api;

import java.time.Duration;
import java.util.Map;

public interface JfrConfiguration {
    /** When false, no recording is started. */
    boolean enabled();

    /** Name of the recording, also used for its files. */
    String name();

    /** Name of a JDK recording configuration, e.g. "default" or "profile". */
    String baseConfiguration();

    /** Event name to event settings (e.g. "enabled", "period"), applied over the base configuration. */
    Map<String, Map<String, String>> additionalEvents();

    /** Maximum bytes kept on disk (250 MiB unless overridden). */
    default long maxSize() {
        return 250L * 1024 * 1024;
    }

    /** Maximum age of the oldest kept data. */
    default Duration maxAge() {
        return Duration.ofHours(2);
    }
}
