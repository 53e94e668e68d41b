// Stand-in for an outside library: access to virtual threads when the running JDK has them (21 and later).
package com.palantir.nylon.threads;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The code is compiled for Java 17, so the virtual-thread API is reached by reflection. */
public final class VirtualThreads {
    private static final Optional<VirtualThreadSupport> SUPPORT = load();

    private VirtualThreads() {}

    /** Empty when the JDK has no virtual threads (for example Java 17). */
    public static Optional<VirtualThreadSupport> get() {
        return SUPPORT;
    }

    public interface VirtualThreadSupport {
        VirtualThreadBuilder ofVirtual();

        ExecutorService newThreadPerTaskExecutor(ThreadFactory threadFactory);
    }

    public interface VirtualThreadBuilder {
        /** Threads are named {@code prefix + n}, n counting from {@code start}. */
        VirtualThreadBuilder name(String prefix, long start);

        VirtualThreadBuilder uncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler);

        ThreadFactory factory();
    }

    private static Optional<VirtualThreadSupport> load() {
        try {
            Method ofVirtual = Thread.class.getMethod("ofVirtual");
            Class<?> builderType = Class.forName("java.lang.Thread$Builder");
            Reflected reflected = new Reflected(
                    ofVirtual,
                    builderType.getMethod("name", String.class, long.class),
                    builderType.getMethod("uncaughtExceptionHandler", Thread.UncaughtExceptionHandler.class),
                    builderType.getMethod("factory"),
                    Executors.class.getMethod("newThreadPerTaskExecutor", ThreadFactory.class));
            reflected.ofVirtual(); // fails where virtual threads are a disabled preview feature
            return Optional.of(reflected);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Optional.empty();
        }
    }

    private static Object call(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException("Virtual thread call failed: " + method, e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Virtual thread call failed: " + method, e);
        }
    }

    private static final class Reflected implements VirtualThreadSupport {
        private final Method ofVirtual;
        private final Method name;
        private final Method uncaughtExceptionHandler;
        private final Method factory;
        private final Method newThreadPerTaskExecutor;

        Reflected(
                Method ofVirtual,
                Method name,
                Method uncaughtExceptionHandler,
                Method factory,
                Method newThreadPerTaskExecutor) {
            this.ofVirtual = ofVirtual;
            this.name = name;
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
            this.factory = factory;
            this.newThreadPerTaskExecutor = newThreadPerTaskExecutor;
        }

        @Override
        public VirtualThreadBuilder ofVirtual() {
            Object builder = call(ofVirtual, null);
            return new VirtualThreadBuilder() {
                @Override
                public VirtualThreadBuilder name(String prefix, long start) {
                    call(name, builder, prefix, start);
                    return this;
                }

                @Override
                public VirtualThreadBuilder uncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
                    call(uncaughtExceptionHandler, builder, handler);
                    return this;
                }

                @Override
                public ThreadFactory factory() {
                    return (ThreadFactory) call(factory, builder);
                }
            };
        }

        @Override
        public ExecutorService newThreadPerTaskExecutor(ThreadFactory threadFactory) {
            return (ExecutorService) call(newThreadPerTaskExecutor, null, threadFactory);
        }
    }
}
