// Stand-in for an outside library: registers the JVM's total safepoint time, when the JVM exposes it.
package com.palantir.tritium.metrics.jvm;

import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.lang.reflect.Method;

/**
 * The safepoint counters live in an internal JDK bean; they are read only when its package is
 * exported to this code ({@code --add-exports java.management/sun.management=ALL-UNNAMED}),
 * otherwise nothing is registered.
 */
public final class SafepointMetrics {
    private SafepointMetrics() {}

    public static void register(TaggedMetricRegistry registry) {
        try {
            Object runtime = Class.forName("sun.management.ManagementFactoryHelper")
                    .getMethod("getHotspotRuntimeMBean")
                    .invoke(null);
            Class<?> runtimeBean = Class.forName("sun.management.HotspotRuntimeMBean");
            Method totalTime = runtimeBean.getMethod("getTotalSafepointTime");
            Method count = runtimeBean.getMethod("getSafepointCount");
            InternalJvmMetrics metrics = InternalJvmMetrics.of(registry);
            metrics.gauge("jvm.safepoint.time", () -> read(totalTime, runtime));
            metrics.gauge("jvm.safepoint.count", () -> read(count, runtime));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not exported or not a HotSpot JVM: no safepoint metrics.
        }
    }

    private static long read(Method method, Object target) {
        try {
            return (Long) method.invoke(target);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }
}
