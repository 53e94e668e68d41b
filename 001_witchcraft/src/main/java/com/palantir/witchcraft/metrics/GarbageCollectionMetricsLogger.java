/*
 * Subscribes to garbage-collection notifications from each GC MXBean that emits them and turns
 * every event into telemetry. Each event may write an event log when diagnostics enable it. It
 * also writes jvm.heap gauges per memory pool for before and after the collection, plus a jvm.gc
 * duration gauge. It marks per-collector, per-pool meters with bytes collected or added. Meter
 * pairs are built lazily and cached in two nested concurrent maps, keyed by collector name and
 * then by pool name. Each listener is removed when the lifecycle manager stops.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Meter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.CharMatcher;
import com.google.common.collect.Maps;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.logging.event.EventLogger;
import com.palantir.sls.logging.event.EventLogs;
import com.palantir.sls.logging.metric.MetricLogger;
import com.palantir.witchcraft.api.logging.MetricLogV1;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;
import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.GcInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

public final class GarbageCollectionMetricsLogger {

    private static final SafeLogger log = SafeLoggerFactory.get(GarbageCollectionMetricsLogger.class);

    private GarbageCollectionMetricsLogger() {}

    /**
     * Registers GC logging on all known GarbageCollectorMXBeans, using {@code diagnosticConfig} to determine whether
     * GC events should be logged. {@link JvmMetrics#gcBytesCollected()} and {@link JvmMetrics#gcBytesAdded()} meters
     * are registered and updated on GC events.
     */
    public static synchronized void registerGcMetricLoggers(
            Supplier<? extends DiagnosticsConfiguration> diagnosticConfig,
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetrics) {

        // Read once so GC times, which are relative to JVM start, can be turned into wall-clock
        // times in reportGc; each call to this method adds its own set of listeners.
        long jvmStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
        List<GarbageCollectorMXBean> garbageCollectors = ManagementFactory.getGarbageCollectorMXBeans();
        for (GarbageCollectorMXBean garbageCollector : garbageCollectors) {
            registerMetricsForCollector(
                    jvmStartTime, garbageCollector, lifeCycleManager, diagnosticConfig, taggedMetrics);
        }
    }

    private static void registerMetricsForCollector(
            long jvmStartTime,
            GarbageCollectorMXBean garbageCollector,
            LifeCycleManager lifeCycleManager,
            Supplier<? extends DiagnosticsConfiguration> diagnostics,
            TaggedMetricRegistry taggedMetrics) {
        // Collectors that cannot emit notifications are skipped with a warning instead of failing
        // registration.
        if (!(garbageCollector instanceof NotificationEmitter)) {
            log.warn("Cannot retrieve garbage collection events, skipping.");
            return;
        }
        NotificationEmitter notificationEmitter = (NotificationEmitter) garbageCollector;

        JvmMetrics jvmMetrics = JvmMetrics.of(taggedMetrics);

        // The factory lambda runs once per collector and pool pair, the first time that pair
        // appears. It builds both meters with whitespace-free tags and returns a listener that
        // closes over them.
        GarbageCollectionMemoryPoolNotificationManager listener =
                new GarbageCollectionMemoryPoolNotificationManager((collector, pool) -> {
                    String canonicalizedCollector = canonicalizeName(collector);
                    String canonicalizedPool = canonicalizeName(pool);
                    Meter collectedMeter = jvmMetrics
                            .gcBytesCollected()
                            .collector(canonicalizedCollector)
                            .memoryPool(canonicalizedPool)
                            .build();
                    Meter addedMeter =
                            jvmMetrics.gcBytesAdded().collector(canonicalizedCollector).memoryPool(canonicalizedPool)
                                    .build();
                    return ((before, after) -> {
                        // Example: 300 bytes used before and 100 after marks 200 on the collected
                        // meter; 10 before and 50 after marks 40 on the added meter; equal values
                        // mark neither.
                        long bytesCollected = before.getUsed() - after.getUsed();
                        if (bytesCollected > 0) {
                            collectedMeter.mark(bytesCollected);
                        } else if (bytesCollected < 0) {
                            addedMeter.mark(-1 * bytesCollected);
                        }
                    });
                });

        NotificationListener notificationListener = (notification, _handback) -> {
            // Other notification types are ignored. reportGc runs before the meter update, so an
            // exception there leaves that event's meters unmarked.
            if (GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(notification.getType())) {
                GarbageCollectionNotificationInfo gcNotificationInfo =
                        GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
                reportGc(jvmStartTime, gcNotificationInfo, diagnostics);
                listener.report(gcNotificationInfo);
            }
        };

        // Register the listener
        notificationEmitter.addNotificationListener(notificationListener, null, null);
        // Ties listener removal to the lifecycle so the notification subscription ends when the
        // service stops.
        lifeCycleManager.manage(new ManagedLifeCycle() {
            @Override
            public void stop() throws Exception {
                notificationEmitter.removeNotificationListener(notificationListener);
            }
        });
    }

    private static void reportGc(
            long jvmStartTime,
            GarbageCollectionNotificationInfo gcNotificationInfo,
            Supplier<? extends DiagnosticsConfiguration> diagnostics) {

        GcInfo gcInfo = gcNotificationInfo.getGcInfo();
        // Maps.transformValues returns a view that calls getUsed lazily on each read, not a copy.
        Map<String, Long> bytesUsedBefore =
                Maps.transformValues(gcInfo.getMemoryUsageBeforeGc(), MemoryUsage::getUsed);
        Map<String, Long> bytesUsedAfter =
                Maps.transformValues(gcInfo.getMemoryUsageAfterGc(), MemoryUsage::getUsed);

        // The supplier is read on every event, so a configuration change takes effect at the next
        // collection.
        if (diagnostics.get().enableGcLogging()) {
            EventLogger.event(EventLogs.v2(
                    "com.palantir.witchcraft.jvm.gc",
                    SafeArg.of("id", gcInfo.getId()),
                    SafeArg.of("collector", gcNotificationInfo.getGcName()),
                    SafeArg.of("cause", gcNotificationInfo.getGcCause()),
                    SafeArg.of("action", gcNotificationInfo.getGcAction()),
                    SafeArg.of("durationMillis", gcInfo.getDuration()),
                    SafeArg.of("bytesUsedBefore", bytesUsedBefore),
                    SafeArg.of("bytesUsedAfter", bytesUsedAfter)));
        }

        // GcInfo start and end times are milliseconds since JVM start. Adding the JVM start epoch
        // time gives an absolute instant: start time 1000 plus GC start 250 gives epoch
        // millisecond 1250.
        OffsetDateTime gcStartTime = OffsetDateTime.ofInstant(
                Instant.ofEpochMilli(jvmStartTime + gcInfo.getStartTime()), ZoneOffset.UTC);
        OffsetDateTime gcEndTime = OffsetDateTime.ofInstant(
                Instant.ofEpochMilli(jvmStartTime + gcInfo.getEndTime()), ZoneOffset.UTC);

        // Before and after heap gauges are both stamped with the GC start time; only the duration
        // gauge uses the end time.
        bytesUsedBefore.forEach((memoryPool, bytesUsed) -> {
            MetricLogger.metric(
                    createCollectionSizeMetric(gcStartTime, gcNotificationInfo.getGcName(), memoryPool, bytesUsed,
                            "before"));
        });
        bytesUsedAfter.forEach((memoryPool, bytesUsed) -> {
            MetricLogger.metric(
                    createCollectionSizeMetric(gcStartTime, gcNotificationInfo.getGcName(), memoryPool, bytesUsed,
                            "after"));
        });

        // Final metric reports how long the GC took
        MetricLogger.metric(MetricLogV1.builder()
                .type("metric.1")
                .time(gcEndTime)
                .metricName("jvm.gc")
                .metricType("gauge")
                .tags("collector", gcNotificationInfo.getGcName())
                .tags("cause", gcNotificationInfo.getGcCause())
                .values("duration", gcInfo.getDuration())
                .build());
    }

    /**
     * Only the pool name is canonicalized here; the collector tag keeps its raw name, unlike the
     * meter tags, which canonicalize both.
     */
    private static MetricLogV1 createCollectionSizeMetric(
            OffsetDateTime time, String collector, String memoryPool, long size, String when) {
        return MetricLogV1.builder()
                .type("metric.1")
                .time(time)
                .metricName("jvm.heap")
                .metricType("gauge")
                .tags("collection", canonicalizeName(memoryPool))
                .tags("collector", collector)
                .tags("when", when)
                .values("size", size)
                .build();
    }

    /**
     * Used for metric names - ensure we have metric-safe replacement for whitespace.
     */
    @VisibleForTesting
    static String canonicalizeName(String name) {
        // Each whitespace character becomes one dash, so "PS Eden Space" becomes "PS-Eden-Space"
        // and a double space becomes two dashes.
        return CharMatcher.whitespace().replaceFrom(name, '-');
    }

    private static final class GarbageCollectionMemoryPoolNotificationManager {
        /**
         * Keyed by the raw, uncanonicalized collector name from the notification.
         */
        private final ConcurrentMap<String, PerCollectorManager> state = new ConcurrentHashMap<>();
        private final Function<String, PerCollectorManager> gcFunc;

        GarbageCollectionMemoryPoolNotificationManager(Listener.Factory factory) {
            gcFunc = gc -> new PerCollectorManager(gc, factory);
        }

        void report(GarbageCollectionNotificationInfo info) {
            // computeIfAbsent keeps a single manager per collector name, even when notifications
            // arrive concurrently.
            PerCollectorManager listener = state.computeIfAbsent(info.getGcName(), gcFunc);
            listener.notify(info);
        }

        private static final class PerCollectorManager {
            private final ConcurrentMap<String, Listener> state = new ConcurrentHashMap<>();
            private final Function<String, Listener> poolFunc;

            PerCollectorManager(String collector, Listener.Factory factory) {
                poolFunc = poolName -> factory.createListener(collector, poolName);
            }

            void notify(GarbageCollectionNotificationInfo info) {
                GcInfo gcInfo = info.getGcInfo();
                Map<String, MemoryUsage> before = gcInfo.getMemoryUsageBeforeGc();
                Map<String, MemoryUsage> after = gcInfo.getMemoryUsageAfterGc();

                for (Map.Entry<String, MemoryUsage> beforeEntry : before.entrySet()) {
                    String memoryPool = beforeEntry.getKey();
                    MemoryUsage beforeMemory = beforeEntry.getValue();
                    // Pools present only in the before map are skipped, and pools present only in
                    // the after map are never visited.
                    MemoryUsage afterMemory = after.get(memoryPool);
                    if (afterMemory == null) {
                        continue;
                    }
                    // Creates the pool's listener, and with it the meters, only the first time
                    // this collector reports that pool.
                    Listener listener = state.computeIfAbsent(memoryPool, poolFunc);
                    listener.onEvent(beforeMemory, afterMemory);
                }
            }
        }

        interface Listener {
            void onEvent(MemoryUsage before, MemoryUsage after);

            interface Factory {
                Listener createListener(String gc, String memoryPool);
            }
        }
    }
}
