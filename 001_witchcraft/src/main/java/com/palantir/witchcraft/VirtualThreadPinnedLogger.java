/*
 * Handles each JFR RecordedEvent it is given by marking the pinned-virtual-thread meter from the
 * JVM metrics, and, only when debug logging is on, writing a debug line that carries the event
 * text if stack-trace logging was chosen at construction.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.metrics.JvmMetrics;

import java.util.function.Consumer;

import jdk.jfr.consumer.RecordedEvent;

final class VirtualThreadPinnedLogger implements Consumer<RecordedEvent> {
    private static final SafeLogger log = SafeLoggerFactory.get(VirtualThreadPinnedLogger.class);

    private final Meter virtualThreadPinnedMeter;
    /**
     * When true, the debug line carries the whole event rendered as a string as a safe argument,
     * not only the fixed message.
     */
    private final boolean logStackTrace;

    VirtualThreadPinnedLogger(TaggedMetricRegistry metrics, boolean logStackTrace) {
        this.virtualThreadPinnedMeter = JvmMetrics.of(metrics).threadsVirtualPinned();
        this.logStackTrace = logStackTrace;
    }

    @Override
    public void accept(RecordedEvent recordedEvent) {
        // Checking the level first means recordedEvent.toString() is never built when debug is
        // off.
        if (log.isDebugEnabled()) {
            if (!logStackTrace) {
                log.debug("virtual carrier thread pinned");
            } else {
                log.debug("virtual carrier thread pinned", SafeArg.of("event", recordedEvent.toString()));
            }
        }
        virtualThreadPinnedMeter.mark();
    }
}
