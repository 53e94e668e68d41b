package com.palantir.witchcraft.lifecycle;

import com.palantir.sls.logging.metric.ScheduledTaggedMetricLogReporter;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * A simple adaptor to allow reporters to be managed by the lifecycle manager.
 * The reporter is started on {@link #start()} and closed on {@link #stop()}.
 */
public final class ManagedScheduledTaggedMetricReporter implements ManagedLifeCycle {
    private final ScheduledTaggedMetricLogReporter reporter;
    private final Optional<Duration> period;

    /**
     * Manages a reporter that is started with the given period.
     */
    @Deprecated
    public ManagedScheduledTaggedMetricReporter(ScheduledTaggedMetricLogReporter reporter, long period, TimeUnit timeUnit) {
        this.reporter = reporter;
        // The period is normalised to nanoseconds; for example, 2 SECONDS becomes 2_000_000_000
        // ns. TimeUnit.toNanos saturates at Long.MAX_VALUE on overflow.
        this.period = Optional.of(Duration.ofNanos(timeUnit.toNanos(period)));
    }

    /**
     * Manages a reporter that is started with its own default period.
     */
    public ManagedScheduledTaggedMetricReporter(ScheduledTaggedMetricLogReporter reporter) {
        this.reporter = reporter;
        this.period = Optional.empty();
    }

    @Override
    public void start() {
        // With no explicit period, the reporter's own start() picks its default.
        if (period.isPresent()) {
            reporter.start(period.get().toNanos(), TimeUnit.NANOSECONDS);
        } else {
            reporter.start();
        }
    }

    @Override
    public void stop() {
        // Closing stops the reporter's scheduled reporting. LifeCycleManager logs any exception
        // from it.
        reporter.close();
    }
}
