/*
 * Native-image substitutions that switch off parts of Tritium. Proxy instrumentation becomes a
 * pass-through that logs a warning, and the OS and safepoint metric registrations become no-ops.
 * JvmMetrics.registerThreads also does nothing. Target_InternalJvmMetrics is an empty alias that
 * exists so registerThreads can name its target parameter type.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;
import com.palantir.logsafe.SafeArg;
import com.palantir.tritium.api.event.InstrumentationFilter;
import com.palantir.tritium.event.InvocationContext;
import com.palantir.tritium.event.InvocationEventHandler;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.List;

import org.slf4j.LoggerFactory;

final class TritiumSubstitutions {
    /**
     * The substitute keeps the generic signature of Instrumentation.wrap, so the delegate can be
     * returned as the interface type.
     */
    @TargetClass(className = "com.palantir.tritium.proxy.Instrumentation")
    public static final class Target_Instrumentation {
        @Substitute
        @SuppressWarnings("UnusedMethod")
        static <T, U extends T> T wrap(
                Class<T> interfaceClass,
                U delegate,
                List<InvocationEventHandler<InvocationContext>> eventHandlers,
                InstrumentationFilter instrumentationFilter) {
            // The warning is logged on every call, with the interface passed as a SafeArg.
            LoggerFactory.getLogger(Target_Instrumentation.class)
                    .warn(
                            "dynamic instrumentation is not enabled for native-images",
                            SafeArg.of("interface", interfaceClass));
            // The delegate itself is returned, so the event handlers and the filter are never
            // invoked.
            return delegate;
        }
    }

    @TargetClass(className = "com.palantir.tritium.metrics.jvm.OperatingSystemMetrics")
    public static final class Target_OperatingSystemMetrics {
        /**
         * Registers no OS metrics; the registry is left untouched.
         */
        @Substitute
        @SuppressWarnings("UnusedMethod")
        static void register(TaggedMetricRegistry _registry) {}
    }

    @TargetClass(className = "com.palantir.tritium.metrics.jvm.SafepointMetrics")
    public static final class Target_SafepointMetrics {
        /**
         * Safepoint metrics are likewise not registered.
         */
        @Substitute
        @SuppressWarnings("UnusedMethod")
        static void register(TaggedMetricRegistry registry) {}
    }

    @TargetClass(className = "com.palantir.tritium.metrics.jvm.JvmMetrics")
    public static final class Target_JvmMetrics {
        /**
         * Thread metrics are skipped; the parameter uses the alias type so the signature matches
         * the target.
         */
        @Substitute
        @SuppressWarnings("UnusedMethod")
        private static void registerThreads(Target_InternalJvmMetrics _metrics) {}
    }

    @TargetClass(className = "com.palantir.tritium.metrics.jvm.InternalJvmMetrics")
    static final class Target_InternalJvmMetrics {}
}
