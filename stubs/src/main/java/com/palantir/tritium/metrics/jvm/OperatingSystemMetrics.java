// Stand-in for an outside library: registers gauges of the operating system and of this process (load, CPU, file descriptors).
package com.palantir.tritium.metrics.jvm;

import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.sun.management.UnixOperatingSystemMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

public final class OperatingSystemMetrics {
    private OperatingSystemMetrics() {}

    public static void register(TaggedMetricRegistry registry) {
        InternalJvmMetrics metrics = InternalJvmMetrics.of(registry);
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        metrics.gauge("os.load.1", os::getSystemLoadAverage);
        metrics.gauge("os.load.norm.1", () -> os.getSystemLoadAverage() / os.getAvailableProcessors());
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            com.sun.management.OperatingSystemMXBean extended = (com.sun.management.OperatingSystemMXBean) os;
            metrics.gauge("process.cpu.utilization", extended::getProcessCpuLoad);
            metrics.gauge("os.cpu.utilization", extended::getCpuLoad);
        }
        if (os instanceof UnixOperatingSystemMXBean) {
            UnixOperatingSystemMXBean unix = (UnixOperatingSystemMXBean) os;
            metrics.gauge("filedescriptor.open", unix::getOpenFileDescriptorCount);
            metrics.gauge("filedescriptor.max", unix::getMaxFileDescriptorCount);
        }
    }
}
