/*
 * Starts a HiccupMeter under a LifeCycleManager and uses the GC test's await until
 * jvm.threads.hiccup holds at least three samples. It then stops the lifecycle and checks that the
 * count no longer changes.
 */
package com.palantir.witchcraft.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Timer;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;
import org.junit.jupiter.api.Test;

class HiccupMeterTest {

    /** Job 60: once started the meter records into jvm.threads.hiccup; after stop it records no more. */
    @Test
    void recordsHiccupsUntilStopped() throws Exception {
        TaggedMetricRegistry registry = new DefaultTaggedMetricRegistry();
        LifeCycleManager lifeCycle = new LifeCycleManager();
        lifeCycle.manage(new HiccupMeter(registry));
        lifeCycle.start();
        Timer hiccups = JvmMetrics.of(registry).threadsHiccup();
        GarbageCollectionMetricsLoggerTest.await(() -> hiccups.getCount() >= 3);
        assertThat(hiccups.getSnapshot().getMin()).isGreaterThanOrEqualTo(0);

        lifeCycle.stop();
        // The half-second pause lets an iteration already running finish before the baseline is
        // read; the next 200 ms must then add nothing.
        Thread.sleep(500);
        long count = hiccups.getCount();
        Thread.sleep(200);
        assertThat(hiccups.getCount()).isEqualTo(count);
    }
}
