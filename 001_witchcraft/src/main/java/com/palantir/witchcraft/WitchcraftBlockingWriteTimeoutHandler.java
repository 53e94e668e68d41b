/*
 * Wraps Undertow's BlockingWriteTimeoutHandler so that each write timeout it raises on a response
 * body is also counted on a meter. build creates the meter once and installs an inner handler that
 * adds a response conduit wrapper to each exchange before calling the next handler. The wrapper
 * catches WriteTimeoutException from each write, final-write, transfer and flush method it
 * overrides, marks the meter and rethrows the same exception. Results and other exceptions pass
 * through unchanged.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.server.HttpHandler;
import io.undertow.server.handlers.BlockingWriteTimeoutHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;

import org.xnio.channels.StreamSourceChannel;
import org.xnio.channels.WriteTimeoutException;
import org.xnio.conduits.AbstractStreamSinkConduit;
import org.xnio.conduits.StreamSinkConduit;

/**
 * Fails a blocking write of the response body that stalls longer than the read timeout (Undertow's
 * {@link BlockingWriteTimeoutHandler}), and meters each such timeout as {@code server.connection.timeout}
 * with direction {@code write}.
 */
final class WitchcraftBlockingWriteTimeoutHandler {

    /**
     * Not instantiable; only the builder is used.
     */
    private WitchcraftBlockingWriteTimeoutHandler() {}

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private HttpHandler nextHandler;
        private Duration writeTimeout;
        private TaggedMetricRegistry taggedMetricRegistry;

        Builder nextHandler(HttpHandler value) {
            this.nextHandler = value;
            return this;
        }

        Builder writeTimeout(Duration value) {
            this.writeTimeout = value;
            return this;
        }

        Builder taggedMetricRegistry(TaggedMetricRegistry value) {
            this.taggedMetricRegistry = value;
            return this;
        }

        HttpHandler build() {
            // nextHandler and writeTimeout are null-checked before anything is built;
            // taggedMetricRegistry is passed to the metrics lookup as given.
            HttpHandler next = Preconditions.checkNotNull(nextHandler, "nextHandler is required");
            // Created once per built handler, so every exchange through it feeds the same
            // write-direction meter.
            Meter timeouts = UndertowConnectionMetrics.of(taggedMetricRegistry)
                    .timeout(UndertowConnectionMetrics.Timeout_Direction.WRITE);
            // The metering conduit is added after Undertow's timeout conduit, so it wraps it and
            // sees the timeouts it throws.
            return BlockingWriteTimeoutHandler.builder()
                    .writeTimeout(Preconditions.checkNotNull(writeTimeout, "writeTimeout is required"))
                    .nextHandler(exchange -> {
                        // Added before the next handler runs, so the wrapper is in place before
                        // that handler can open the response channel.
                        exchange.addResponseWrapper(
                                (factory, _exchange) -> new MeteringSinkConduit(factory.create(), timeouts));
                        next.handleRequest(exchange);
                    })
                    .build();
        }
    }

    /**
     * Calls not overridden here go to the wrapped conduit through the base class and are not
     * metered.
     */
    private static final class MeteringSinkConduit extends AbstractStreamSinkConduit<StreamSinkConduit> {
        private final Meter timeouts;

        MeteringSinkConduit(StreamSinkConduit next, Meter timeouts) {
            super(next);
            this.timeouts = timeouts;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            try {
                return next.write(src);
            } catch (WriteTimeoutException e) {
                // Only timeouts are metered; any other IOException passes through untouched.
                throw marked(e);
            }
        }

        @Override
        public long write(ByteBuffer[] srcs, int offs, int len) throws IOException {
            try {
                return next.write(srcs, offs, len);
            } catch (WriteTimeoutException e) {
                throw marked(e);
            }
        }

        /**
         * Final writes also end the output, and a timeout here is metered the same as one from an
         * ordinary write.
         */
        @Override
        public int writeFinal(ByteBuffer src) throws IOException {
            try {
                return next.writeFinal(src);
            } catch (WriteTimeoutException e) {
                throw marked(e);
            }
        }

        @Override
        public long writeFinal(ByteBuffer[] srcs, int offs, int len) throws IOException {
            try {
                return next.writeFinal(srcs, offs, len);
            } catch (WriteTimeoutException e) {
                throw marked(e);
            }
        }

        @Override
        public long transferFrom(FileChannel src, long position, long count) throws IOException {
            try {
                // Transfers move body bytes as well, so they need the same wrapping as the writes,
                // or their timeouts would go uncounted.
                return next.transferFrom(src, position, count);
            } catch (WriteTimeoutException e) {
                throw marked(e);
            }
        }

        @Override
        public long transferFrom(StreamSourceChannel source, long count, ByteBuffer throughBuffer) throws IOException {
            try {
                return next.transferFrom(source, count, throughBuffer);
            } catch (WriteTimeoutException e) {
                throw marked(e);
            }
        }

        /**
         * Flush is wrapped like the writes, so a timeout raised while flushing is metered too.
         */
        @Override
        public boolean flush() throws IOException {
            try {
                return next.flush();
            } catch (WriteTimeoutException e) {
                throw marked(e);
            }
        }

        /**
         * Returns the same exception, so each catch block can rethrow it directly with its type
         * and stack trace unchanged.
         */
        private WriteTimeoutException marked(WriteTimeoutException exception) {
            timeouts.mark();
            return exception;
        }
    }
}
