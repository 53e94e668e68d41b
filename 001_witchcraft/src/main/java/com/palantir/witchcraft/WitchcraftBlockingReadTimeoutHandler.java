/*
 * Wraps Undertow's BlockingReadTimeoutHandler so that each read timeout it raises on a request
 * body is also counted on a meter. The builder collects the next handler, the timeout and the
 * metric registry. build creates the meter once and installs an inner handler that adds a conduit
 * wrapper to each exchange before calling the next handler. The wrapper catches
 * ReadTimeoutException from its four read and transfer methods, marks the meter and rethrows the
 * same exception, so callers see the same failure as without it.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.server.HttpHandler;
import io.undertow.server.handlers.BlockingReadTimeoutHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;

import org.xnio.channels.ReadTimeoutException;
import org.xnio.channels.StreamSinkChannel;
import org.xnio.conduits.AbstractStreamSourceConduit;
import org.xnio.conduits.StreamSourceConduit;

/**
 * Fails a blocking read of the request body that stalls longer than the read timeout (Undertow's
 * {@link BlockingReadTimeoutHandler}), and meters each such timeout as {@code server.connection.timeout}
 * with direction {@code read}.
 */
final class WitchcraftBlockingReadTimeoutHandler {

    /**
     * Not instantiable; only the builder is used.
     */
    private WitchcraftBlockingReadTimeoutHandler() {}

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private HttpHandler nextHandler;
        private Duration readTimeout;
        private TaggedMetricRegistry taggedMetricRegistry;

        Builder nextHandler(HttpHandler value) {
            this.nextHandler = value;
            return this;
        }

        Builder readTimeout(Duration value) {
            this.readTimeout = value;
            return this;
        }

        Builder taggedMetricRegistry(TaggedMetricRegistry value) {
            this.taggedMetricRegistry = value;
            return this;
        }

        HttpHandler build() {
            // nextHandler and readTimeout are null-checked before anything is built;
            // taggedMetricRegistry is passed to the metrics lookup as given.
            HttpHandler next = Preconditions.checkNotNull(nextHandler, "nextHandler is required");
            // One meter per built handler, shared by every exchange and conduit that goes through
            // it.
            Meter timeouts = UndertowConnectionMetrics.of(taggedMetricRegistry)
                    .timeout(UndertowConnectionMetrics.Timeout_Direction.READ);
            // The metering conduit is added after Undertow's timeout conduit, so it wraps it and
            // sees the timeouts it throws.
            return BlockingReadTimeoutHandler.builder()
                    .readTimeout(Preconditions.checkNotNull(readTimeout, "readTimeout is required"))
                    .nextHandler(exchange -> {
                        // Each exchange gets its own wrapper, which wraps whatever conduit the
                        // factory chain yields for that request.
                        exchange.addRequestWrapper(
                                (factory, _exchange) -> new MeteringSourceConduit(factory.create(), timeouts));
                        next.handleRequest(exchange);
                    })
                    .build();
        }
    }

    private static final class MeteringSourceConduit extends AbstractStreamSourceConduit<StreamSourceConduit> {
        private final Meter timeouts;

        MeteringSourceConduit(StreamSourceConduit next, Meter timeouts) {
            super(next);
            this.timeouts = timeouts;
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            try {
                return next.read(dst);
            } catch (ReadTimeoutException e) {
                throw marked(e);
            }
        }

        @Override
        public long read(ByteBuffer[] dsts, int offs, int len) throws IOException {
            try {
                return next.read(dsts, offs, len);
            } catch (ReadTimeoutException e) {
                throw marked(e);
            }
        }

        @Override
        public long transferTo(long position, long count, FileChannel target) throws IOException {
            try {
                return next.transferTo(position, count, target);
            } catch (ReadTimeoutException e) {
                throw marked(e);
            }
        }

        @Override
        public long transferTo(long count, ByteBuffer throughBuffer, StreamSinkChannel target) throws IOException {
            try {
                return next.transferTo(count, throughBuffer, target);
            } catch (ReadTimeoutException e) {
                throw marked(e);
            }
        }

        /**
         * Returns the exception it was given, so each catch block can rethrow it in one expression
         * with its type and stack trace unchanged.
         */
        private ReadTimeoutException marked(ReadTimeoutException exception) {
            timeouts.mark();
            return exception;
        }
    }
}
