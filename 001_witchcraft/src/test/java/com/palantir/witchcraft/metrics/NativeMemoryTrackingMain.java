package com.palantir.witchcraft.metrics;

import com.palantir.witchcraft.logging.Logging;
import java.util.concurrent.Executors;

/** Child JVM of NativeMemoryTrackingGaugeRunnableTest: logs to var/log/ and schedules the gauges as the server does. */
public final class NativeMemoryTrackingMain {
    private NativeMemoryTrackingMain() {}

    public static void main(String[] args) throws InterruptedException {
        Logging.configureDefault(false);
        NativeMemoryTrackingGaugeRunnable.register(Executors.newSingleThreadScheduledExecutor());
        Thread.sleep(60_000);
    }
}
