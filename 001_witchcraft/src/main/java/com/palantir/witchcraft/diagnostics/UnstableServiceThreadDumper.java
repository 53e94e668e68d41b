/*
 * Decides whether the service looks unstable and, if so, records a thread dump. create wires in
 * three pieces: the given worker utilization supplier, a load-average supplier built once from the
 * environment, and a dump action that calls Diagnostics.logThreadDump. Each check reads worker
 * utilization first. It consults the load average only when utilization is below its threshold and
 * a load supplier exists. run catches RuntimeException and Error and logs them, so a failed check
 * never escapes run.
 */
package com.palantir.witchcraft.diagnostics;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.logging.Entity;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Optional;
import java.util.function.DoubleSupplier;

public final class UnstableServiceThreadDumper implements Runnable {
    @VisibleForTesting
    static final double SATURATION_THRESHOLD = 0.85;

    /**
     * Compared inclusively with the load average divided by processor count: a load of 40.0 on 4
     * processors gives 10.0 and triggers a dump.
     */
    static final double SYSTEM_LOAD_TOO_HIGH_THRESHOLD = 10.0;

    private static final SafeLogger log = SafeLoggerFactory.get(UnstableServiceThreadDumper.class);

    /**
     * Empty when the CONTAINER variable was set at creation, which leaves worker utilization as
     * the only signal.
     */
    private final Optional<DoubleSupplier> normalizedLoadAverageSupplier;
    private final DoubleSupplier workerUtilizationSupplier;
    private final Runnable threadDump;

    @VisibleForTesting
    UnstableServiceThreadDumper(
            Optional<DoubleSupplier> normalizedLoadAverageSupplier,
            DoubleSupplier workerUtilizationSupplier,
            Runnable threadDump) {
        this.normalizedLoadAverageSupplier = normalizedLoadAverageSupplier;
        this.workerUtilizationSupplier = workerUtilizationSupplier;
        this.threadDump = threadDump;
    }

    public static UnstableServiceThreadDumper create(
            DoubleSupplier workerSaturationSupplier, Entity entity) {
        return new UnstableServiceThreadDumper(
                normalizedLoadAverageSupplier(),
                workerSaturationSupplier,
                () -> Diagnostics.logThreadDump(entity, UnstableServiceThreadDumper.class));
    }

    void checkThreadSaturation() {
        if (serviceEnvironmentAppearsUnhealthy()) {
            threadDump.run();
        }
    }

    private boolean serviceEnvironmentAppearsUnhealthy() {
        double workerSaturation = workerUtilizationSupplier.getAsDouble();
        // Inclusive check. When it fires, the load average is never read and only this warning is
        // logged.
        if (workerSaturation >= SATURATION_THRESHOLD) {
            log.warn(
                    "Worker saturation exceeds the unstable threshold. A thread dump will be recorded.",
                    SafeArg.of("workerSaturation", workerSaturation),
                    SafeArg.of("workerSaturationThreshold", SATURATION_THRESHOLD));
            return true;
        }

        if (normalizedLoadAverageSupplier.isPresent()) {
            double normalizedLoadAverage = normalizedLoadAverageSupplier.get().getAsDouble();
            if (normalizedLoadAverage >= SYSTEM_LOAD_TOO_HIGH_THRESHOLD) {
                log.warn(
                        "Normalized load average exceeds the unstable threshold. A thread dump will be recorded.",
                        SafeArg.of("normalizedLoadAverage", normalizedLoadAverage),
                        SafeArg.of("systemLoadTooHighThreshold", SYSTEM_LOAD_TOO_HIGH_THRESHOLD));
                return true;
            }
        }
        return false;
    }

    private static Optional<DoubleSupplier> normalizedLoadAverageSupplier() {
        // Read once per create call; any non-null value disables the load check for that instance.
        String container = System.getenv("CONTAINER");
        if (container != null) {
            log.info(
                    "Running in a container, the load average value cannot be trusted",
                    SafeArg.of("CONTAINER", container));
            return Optional.empty();
        }
        OperatingSystemMXBean osMxBean = ManagementFactory.getOperatingSystemMXBean();
        // Processor count is read on every call. A negative load average, which the JDK returns
        // when none is available, stays below the threshold.
        return Optional.of(() -> osMxBean.getSystemLoadAverage() / osMxBean.getAvailableProcessors());
    }

    @Override
    public void run() {
        try {
            checkThreadSaturation();
        } catch (RuntimeException | Error e) {
            log.error("checkThreadSaturation method failed to execute", e);
        }
    }
}
