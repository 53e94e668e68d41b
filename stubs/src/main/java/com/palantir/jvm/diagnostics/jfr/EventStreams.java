// Stand-in for an outside library: access to the JDK's JFR event streaming of this JVM.
package com.palantir.jvm.diagnostics.jfr;

import java.io.IOException;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Consumer;
import jdk.jfr.FlightRecorder;
import jdk.jfr.consumer.EventStream;
import jdk.jfr.consumer.RecordedEvent;

public final class EventStreams {
    /** A stream over this JVM's recording repository; empty when the JVM cannot provide one. */
    public static Optional<EventStreamSupport> openRepository() {
        if (!FlightRecorder.isAvailable()) {
            return Optional.empty();
        }
        try {
            return Optional.of(new EventStreamSupport(EventStream.openRepository()));
        } catch (IOException | RuntimeException e) {
            return Optional.empty();
        }
    }

    public static final class EventStreamSupport {
        private final EventStream stream;

        private EventStreamSupport(EventStream stream) {
            this.stream = stream;
        }

        public void setStartTime(Instant startTime) {
            stream.setStartTime(startTime);
        }

        public void setReuse(boolean reuse) {
            stream.setReuse(reuse);
        }

        public void onEvent(String eventName, Consumer<RecordedEvent> action) {
            stream.onEvent(eventName, action);
        }

        public void onClose(Runnable action) {
            stream.onClose(action);
        }

        public void onError(Consumer<Throwable> action) {
            stream.onError(action);
        }

        public void onFlush(Runnable action) {
            stream.onFlush(action);
        }

        /** Blocks until the stream is closed. */
        public void start() {
            stream.start();
        }

        public void close() {
            stream.close();
        }
    }

    private EventStreams() {}
}
