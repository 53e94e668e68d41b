/*
 * Runnable that defers a memory histogram to Diagnostics.logMemoryHistogram, keeping the entity
 * and log-target supplier so each run reads the current target.
 */
package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.logging.Entity;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;

import java.util.function.Supplier;

public final class DiagnosticsLoggerMemoryHistogramRunnable implements Runnable {

    private final Entity entity;
    private final Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier;

    public DiagnosticsLoggerMemoryHistogramRunnable(
            Entity entity, Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier) {
        this.entity = entity;
        this.logTargetSupplier = logTargetSupplier;
    }

    @Override
    public void run() {
        Diagnostics.logMemoryHistogram(entity, logTargetSupplier);
    }
}
