/*
 * Runnable that logs a thread dump for its entity and passes its own class as origin.
 */
package com.palantir.witchcraft.diagnostics;

import com.palantir.sls.logging.Entity;

public final class DiagnosticsLoggerRunnable implements Runnable {

    private final Entity entity;

    public DiagnosticsLoggerRunnable(Entity entity) {
        this.entity = entity;
    }

    @Override
    public void run() {
        Diagnostics.logThreadDump(entity, DiagnosticsLoggerRunnable.class);
    }
}
