package com.palantir.witchcraft.logging.undertow;

import com.palantir.logsafe.Preconditions;

import io.undertow.conduits.ByteActivityCallback;
import io.undertow.conduits.BytesReceivedStreamSourceConduit;
import io.undertow.server.ConduitWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.AttachmentKey;

import java.util.function.LongSupplier;

import org.xnio.conduits.StreamSourceConduit;

/** Wraps a {@link HttpServerExchange} to track the number of read bytes. */
public final class BytesReadHandler implements HttpHandler {
    /**
     * Key under which the exchange's byte counter is published for getBytesRead.
     */
    private static final AttachmentKey<LongSupplier> REQUEST_READ = AttachmentKey.create(LongSupplier.class);

    /**
     * Runs when Undertow builds the request channel, not when this handler runs. Until then no
     * counter is attached and getBytesRead reports 0.
     */
    private static final ConduitWrapper<StreamSourceConduit> REQUEST_BYTES_READ_TRACKER = (factory, exchange) -> {
        ReadDataAccumulator accumulator = new ReadDataAccumulator();
        // putAttachment returns the previous value, so a non-null result means a second tracker
        // was wrapped around the same exchange.
        Preconditions.checkState(
                exchange.putAttachment(REQUEST_READ, accumulator) == null,
                "There are two BytesReadHandlers registered");
        // The conduit reports bytes read to the accumulator, wrapping whatever conduit the factory
        // produces.
        return new BytesReceivedStreamSourceConduit(factory.create(), accumulator);
    };

    private final HttpHandler next;

    public BytesReadHandler(HttpHandler next) {
        this.next = next;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        exchange.addRequestWrapper(REQUEST_BYTES_READ_TRACKER);
        next.handleRequest(exchange);
    }

    /**
     * Returns the size of the data read from the input stream. When a request is terminated early (For example: due
     * to a client not sending the declared {@code Content-Length}) this may not represent exactly as much data is as
     * declared via headers.
     *
     * @param exchange containing connection information
     * @return number of bytes read from the request or 0 if no data has been read.
     */
    public static long getBytesRead(HttpServerExchange exchange) {
        LongSupplier accumulator = exchange.getAttachment(REQUEST_READ);
        // A missing counter means no tracker ran for this exchange. It is reported as 0 rather
        // than failing.
        if (accumulator == null) {
            return 0L;
        }
        return accumulator.getAsLong();
    }

    /**
     * Holds a single running total per exchange with no synchronization.
     */
    private static final class ReadDataAccumulator implements ByteActivityCallback, LongSupplier {
        private long bytesRead = 0;

        @Override
        public void activity(long bytes) {
            // Adds the byte count of each read reported by the conduit.
            bytesRead += bytes;
        }

        @Override
        public long getAsLong() {
            return bytesRead;
        }
    }
}
