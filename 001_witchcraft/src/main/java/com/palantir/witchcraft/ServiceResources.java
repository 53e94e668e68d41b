/*
 * Logs a snapshot of the server's configured limits, CPU shares, common fork-join parallelism,
 * filtered JVM arguments, OS architecture and heap sizes, tagging each snapshot with a lifecycle
 * state. create() logs it once as "init", and start() and stop() log it again as "start" and
 * "stop". Runtime figures and pool parallelism come through small interfaces, so the test-visible
 * constructor can take fixed values instead of the live JVM.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.errorprone.annotations.CompileTimeConstant;
import com.palantir.jvm.diagnostics.CpuSharesAccessor;
import com.palantir.jvm.diagnostics.JvmDiagnostics;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.witchcraft.config.ServerConfiguration;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.lang.management.ManagementFactory;
import java.util.Comparator;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

final class ServiceResources implements ManagedLifeCycle {
    private static final SafeLogger log = SafeLoggerFactory.get(ServiceResources.class);

    /**
     * Supplies pool parallelism. create() binds it to the common pool's getParallelism, which is
     * read again at each snapshot.
     */
    interface PoolResources {
        int parallelism();
    }

    /**
     * Abstracts the heap and processor figures of java.lang.Runtime, and system() gives the live
     * implementation.
     */
    interface RuntimeResources {
        int availableProcessors();

        long freeMemory();

        long totalMemory();

        long maxMemory();
    }

    private final ServerConfiguration server;
    private final RuntimeResources runtime;
    private final PoolResources commonPool;
    private final Optional<CpuSharesAccessor> cpuSharesAccessor;

    static ServiceResources create(ServerConfiguration server) {
        // Logs immediately, so the init snapshot comes before any start or stop call on the
        // returned instance.
        ServiceResources resources = new ServiceResources(
                server, system(), ForkJoinPool.commonPool()::getParallelism, JvmDiagnostics.cpuShares());
        resources.log("init");
        return resources;
    }

    @VisibleForTesting
    ServiceResources(
            ServerConfiguration server,
            RuntimeResources runtime,
            PoolResources commonPool,
            Optional<CpuSharesAccessor> cpuSharesAccessor) {
        this.server = server;
        this.runtime = runtime;
        this.commonPool = commonPool;
        this.cpuSharesAccessor = cpuSharesAccessor;
    }

    void log(@CompileTimeConstant String state) {
        // Checked first, so the map, the JVM argument set and the heap readings are not gathered
        // when info logging is off.
        if (log.isInfoEnabled()) {
            // Each map entry becomes its own named log argument, in the insertion order of the
            // map.
            log.info(
                    "Service resources availability",
                    getResourceConfigMap(state).entrySet().stream()
                            .map(e -> SafeArg.of(e.getKey(), e.getValue()))
                            .collect(ImmutableList.toImmutableList()));
        }
    }

    @Override
    public void start() {
        log("start");
    }

    @Override
    public void stop() {
        log("stop");
    }

    @VisibleForTesting
    ImmutableMap<String, Object> getResourceConfigMap(@CompileTimeConstant String state) {
        // All keys are distinct literals, so buildOrThrow meets no duplicate. Heap values are in
        // MiB, and used heap is committed minus free; for example, 512 MiB committed with 200 MiB
        // free gives 312.
        return ImmutableMap.<String, Object>builder()
                .put("state", state)
                .put("configuredIoThreads", server.ioThreads())
                .put("configuredMaxConnections", server.maxConnections())
                .put("configuredMaxConnectionsPerSource", server.maxConnectionsPerSource())
                .put("configuredMaxThreads", server.maxThreads())
                .put("configuredMinThreads", server.minThreads())
                .put("configuredProcessors", server.processors())
                .put("cpuShares", getCpuShares())
                .put("forkJoinPoolParallelism", commonPool.parallelism())
                .put("jvmArgs", jvmArgs())
                .put("jvmVersion", Runtime.version())
                .put("osArch", System.getProperty("os.arch"))
                .put("runtimeAvailableProcessors", runtime.availableProcessors())
                .put("runtimeCommittedHeapMemoryMiB", bytesToMiB(runtime.totalMemory()))
                .put("runtimeFreeHeapMemoryMiB", bytesToMiB(runtime.freeMemory()))
                .put("runtimeMaxHeapMemoryMiB", bytesToMiB(runtime.maxMemory()))
                .put("runtimeUsedHeapMemoryMiB", bytesToMiB(runtime.totalMemory() - runtime.freeMemory()))
                .buildOrThrow();
    }

    /**
     * Returns either a string or a number. It gives "Unsupported" when no accessor exists,
     * "Unavailable" when the accessor has no reading, and otherwise the share count as a long.
     */
    private Object getCpuShares() {
        if (cpuSharesAccessor.isEmpty()) {
            return "Unsupported";
        }
        OptionalLong cpuShares = cpuSharesAccessor.get().getCpuShares();
        if (cpuShares.isEmpty()) {
            return "Unavailable";
        }
        return cpuShares.getAsLong();
    }

    @VisibleForTesting
    static Set<String> jvmArgs() {
        // Null arguments become empty strings and all are trimmed before filtering. The sorted set
        // drops duplicates, so a kept argument given twice appears once.
        return ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .map(Strings::nullToEmpty)
                .map(String::trim)
                .filter(JvmArgs::isSafeJvmArg)
                .collect(ImmutableSortedSet.toImmutableSortedSet(Comparator.naturalOrder()));
    }

    static double bytesToMiB(long bytes) {
        // Divides by 1,048,576 in floating point, so 536,870,912 bytes becomes 512.0 and partial
        // MiB keep their fraction.
        return bytes / (1024.0 * 1024.0);
    }

    static RuntimeResources system() {
        // Each method reads the current Runtime instead of caching, so successive snapshots
        // reflect heap changes.
        return new RuntimeResources() {
            @Override
            public int availableProcessors() {
                return Runtime.getRuntime().availableProcessors();
            }

            @Override
            public long freeMemory() {
                return Runtime.getRuntime().freeMemory();
            }

            @Override
            public long totalMemory() {
                return Runtime.getRuntime().totalMemory();
            }

            @Override
            public long maxMemory() {
                return Runtime.getRuntime().maxMemory();
            }
        };
    }
}
