/*
 * Subscribes handlers to JDK Flight Recorder events by event name and feeds the recording
 * repository to them on a background thread. Handlers collect in the Builder, are frozen into an
 * immutable multimap by build(), and are attached to the stream in start(). stop() closes what
 * start() registered with the Closer, so it has nothing to close before start() runs. When the
 * runtime offers no repository stream, start() only logs a warning and no handler is ever called.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.io.Closer;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.jvm.diagnostics.jfr.EventStreams;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.io.IOException;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import jdk.jfr.consumer.RecordedEvent;

/**
 * Thin wrapper around {@link EventStreams} which exposes generic event subscription via a builder-like pattern.
 */
final class JfrObserver implements ManagedLifeCycle {
    private static final SafeLogger log = SafeLoggerFactory.get(JfrObserver.class);

    /**
     * One event name may map to several handlers; each pair is attached in insertion order.
     */
    private final ImmutableListMultimap<String, Consumer<RecordedEvent>> listeners;
    private final ExecutorFactory executorFactory;
    /**
     * Holds the stream's close action once start() finds stream support; empty otherwise.
     */
    private final Closer closer;

    private JfrObserver(Builder builder) {
        // Copying detaches the observer from the builder, so later builder.onEvent calls have no
        // effect on it.
        listeners = ImmutableListMultimap.copyOf(builder.listeners);
        // build() throws here when executorFactory(...) was never called.
        executorFactory = Preconditions.checkNotNull(builder.executorFactory, "ExecutorFactory");
        closer = Closer.create();
    }

    @Override
    public void start() {
        Optional<EventStreams.EventStreamSupport> eventStreamSupport = EventStreams.openRepository();
        if (eventStreamSupport.isPresent()) {
            EventStreams.EventStreamSupport support = eventStreamSupport.get();
            ExecutorService eventStreamExecutor =
                    executorFactory.cached("jfr-observer").build();

            // A start time of the epoch sets no lower time bound on the events delivered.
            support.setStartTime(Instant.EPOCH);
            support.setReuse(true);
            // Pairs are registered one by one, so a handler added twice for one name is registered
            // twice.
            listeners.forEach(support::onEvent);
            support.onClose(OnClose.INSTANCE);
            support.onError(OnError.INSTANCE);
            support.onFlush(OnFlush.INSTANCE);
            // Ties the stream's lifetime to stop(), which closes it through the Closer.
            closer.register(support::close);
            // Running the stream on the executor thread lets start() return without waiting for
            // it.
            eventStreamExecutor.execute(support::start);
        } else {
            log.warn("The jfr streaming api is not supported, listeners will not be called");
        }
    }

    @Override
    public void stop() {
        try {
            // An IOException from closing is logged, not rethrown, so stop() does not fail on it.
            closer.close();
        } catch (IOException e) {
            log.warn("Failed to stop JfrObserver", e);
        }
    }

    /**
     * Stateless singleton callbacks whose only effect is a log line.
     */
    private enum OnClose implements Runnable {
        INSTANCE;

        @Override
        public void run() {
            log.info("EventStream is closed");
        }
    }

    private enum OnError implements Consumer<Throwable> {
        INSTANCE;

        @Override
        public void accept(Throwable throwable) {
            log.warn("error in EventStream", throwable);
        }
    }

    private enum OnFlush implements Runnable {
        INSTANCE;

        @Override
        public void run() {
            log.debug("EventStream flushed");
        }
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        /**
         * Keeps duplicates and per-name insertion order, which the copy in the constructor
         * preserves.
         */
        private final ListMultimap<String, Consumer<RecordedEvent>> listeners = ArrayListMultimap.create();

        @Nullable
        private ExecutorFactory executorFactory;

        private Builder() {}

        @CheckReturnValue
        Builder executorFactory(ExecutorFactory value) {
            // Rejects null here, before build() repeats the check.
            executorFactory = Preconditions.checkNotNull(value, "ExecutorFactory");
            return this;
        }

        @CheckReturnValue
        Builder onEvent(String event, Consumer<RecordedEvent> handler) {
            // A null name or handler throws before anything is stored.
            listeners.put(
                    Preconditions.checkNotNull(event, "Event name"),
                    Preconditions.checkNotNull(handler, "Consumer<RecordedEvent>"));
            return this;
        }

        @CheckReturnValue
        JfrObserver build() {
            return new JfrObserver(this);
        }
    }
}
