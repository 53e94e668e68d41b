// Stand-in for an outside library: instruments an interface implementation with a timer per method.
package com.palantir.tritium;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.palantir.tritium.event.InvocationContext;
import com.palantir.tritium.event.InvocationEventHandler;
import com.palantir.tritium.proxy.Instrumentation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.annotation.Nullable;

public final class Tritium {
    private Tritium() {}

    /**
     * Returns a proxy of {@code interfaceClass} that calls {@code delegate} and records each call in
     * the timer {@code <interface name>.<method name>}, and each failure in the meter
     * {@code <interface name>.<method name>.failures}.
     */
    public static <T, U extends T> T instrument(Class<T> interfaceClass, U delegate, MetricRegistry metricRegistry) {
        return Instrumentation.wrap(
                interfaceClass,
                delegate,
                List.of(new MetricsHandler(interfaceClass.getName(), metricRegistry)),
                (_instance, _method, _args) -> true);
    }

    private static final class MetricsHandler implements InvocationEventHandler<InvocationContext> {
        private final String prefix;
        private final MetricRegistry registry;

        MetricsHandler(String prefix, MetricRegistry registry) {
            this.prefix = prefix;
            this.registry = registry;
        }

        @Override
        public InvocationContext preInvocation(Object instance, Method method, Object[] args) {
            long start = System.nanoTime();
            return new InvocationContext() {
                @Override
                public long getStartTimeNanos() {
                    return start;
                }

                @Override
                public Method getMethod() {
                    return method;
                }
            };
        }

        @Override
        public void onSuccess(InvocationContext context, @Nullable Object _result) {
            timer(context).update(System.nanoTime() - context.getStartTimeNanos(), TimeUnit.NANOSECONDS);
        }

        @Override
        public void onFailure(InvocationContext context, Throwable _cause) {
            timer(context).update(System.nanoTime() - context.getStartTimeNanos(), TimeUnit.NANOSECONDS);
            registry.meter(prefix + '.' + context.getMethod().getName() + ".failures").mark();
        }

        private Timer timer(InvocationContext context) {
            return registry.timer(prefix + '.' + context.getMethod().getName());
        }
    }
}
