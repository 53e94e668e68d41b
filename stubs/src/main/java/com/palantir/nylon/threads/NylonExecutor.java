// Stand-in for an outside library: bounded, named views over a shared executor.
package com.palantir.nylon.threads;

import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import org.jboss.threads.ViewExecutor;

/**
 * A view runs its tasks on the shared executor, at most {@code maxThreads} at a time (unbounded when
 * unset); further tasks wait in a queue of at most {@code queueSize} (unbounded when unset), and
 * beyond that are rejected. Shutting a view down never shuts down the shared executor. While a task
 * runs, its thread is named {@code <name>-<n>}, n counting the view's concurrently running tasks from 0.
 */
public final class NylonExecutor {
    private NylonExecutor() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private Executor executor;
        private int maxThreads = Integer.MAX_VALUE;
        private int queueSize = Integer.MAX_VALUE;
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        private Builder() {}

        public Builder name(String value) {
            this.name = Objects.requireNonNull(value, "name");
            return this;
        }

        public Builder executor(Executor value) {
            this.executor = Objects.requireNonNull(value, "executor");
            return this;
        }

        public Builder maxThreads(int value) {
            if (value < 1) {
                throw new IllegalArgumentException("maxThreads must be positive: " + value);
            }
            this.maxThreads = value;
            return this;
        }

        public Builder queueSize(int value) {
            if (value < 0) {
                throw new IllegalArgumentException("queueSize must not be negative: " + value);
            }
            this.queueSize = value;
            return this;
        }

        public Builder uncaughtExceptionHandler(Thread.UncaughtExceptionHandler value) {
            this.uncaughtExceptionHandler = Objects.requireNonNull(value, "uncaughtExceptionHandler");
            return this;
        }

        public ExecutorService build() {
            ViewExecutor.Builder view = ViewExecutor.builder(new Naming(
                            Objects.requireNonNull(name, "name is required"),
                            Objects.requireNonNull(executor, "executor is required")))
                    .setMaxSize(maxThreads)
                    .setQueueLimit(queueSize);
            if (uncaughtExceptionHandler != null) {
                view.setUncaughtHandler(uncaughtExceptionHandler);
            }
            return view.build();
        }
    }

    /** Hands tasks to the shared executor, renaming the running thread for the task's duration. */
    private static final class Naming implements Executor {
        private final String name;
        private final Executor delegate;
        private final ConcurrentSkipListSet<Integer> freeSlots = new ConcurrentSkipListSet<>();
        private final AtomicInteger nextSlot = new AtomicInteger();

        Naming(String name, Executor delegate) {
            this.name = name;
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable task) {
            delegate.execute(() -> {
                Integer free = freeSlots.pollFirst();
                int slot = free != null ? free : nextSlot.getAndIncrement();
                Thread thread = Thread.currentThread();
                String originalName = thread.getName();
                thread.setName(name + '-' + slot);
                try {
                    task.run();
                } finally {
                    thread.setName(originalName);
                    freeSlots.add(slot);
                }
            });
        }
    }
}
