// Stand-in for an outside library: wraps an interface implementation in a proxy that reports each call to event handlers.
package com.palantir.tritium.proxy;

import com.palantir.tritium.api.event.InstrumentationFilter;
import com.palantir.tritium.event.InvocationContext;
import com.palantir.tritium.event.InvocationEventHandler;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class Instrumentation {
    private Instrumentation() {}

    public static <T, U extends T> T wrap(
            Class<T> interfaceClass,
            U delegate,
            List<InvocationEventHandler<InvocationContext>> eventHandlers,
            InstrumentationFilter instrumentationFilter) {
        if (eventHandlers.isEmpty()) {
            return delegate;
        }
        InvocationHandler handler = new Handler(delegate, List.copyOf(eventHandlers), instrumentationFilter);
        return interfaceClass.cast(Proxy.newProxyInstance(
                interfaceClass.getClassLoader(), new Class<?>[] {interfaceClass}, handler));
    }

    private static final class Handler implements InvocationHandler {
        private final Object delegate;
        private final List<InvocationEventHandler<InvocationContext>> eventHandlers;
        private final InstrumentationFilter filter;

        Handler(
                Object delegate,
                List<InvocationEventHandler<InvocationContext>> eventHandlers,
                InstrumentationFilter filter) {
            this.delegate = delegate;
            this.eventHandlers = eventHandlers;
            this.filter = filter;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object's methods (toString, equals, hashCode) go straight to the delegate.
            if (method.getDeclaringClass() == Object.class || !filter.shouldInstrument(delegate, method, args)) {
                return invokeDelegate(method, args);
            }
            List<InvocationContext> contexts = new ArrayList<>(eventHandlers.size());
            for (InvocationEventHandler<InvocationContext> eventHandler : eventHandlers) {
                contexts.add(eventHandler.preInvocation(delegate, method, args));
            }
            try {
                Object result = invokeDelegate(method, args);
                for (int i = 0; i < eventHandlers.size(); i++) {
                    eventHandlers.get(i).onSuccess(contexts.get(i), result);
                }
                return result;
            } catch (Throwable t) {
                for (int i = 0; i < eventHandlers.size(); i++) {
                    eventHandlers.get(i).onFailure(contexts.get(i), t);
                }
                throw t;
            }
        }

        private Object invokeDelegate(Method method, Object[] args) throws Throwable {
            if (!method.canAccess(delegate)) {
                // for example an interface that is not public
                method.trySetAccessible();
            }
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
