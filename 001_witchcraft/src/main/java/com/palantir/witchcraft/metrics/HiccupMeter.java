/*
 * Measures how long a background thread is held up beyond its expected pause and records the
 * excess in a timer. The constructor gets the timer from the registry and builds one task with a
 * 10 ms resolution. start runs that task on a new daemon thread. stop clears the task's volatile
 * run flag, so the loop ends after its current pass. Each pass sleeps, allocates an object and
 * compares the elapsed time with the fastest pass seen so far.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.SlidingTimeWindowArrayReservoir;
import com.codahale.metrics.Timer;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.time.Duration;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

public final class HiccupMeter implements ManagedLifeCycle {

    private static final SafeLogger log = SafeLoggerFactory.get(HiccupMeter.class);

    /**
     * Daemon threads, so a running meter does not keep the JVM from exiting.
     */
    private static final ThreadFactory threadFactory = new ThreadFactoryBuilder()
            .setNameFormat("hiccup-meter-%d")
            .setDaemon(true)
            .build();

    private final HiccupMeterTask task;

    public HiccupMeter(TaggedMetricRegistry metricRegistry) {
        // The supplied timer's reservoir keeps only samples from the last 35 seconds.
        Timer threadHiccup = metricRegistry.timer(
                JvmMetrics.threadsHiccupMetricName(),
                () -> new Timer(new SlidingTimeWindowArrayReservoir(35, TimeUnit.SECONDS)));
        task = new HiccupMeterTask(threadHiccup, Duration.ofMillis(10));
    }

    @Override
    public void start() {
        threadFactory.newThread(task).start();
    }

    @Override
    public void stop() {
        task.doRun = false;
    }

    private static final class HiccupMeterTask implements Runnable {

        private final Timer results;
        private final long resolution;
        @Nullable
        private volatile AtomicLong arbitraryAllocatedObject = null;
        private volatile boolean doRun = true;

        private HiccupMeterTask(Timer results, Duration resolution) {
            this.results = results;
            this.resolution = resolution.toNanos();
        }

        @Override
        public void run() {
            try {
                // The baseline is the fastest pass so far. It starts at Long.MAX_VALUE, so the
                // first measurement replaces it and records a hiccup of 0.
                long shortestMeasurement = Long.MAX_VALUE;
                while (doRun) {
                    long before = System.nanoTime();
                    sleepToDescheduleThisThread();

                    // Stall on allocate and collect
                    allocateAnObject(before);

                    long after = System.nanoTime();
                    long measurement = after - before;
                    shortestMeasurement = Math.min(measurement, shortestMeasurement);

                    // The excess over the baseline is recorded: a 10.1 ms baseline and a 12.6 ms
                    // pass record 2.5 ms, while a new fastest pass records 0.
                    long hiccupNanos = measurement - shortestMeasurement;
                    results.update(hiccupNanos, TimeUnit.NANOSECONDS);
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop here rather than through the run
                // flag.
                log.info("Shutting down HiccupMeter thread due to interruption", e);
            }
        }

        private void sleepToDescheduleThisThread() throws InterruptedException {
            TimeUnit.NANOSECONDS.sleep(resolution);
        }

        private void allocateAnObject(long anything) {
            arbitraryAllocatedObject = new AtomicLong(anything);
        }
    }
}
