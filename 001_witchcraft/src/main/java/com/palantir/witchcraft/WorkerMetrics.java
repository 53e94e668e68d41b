/*
 * Registers Undertow server metrics on a tagged registry: worker pool size, activity and
 * utilization, io-thread latency and CPU time, and per-listener request and connection gauges.
 * register is the only entry point. It wires the XNIO worker and the counting executor into gauges
 * and schedules a latency probe for each io thread on the given scheduler. For each listener it
 * then builds one memoized snapshot supplier, which the max-request and max-connection gauges
 * share. Taking that snapshot resets the connector statistics, so those max values cover the time
 * since the previous snapshot.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Counter;
import com.codahale.metrics.RatioGauge;
import com.codahale.metrics.SlidingTimeWindowArrayReservoir;
import com.codahale.metrics.Timer;
import com.google.common.base.Suppliers;
import com.google.errorprone.annotations.DoNotCall;
import com.palantir.jvm.diagnostics.JvmDiagnostics;
import com.palantir.jvm.diagnostics.ThreadCpuTimeAccessor;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.ServerConfiguration;
import com.palantir.witchcraft.metrics.undertow.UndertowServerMetrics;

import io.undertow.server.ConnectorStatistics;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.xnio.XnioIoThread;
import org.xnio.XnioWorker;
import org.xnio.management.XnioWorkerMXBean;

final class WorkerMetrics {
    private static final SafeLogger log = SafeLoggerFactory.get(WorkerMetrics.class);

    private WorkerMetrics() {}

    static void register(
            TaggedMetricRegistry registry,
            SimpleUndertow undertow,
            ServerConfiguration serverConfiguration,
            ActiveCountingExecutorService workerExecutor,
            ScheduledExecutorService workerInstrumentationScheduler) {
        registerWorkerMetrics(
                registry, serverConfiguration, undertow.getWorker(), workerExecutor, workerInstrumentationScheduler);

        // Each listener gets its own snapshot supplier, so resetting one listener's statistics
        // does not affect another.
        undertow.getConnectorStatistics().forEach((listenerName, stats) -> {
            // ConnectorStatistics reports different stats, e.g. active & max active, as soon as a stat, e.g. active, is
            // reported. If we report stats as separate metrics in Witchcraft, their reporting may race. If we take a
            // snapshot and report from the snapshot, we can ensure that our data comes from the same point in time.
            Supplier<ConnectorStatsSnapshot> connectorStatsSnapshotSupplier = Suppliers.memoizeWithExpiration(
                    () -> {
                        ConnectorStatsSnapshot snapshot = new ConnectorStatsSnapshot(stats);
                        stats.reset();
                        return snapshot;
                    },
                    25,
                    TimeUnit.SECONDS);

            String name = listenerName.value();
            registerServerMetrics(registry, name, stats, connectorStatsSnapshotSupplier);
            registerConnectionMetrics(registry, serverConfiguration, name, stats, connectorStatsSnapshotSupplier);
        });
    }

    private static void registerWorkerMetrics(
            TaggedMetricRegistry registry,
            ServerConfiguration serverConfiguration,
            XnioWorker worker,
            ActiveCountingExecutorService workerExecutor,
            ScheduledExecutorService workerInstrumentationScheduler) {
        UndertowWorkerMetrics workerMetrics = UndertowWorkerMetrics.of(registry);
        XnioWorkerMXBean metrics = worker.getMXBean();

        // Reports the configured limit, not a value read from the executor.
        workerMetrics.max(serverConfiguration::maxThreads);
        workerMetrics.ioThread(metrics::getIoThreadCount);
        workerMetrics.active(workerExecutor::getActiveTaskCount);
        workerMetrics.utilizationMax(new RatioGauge() {
            @Override
            protected RatioGauge.Ratio getRatio() {
                // Example: maxThreads 64 and 80 active tasks gives 64 busy, a ratio of 1.0. The
                // clamp keeps the ratio at or below 1.
                int busyThreads = Math.min(serverConfiguration.maxThreads(), workerExecutor.getActiveTaskCount());
                return RatioGauge.Ratio.of(busyThreads, serverConfiguration.maxThreads());
            }
        });

        registerIoThreadLatencyMetrics(registry, workerInstrumentationScheduler, worker);
    }

    private static void registerServerMetrics(
            TaggedMetricRegistry registry,
            String listener,
            ConnectorStatistics statistics,
            Supplier<ConnectorStatsSnapshot> connectorStatsSnapshotSupplier) {
        // Active requests are exposed as a counter that reads the live value from the connector statistics.
        registry.counter(
                UndertowServerMetrics.requestActiveMetricName(listener),
                () -> new GaugeCounter(statistics::getActiveRequests));

        UndertowServerMetrics.of(registry)
                .requestActiveMax()
                .listener(listener)
                .build(() ->
                        connectorStatsSnapshotSupplier.get().maxActiveRequests());
    }

    private static void registerConnectionMetrics(
            TaggedMetricRegistry registry,
            ServerConfiguration serverConfiguration,
            String listener,
            ConnectorStatistics statistics,
            Supplier<ConnectorStatsSnapshot> connectorStatsSnapshotSupplier) {
        UndertowConnectionMetrics connectionMetrics = UndertowConnectionMetrics.of(registry);

        connectionMetrics
                .utilization()
                .listener(listener)
                .build(new RatioGauge() {
                    @Override
                    protected Ratio getRatio() {
                        // A live ratio, while utilizationMax below uses the windowed peak from the
                        // shared snapshot against the same configured limit.
                        return Ratio.of(statistics.getActiveConnections(), serverConfiguration.maxConnections());
                    }
                });
        connectionMetrics
                .utilizationMax()
                .listener(listener)
                .build(new RatioGauge() {
                    @Override
                    protected Ratio getRatio() {
                        return Ratio.of(
                                connectorStatsSnapshotSupplier.get().maxActiveConnections(),
                                serverConfiguration.maxConnections());
                    }
                });

        registry.counter(
                UndertowConnectionMetrics.activeMetricName(listener),
                () -> new GaugeCounter(statistics::getActiveConnections));
    }

    private static void registerIoThreadLatencyMetrics(
            TaggedMetricRegistry registry,
            ScheduledExecutorService workerInstrumentationScheduler,
            XnioWorker worker) {
        // Sliding time window so latency spikes age out after 35 seconds
        Timer ioThreadLatency = registry.timer(
                UndertowWorkerMetrics.ioThreadLatencyMetricName(),
                () -> new Timer(new SlidingTimeWindowArrayReservoir(35, TimeUnit.SECONDS)));

        // CPU-time gauges are registered only when the JVM exposes per-thread CPU time. Latency
        // probes are scheduled in every case.
        Optional<ThreadCpuTimeAccessor> threadCpuTimeAccessor = JvmDiagnostics.threadCpuTime();

        UndertowWorkerMetrics workerMetrics = UndertowWorkerMetrics.of(registry);
        for (XnioIoThread ioThread : getAllIoThreads(worker)) {
            scheduleLatencyMeasurement(ioThread, ioThreadLatency, workerInstrumentationScheduler);

            threadCpuTimeAccessor.ifPresent(
                    cpuTimeAccessor -> registerIoThreadCpuTimeGauge(workerMetrics, cpuTimeAccessor, ioThread));
        }
    }

    private static void scheduleLatencyMeasurement(
            XnioIoThread ioThread,
            Timer ioThreadLatency,
            ScheduledExecutorService workerInstrumentationScheduler) {
        // Runs at once, then one second after each run ends. Each run only submits a task to the
        // io thread, so it never waits on that thread.
        workerInstrumentationScheduler.scheduleWithFixedDelay(
                () -> {
                    try {
                        measureLatency(ioThread, ioThreadLatency);
                    } catch (Throwable t) { // includes executor rejected exception
                        // Once the worker is shutting down, failures such as a rejected execute
                        // are expected and logged at debug only.
                        if (ioThread.getWorker().isShutdown()) {
                            log.debug("Failed to measure io-thread latency because worker is stopping", t);
                        } else {
                            log.warn("Failed to measure io-thread latency", t);
                        }
                    }
                },
                0,
                1,
                TimeUnit.SECONDS);
    }

    private static void measureLatency(XnioIoThread ioThread, Timer ioThreadLatency) {
        // Measures queueing delay: the time from submission on the scheduler thread until the io
        // thread runs the task. Example: submitted at t=0 and run at 3 ms records 3 ms.
        long start = System.nanoTime();
        ioThread.execute(() -> {
            long durationNanos = System.nanoTime() - start;
            ioThreadLatency.update(durationNanos, TimeUnit.NANOSECONDS);
        });
    }

    private static void registerIoThreadCpuTimeGauge(
            UndertowWorkerMetrics metrics, ThreadCpuTimeAccessor threadCpuTimeAccessor, XnioIoThread ioThread) {
        long threadId = ioThread.getId();
        // Tagged by the io thread's number. A -1 from the accessor passes through unchanged. Other
        // values are truncated from nanoseconds to microseconds, e.g. 2,500,999 ns becomes 2,500
        // µs.
        metrics.ioThreadCpuTime().index(Integer.toString(ioThread.getNumber())).build(() -> {
            long cpuTimeNanos = threadCpuTimeAccessor.getCpuTimeNanoseconds(threadId);
            return cpuTimeNanos == -1 ? -1 : TimeUnit.MICROSECONDS.convert(cpuTimeNanos, TimeUnit.NANOSECONDS);
        });
    }

    private static Set<XnioIoThread> getAllIoThreads(XnioWorker worker) {
        Set<XnioIoThread> ioThreads = new LinkedHashSet<>();
        int expectedThreads = worker.getIoThreadCount();
        for (int i = 0; i < expectedThreads; i++) {
            // Fails if the worker returns the same thread for two indices, so the set always holds
            // exactly getIoThreadCount distinct threads in index order.
            Preconditions.checkState(ioThreads.add(worker.getIoThread(i)));
        }
        return ioThreads;
    }

    /**
     * A Counter whose count is read from a live supplier. Every inc and dec throws, so the value
     * can come only from the source, while it still fits the registry's counter API.
     */
    private static final class GaugeCounter extends Counter {
        private final LongSupplier gauge;

        GaugeCounter(LongSupplier gauge) {
            this.gauge = gauge;
        }

        @Override
        @DoNotCall
        public void inc() {
            throw new SafeRuntimeException("inc is not supported by GaugeCounter");
        }

        @Override
        @DoNotCall
        public void inc(long _value) {
            throw new SafeRuntimeException("inc is not supported by GaugeCounter");
        }

        @Override
        @DoNotCall
        public void dec() {
            throw new SafeRuntimeException("dec is not supported by GaugeCounter");
        }

        @Override
        @DoNotCall
        public void dec(long _value) {
            throw new SafeRuntimeException("dec is not supported by GaugeCounter");
        }

        @Override
        public long getCount() {
            return gauge.getAsLong();
        }
    }

    /**
     * Holds both maxima read together before the reset, so the two max gauges report the same
     * window.
     */
    private static final class ConnectorStatsSnapshot {
        private final long maxActiveRequests;
        private final long maxActiveConnections;

        ConnectorStatsSnapshot(ConnectorStatistics stats) {
            this.maxActiveRequests = stats.getMaxActiveRequests();
            this.maxActiveConnections = stats.getMaxActiveConnections();
        }

        long maxActiveRequests() {
            return maxActiveRequests;
        }

        long maxActiveConnections() {
            return maxActiveConnections;
        }

        @Override
        public String toString() {
            return "ConnectorStatisticsSnapshot{" + "maxActiveRequests="
                    + maxActiveRequests + ", maxActiveConnections="
                    + maxActiveConnections + '}';
        }
    }
}
