// Stand-in for an outside library: registers gauges of the running JVM (memory, garbage collection, threads, classes, buffers).
package com.palantir.tritium.metrics.jvm;

import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;

/** Every gauge reads its platform bean when it is read, so the values are live. */
public final class JvmMetrics {
    private JvmMetrics() {}

    public static void register(TaggedMetricRegistry registry) {
        InternalJvmMetrics metrics = InternalJvmMetrics.of(registry);
        OperatingSystemMetrics.register(registry);
        SafepointMetrics.register(registry);
        registerAttributes(metrics);
        registerMemory(metrics);
        registerGarbageCollection(metrics);
        registerClassLoading(metrics);
        registerBuffers(metrics);
        registerThreads(metrics);
    }

    private static void registerAttributes(InternalJvmMetrics metrics) {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        metrics.gauge("jvm.attribute.uptime", runtime::getUptime);
        metrics.gauge("jvm.processors", Runtime.getRuntime()::availableProcessors);
    }

    private static void registerMemory(InternalJvmMetrics metrics) {
        MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        metrics.gauge("jvm.memory.heap.used", () -> memory.getHeapMemoryUsage().getUsed());
        metrics.gauge("jvm.memory.heap.committed", () -> memory.getHeapMemoryUsage().getCommitted());
        metrics.gauge("jvm.memory.heap.max", () -> memory.getHeapMemoryUsage().getMax());
        metrics.gauge("jvm.memory.non-heap.used", () -> memory.getNonHeapMemoryUsage().getUsed());
        metrics.gauge("jvm.memory.non-heap.committed", () -> memory.getNonHeapMemoryUsage().getCommitted());
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            metrics.gauge("jvm.memory.pools.used", "memoryPool", pool.getName(), () -> pool.getUsage().getUsed());
            metrics.gauge("jvm.memory.pools.max", "memoryPool", pool.getName(), () -> pool.getUsage().getMax());
        }
    }

    private static void registerGarbageCollection(InternalJvmMetrics metrics) {
        for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans()) {
            metrics.gauge("jvm.gc.count", "collector", collector.getName(), collector::getCollectionCount);
            metrics.gauge("jvm.gc.time", "collector", collector.getName(), collector::getCollectionTime);
        }
    }

    private static void registerClassLoading(InternalJvmMetrics metrics) {
        ClassLoadingMXBean classLoading = ManagementFactory.getClassLoadingMXBean();
        metrics.gauge("jvm.classloader.loaded", classLoading::getLoadedClassCount);
        metrics.gauge("jvm.classloader.unloaded", classLoading::getUnloadedClassCount);
    }

    private static void registerBuffers(InternalJvmMetrics metrics) {
        for (BufferPoolMXBean buffers : ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class)) {
            metrics.gauge("jvm.buffers.count", "bufferType", buffers.getName(), buffers::getCount);
            metrics.gauge("jvm.buffers.used", "bufferType", buffers.getName(), buffers::getMemoryUsed);
        }
    }

    private static void registerThreads(InternalJvmMetrics metrics) {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        metrics.gauge("jvm.threads.count", threads::getThreadCount);
        metrics.gauge("jvm.threads.daemon.count", threads::getDaemonThreadCount);
        metrics.gauge("jvm.threads.peak.count", threads::getPeakThreadCount);
        metrics.gauge("jvm.threads.started.count", threads::getTotalStartedThreadCount);
        metrics.gauge("jvm.threads.deadlock.count", () -> {
            long[] deadlocked = threads.findDeadlockedThreads();
            return deadlocked == null ? 0 : deadlocked.length;
        });
    }
}
