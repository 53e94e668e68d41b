/*
 * Periodically takes jcmd native-memory text from a supplier, parses the total line and each
 * category line into byte counts, and hands reserved, committed and committed/reserved ratio
 * values to a metric consumer. register checks the Java feature version and a diagnostics flag
 * before scheduling an instance every 30 seconds. run wraps the parsing and keeps a
 * consecutive-failure count that persists between runs. That count is itself reported through the
 * same consumer, and once it reaches the threshold the error is rethrown, which stops the
 * scheduled task.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.RatioGauge;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.logging.metric.MetricLogger;
import com.palantir.sls.logging.metric.MetricLogs;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.witchcraft.diagnostics.Diagnostics;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses {@code jcmd VM.native_memory} output to log native memory metrics.
 *
 * Requires native memory tracking to be enabled in the JVM args.
 */
public final class NativeMemoryTrackingGaugeRunnable implements Runnable {

    private static final SafeLogger log = SafeLoggerFactory.get(NativeMemoryTrackingGaugeRunnable.class);

    /**
     * With a value of 2, the first failure only logs; a second consecutive failure logs and
     * rethrows.
     */
    private static final int NUM_CONSECUTIVE_FAILURES_THRESHOLD = 2;
    /**
     * Captures the summary line's reserved and committed figures, in KB, as groups 1 and 2.
     */
    private final Pattern totalPattern =
            Pattern.compile("Total: reserved=(\\d+)KB, committed=(\\d+)KB");
    /**
     * Matches category lines such as "- Thread (reserved=2048KB, committed=1024KB)". The greedy
     * group 1 keeps the space before the parenthesis, so the category is trimmed later.
     */
    private final Pattern pattern =
            Pattern.compile("-\\s+(.*)\\(reserved=(\\d+)KB, committed=(\\d+)KB\\)");

    private final Supplier<Optional<String>> jcmdOutput;
    private final BiConsumer<MetricName, Number> metricLogger;

    /**
     * scheduleWithFixedDelay never overlaps runs of one task, so this plain int is touched by one
     * run at a time.
     */
    private int numConsecutiveFailures;

    /**
     * Package-private so the output source and metric sink can be injected; register wires in the
     * real jcmd supplier and emitMetricLog.
     */
    @VisibleForTesting
    NativeMemoryTrackingGaugeRunnable(
            Supplier<Optional<String>> jcmdOutput, BiConsumer<MetricName, Number> metricLogger) {
        this.jcmdOutput = jcmdOutput;
        this.metricLogger = metricLogger;
    }

    @Override
    public void run() {
        try {
            runUnsafe();
            // Resetting to 0 after a failed run still emits one final 0, so the failure gauge
            // drops back to zero.
            setNumConsecutiveFailures(0);
        } catch (RuntimeException | Error e) {
            // The count is incremented before logging, so the logged value includes this failure.
            setNumConsecutiveFailures(numConsecutiveFailures + 1);

            SafeArg<Integer> numConsecutiveFailuresArg =
                    SafeArg.of("numConsecutiveFailures", numConsecutiveFailures);

            if (numConsecutiveFailures >= NUM_CONSECUTIVE_FAILURES_THRESHOLD) {
                log.error(
                        "Failed to emit native memory tracking metrics too many times. "
                                + "This feature will be disabled to prevent filling up logs.",
                        numConsecutiveFailuresArg,
                        SafeArg.of("numConsecutiveFailuresThreshold", NUM_CONSECUTIVE_FAILURES_THRESHOLD),
                        e);
                // Throwing out of run makes the scheduled executor suppress every later execution
                // of this task.
                throw e;
            }

            log.error("Failed to emit native memory tracking metrics", numConsecutiveFailuresArg, e);
        }
    }

    public static void register(ScheduledExecutorService scheduledExecutorService) {
        // Each check returns without scheduling, so only feature versions 15 through 19 with
        // tracking enabled reach the scheduler.
        if (Runtime.version().feature() < 15) {
            log.debug("Native memory tracking metrics are not supported by Witchcraft in Java releases prior"
                    + " to 15 due to attachment issues which can interact poorly with temporary directory cleanup."
                    + " See PDS-209940 for more information.");
            return;
        }
        if (Runtime.version().feature() >= 20) {
            log.debug("Native memory tracking metrics are being reported through JFR via"
                    + " NativeMemoryTrackingHandlers");
            return;
        }

        if (!Diagnostics.nativeMemoryTrackingEnabled()) {
            log.debug("Native memory tracking is not enabled in the JVM args, native memory metrics will not be"
                    + " reported");
            return;
        }

        // An initial delay of 0 runs the task at once, then again 30 seconds after each run
        // finishes.
        scheduledExecutorService.scheduleWithFixedDelay(
                new NativeMemoryTrackingGaugeRunnable(
                        Diagnostics::jcmdNativeMemoryTracking, NativeMemoryTrackingGaugeRunnable::emitMetricLog),
                0,
                30,
                TimeUnit.SECONDS);
    }

