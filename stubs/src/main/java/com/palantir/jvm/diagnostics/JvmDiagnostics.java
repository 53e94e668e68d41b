// Stand-in for an outside library: optional access to JVM and container figures that not every platform offers.
package com.palantir.jvm.diagnostics;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.OptionalLong;

public final class JvmDiagnostics {
    private static final Path CGROUP_V1_CPU_SHARES = Path.of("/sys/fs/cgroup/cpu/cpu.shares");
    private static final Path CGROUP_V2_CPU_WEIGHT = Path.of("/sys/fs/cgroup/cpu.weight");

    /** Present on Linux with cgroup v1 cpu.shares or cgroup v2 cpu.weight; read on every call. */
    public static Optional<CpuSharesAccessor> cpuShares() {
        if (Files.isReadable(CGROUP_V1_CPU_SHARES)) {
            return Optional.of(() -> readLong(CGROUP_V1_CPU_SHARES));
        }
        if (Files.isReadable(CGROUP_V2_CPU_WEIGHT)) {
            // cgroup v2 weight (1..10000) maps back to v1 shares (2..262144) as the kernel maps them forward.
            return Optional.of(() -> {
                OptionalLong weight = readLong(CGROUP_V2_CPU_WEIGHT);
                return weight.isPresent()
                        ? OptionalLong.of(2 + ((weight.getAsLong() - 1) * 262142) / 9999)
                        : OptionalLong.empty();
            });
        }
        return Optional.empty();
    }

    /** Present when the JVM can measure per-thread allocation (com.sun.management.ThreadMXBean). */
    public static Optional<ThreadAllocatedBytesAccessor> threadAllocatedBytes() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        if (!(threads instanceof com.sun.management.ThreadMXBean)) {
            return Optional.empty();
        }
        com.sun.management.ThreadMXBean sunThreads = (com.sun.management.ThreadMXBean) threads;
        if (!sunThreads.isThreadAllocatedMemorySupported()) {
            return Optional.empty();
        }
        if (!sunThreads.isThreadAllocatedMemoryEnabled()) {
            sunThreads.setThreadAllocatedMemoryEnabled(true);
        }
        return Optional.of(sunThreads::getThreadAllocatedBytes);
    }

    /** Present when the JVM can measure per-thread CPU time. */
    public static Optional<ThreadCpuTimeAccessor> threadCpuTime() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        if (!threads.isThreadCpuTimeSupported()) {
            return Optional.empty();
        }
        if (!threads.isThreadCpuTimeEnabled()) {
            threads.setThreadCpuTimeEnabled(true);
        }
        return Optional.of(threads::getThreadCpuTime);
    }

    // The three below back accessor types that have no members here, so there is nothing a present
    // value could offer; they exist as targets of the native-image substitution.

    public static Optional<ThreadUserTimeAccessor> threadUserTime() {
        return Optional.empty();
    }

    public static Optional<DnsCacheTtlAccessor> dnsCacheTtl() {
        return Optional.empty();
    }

    /** The JDK has no public API for safepoint time. */
    @SuppressWarnings("UnusedMethod")
    private static Optional<SafepointTimeAccessor> totalSafepointTime() {
        return Optional.empty();
    }

    private static OptionalLong readLong(Path file) {
        try {
            return OptionalLong.of(Long.parseLong(Files.readString(file, StandardCharsets.US_ASCII).trim()));
        } catch (IOException | NumberFormatException e) {
            return OptionalLong.empty();
        }
    }

    private JvmDiagnostics() {}
}
