// Stand-in for an outside library: executor wrappers that carry traces into tasks, and trace ids.
package com.palantir.tracing;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

public final class Tracers {

    private Tracers() {}

    /** A random 64-bit id as 16 lower-case hex digits, used for trace, span and request ids. */
    public static String randomId() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }

    /**
     * Each task runs in a span named {@code operation} within the submitter's trace, and the
     * worker's own trace state is restored afterwards. Tasks submitted without a trace run without one.
     */
    public static ExecutorService wrap(String operation, ExecutorService delegate) {
        return new TracingExecutorService(delegate, () -> continueTrace(operation));
    }

    public static ScheduledExecutorService wrap(String operation, ScheduledExecutorService delegate) {
        return new TracingScheduledExecutorService(delegate, () -> continueTrace(operation));
    }

    /** Each task run (every repetition of a periodic task too) starts a new trace with a root span named {@code operation}. */
    public static ScheduledExecutorService wrapWithNewTrace(String operation, ScheduledExecutorService delegate) {
        return new TracingScheduledExecutorService(delegate, () -> newTrace(operation));
    }

    /** Captured on the submitting thread; attached on the worker for each run. */
    private static Detached continueTrace(String operation) {
        Optional<Trace> submitter = Optional.ofNullable(Tracer.currentTrace()).map(Trace::detachedCopy);
        return () -> {
            Trace previous = Tracer.swap(submitter.map(Trace::detachedCopy).orElse(null));
            if (submitter.isPresent()) {
                Tracer.fastStartSpan(operation);
            }
            return () -> {
                if (submitter.isPresent()) {
                    Tracer.fastCompleteSpan();
                }
                Tracer.swap(previous);
            };
        };
    }

    private static Detached newTrace(String operation) {
        return () -> {
            Trace previous = Tracer.swap(null);
            Tracer.fastStartSpan(operation);
            return () -> {
                Tracer.fastCompleteSpan();
                Tracer.swap(previous);
            };
        };
    }

    /** Decorates tasks so that each run happens inside the captured trace scope. */
    static final class TaskWrapper {
        private final Supplier<Detached> capture;

        TaskWrapper(Supplier<Detached> capture) {
            this.capture = capture;
        }

        Runnable wrap(Runnable task) {
            Detached scope = capture.get();
            return () -> {
                try (CloseableSpan ignored = scope.attach()) {
                    task.run();
                }
            };
        }

        <T> Callable<T> wrap(Callable<T> task) {
            Detached scope = capture.get();
            return () -> {
                try (CloseableSpan ignored = scope.attach()) {
                    return task.call();
                }
            };
        }
    }
}