    private void setNumConsecutiveFailures(int newNumConsecutiveFailures) {
        // Emits when either the old or the new count is non-zero, so 0→1, 1→2 and 1→0 are
        // reported, while repeated successes at 0 emit nothing.
        boolean shouldEmit = numConsecutiveFailures > 0 || newNumConsecutiveFailures > 0;
        numConsecutiveFailures = newNumConsecutiveFailures;

        if (shouldEmit) {
            metricLogger.accept(
                    NativeMemoryTrackingMetrics.numConsecutiveFailuresMetricName(), numConsecutiveFailures);
        }
    }

    private static void emitMetricLog(MetricName metricName, Number value) {
        // Wraps the fixed value in a constant gauge keyed by the metric's safe name and logged
        // with its safe tags.
        MetricLogger.metric(MetricLogs.v1gauge(
                SafeArg.of(metricName.safeName(), constGauge(value)), metricName.safeTags()));
    }

    private void runUnsafe() {
        // Only the supplier call is timed; the duration appears in the empty-output error and the
        // debug log.
        long start = System.nanoTime();
        Optional<String> maybeOutput = jcmdOutput.get();
        Duration duration =
                Duration.ofNanos(System.nanoTime() - start);

        // An empty result counts as a failure in run, just like a parse error.
        if (maybeOutput.isEmpty()) {
            throw new SafeRuntimeException(
                    "Unable to record native memory gauges because jcmd output was empty - is the jcmd "
                            + "executable available?",
                    SafeArg.of("durationMillis", duration.toMillis()));
        }
        String string = maybeOutput.get();

        if (log.isDebugEnabled()) {
            log.debug(
                    "Invoked jcmd VM.native_memory",
                    SafeArg.of("durationMillis", duration.toMillis()),
                    SafeArg.of("jcmdOutput", string));
        }

        Matcher totalMatcher = totalPattern.matcher(string);
        // Only the first Total match is used. Without one, the run fails before any metric is
        // emitted.
        if (!totalMatcher.find()) {
            throw new SafeRuntimeException(
                    "Failed to parse output from jcmd VM.native_memory", SafeArg.of("jcmdOutput", string));
        }

        long totalReserved = parseToBytes(totalMatcher.group(1));
        long totalCommitted = parseToBytes(totalMatcher.group(2));

        metricLogger.accept(NativeMemoryTrackingMetrics.totalReservedMetricName(), totalReserved);
        metricLogger.accept(NativeMemoryTrackingMetrics.totalCommittedMetricName(), totalCommitted);
        // For example, 1024 KB committed of 4096 KB reserved gives 0.25. A reserved value of 0
        // makes Ratio.getValue return NaN.
        metricLogger.accept(
                NativeMemoryTrackingMetrics.totalUtilizationMetricName(),
                RatioGauge.Ratio.of(totalCommitted, totalReserved).getValue());

        Matcher matcher = pattern.matcher(string);
        // Each category line emits three values, and a category listed twice is emitted twice.
        while (matcher.find()) {
            String category = matcher.group(1).trim();
            long reserved = parseToBytes(matcher.group(2));
            long committed = parseToBytes(matcher.group(3));

            metricLogger.accept(reserved(category), reserved);
            metricLogger.accept(committed(category), committed);
            metricLogger.accept(
                    utilization(category), RatioGauge.Ratio.of(committed, reserved).getValue());
        }
    }

    private static Gauge<Number> constGauge(Number number) {
        return new Gauge<>() {
            @Override
            public Number getValue() {
                return number;
            }

            @Override
            public String toString() {
                return "constGauge(" + number + ")";
            }
        };
    }

    private static long parseToBytes(String kibibytes) {
        // Parses as an unsigned int and multiplies in long, so "2048" becomes 2,097,152 bytes.
        // Values above 4,294,967,295 throw NumberFormatException, which run counts as a failure.
        return 1024L * Integer.parseUnsignedInt(kibibytes);
    }

    /**
     * A fresh registry is built only to reach the builder chain; just the resulting name from
     * buildMetricName is used.
     */
    private static MetricName reserved(String category) {
        return NativeMemoryTrackingMetrics.of(new DefaultTaggedMetricRegistry())
                .reserved()
                .category(category)
                .buildMetricName();
    }

    private static MetricName committed(String category) {
        return NativeMemoryTrackingMetrics.of(new DefaultTaggedMetricRegistry())
                .committed()
                .category(category)
                .buildMetricName();
    }

    private static MetricName utilization(String category) {
        return NativeMemoryTrackingMetrics.of(new DefaultTaggedMetricRegistry())
                .utilization()
                .category(category)
                .buildMetricName();
    }
}
