package com.palantir.witchcraft;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on the delegate and counts those that are running, which drives worker saturation: oversaturation
 * shedding, the worker gauges and the thread dumper.
 */
final class ActiveCountingExecutorService extends AbstractExecutorService {
    private final ExecutorService delegate;
    private final AtomicInteger activeTasks = new AtomicInteger();

    ActiveCountingExecutorService(ExecutorService delegate) {
        this.delegate = delegate;
    }

    /** The number of tasks running now. */
    int getActiveTaskCount() {
        return activeTasks.get();
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(() -> {
            activeTasks.incrementAndGet();
            try {
                command.run();
            } finally {
                activeTasks.decrementAndGet();
            }
        });
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }
}
