package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.SafeLoggable;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.qos.QosMetrics;

import io.undertow.server.OpenListener;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import org.xnio.StreamConnection;

/**
 * An {@link OpenListener} that limits the number of incoming connections per source IP.
 * <p>
 * This limiter acquires a permit for every {@link #handleEvent(StreamConnection)} invocation coming from a given peer.
 * <p>
 * A permit is only released `onClose(limiter)`, i.e., when the underlying channel is closed.
 * <p>
 * The QoS request-dropped meter with reason {@code <listener_name>-max-connections-per-source} tracks the number of
 * dropped connections.
 * When a connection is dropped, we will output an error log
 */
final class ThrottlingOpenListener extends ForwardingOpenListener {

    static final String MAX_CONNECTIONS_PER_SOURCE_SUFFIX = "-max-connections-per-source";
    private static final SafeLogger log = SafeLoggerFactory.get(ThrottlingOpenListener.class);

    /**
     * A map of existing connections per peer address.
     * <p>
     * The size of the map is equal to the number of active peers that have established at least one connection.
     * When all connections to a given peer have been closed, the peer entry is immediately cleaned up from this map.
     */
    private final ConcurrentMap<String, Limiter> activeConnections;
    private final int maxConnectionsPerPeer;
    private final Meter rejectedConnections;

    ThrottlingOpenListener(
            OpenListener openListener,
            int maxConnectionsPerPeer,
            TaggedMetricRegistry metricRegistry,
            @Safe SimpleUndertow.ListenerName listenerName) {
        super(Preconditions.checkNotNull(openListener, "openListener"));
        // The limit must be at least 1, so a new limiter always grants its first permit and
        // utilization never divides by zero.
        Preconditions.checkArgument(
                maxConnectionsPerPeer >= 1,
                "Per peer maximum connections must be greater than or equal to 1",
                SafeArg.of("maxConnectionsPerPeer", maxConnectionsPerPeer));
        this.activeConnections = new ConcurrentHashMap<>(1024);
        this.maxConnectionsPerPeer = maxConnectionsPerPeer;
        this.rejectedConnections = QosMetrics.of(Preconditions.checkNotNull(metricRegistry, "metricRegistry"))
                .requestDropped()
                .reason(listenerName.value() + MAX_CONNECTIONS_PER_SOURCE_SUFFIX)
                .dueTo("default")
                .retryHint("default")
                .build();
        UndertowConnectionMetrics.of(metricRegistry)
                .perSourceUtilizationMax()
                .listener(listenerName.value())
                .build(this::computePerSourceUtilizationMax);
        log.info("Creating connection open listener", SafeArg.of("maxConnectionsPerPeer", maxConnectionsPerPeer));
    }

    // O(connectedPeers)
    private double computePerSourceUtilizationMax() {
        // This is the highest fraction of any peer's limit in use. For example, with a limit of 10
        // and peers at 3 and 7 connections, it gives 0.7. Every peer is walked on each read.
        return activeConnections.values().stream()
                .mapToDouble(Limiter::utilization)
                .max()
                .orElse(0.0d); // 0 active connections == 0 utilization
    }

    @Override
    public void handleEvent(@SuppressWarnings("deprecation") StreamConnection channel) {
        // The key is the IP address string without the port, so every connection from one host
        // shares a limiter.
        Limiter limiter = activeConnections.computeIfAbsent(connectionKey(channel), this::createLimiter);

        if (log.isDebugEnabled()) {
            log.debug("Trying to acquire permit to open channel to peer", limiter.state());
        }

        // Rejection happens before the close listener is set, so onClose only ever releases
        // permits that were acquired. rejectConnection throws by itself; the throw here only
        // satisfies the compiler.
        if (!limiter.tryAcquire()) {
            throw rejectConnection(channel, limiter);
        }

        // Permit acquired, register the release function:
        channel.setCloseListener(closedChannel -> onClose(limiter));
        if (log.isDebugEnabled()) {
            log.debug("Acquired permit, opening channel to peer", limiter.state());
        }

        // From here on, the permit is held until the channel closes, even if the delegate throws.
        super.handleEvent(channel);

        if (log.isDebugEnabled()) {
            log.debug("Channel opened to peer", limiter.state());
        }
    }

    @VisibleForTesting
    Limiter createLimiter(String peer) {
        return new Limiter(peer, maxConnectionsPerPeer);
    }

    @VisibleForTesting
    void onClose(Limiter closingLimiter) {
        if (log.isDebugEnabled()) {
            log.debug("Closing channel to peer", closingLimiter.state());
        }

        // release returns true only when this limiter has no connections left at that moment.
        if (closingLimiter.release()) {
            // There is a risk that a concurrent thread has just invoked `computeIfAbsent` and is waiting to acquire
            // the permit. In this case, we do NOT want to remove the pair from the map, because this would allow more
            // than `maxConnectionsPerPeer` connections.
            activeConnections.compute(closingLimiter.peer, (k, activeLimiter) -> {
                // Limiter does not override equals, so this compares identity. The entry is
                // removed only when it is this same limiter and it is still empty. That keeps a
                // peer that gained a new connection after release from losing its count. An absent
                // entry stays absent.
                if (activeLimiter == null || Objects.equals(closingLimiter, activeLimiter) && activeLimiter.isEmpty()) {
                    if (log.isDebugEnabled()) {
                        log.debug("Closed last channel to peer", closingLimiter.state());
                    }
                    // Here the reference identity of the closing-limiter and active-limiter must match *and* the active-
                    // limiter must be empty.
                    return null;
                } else {
                    return activeLimiter;
                }
            });
        }
    }

    private SafeRejectedConnectionException rejectConnection(StreamConnection channel, Limiter limiter) {
        SafeRejectedConnectionException rejectedException = new SafeRejectedConnectionException(limiter.state());
        rejectedConnections.mark();
        // The rejected channel is closed here. A close failure is attached as suppressed rather
        // than replacing the rejection.
        tryClose(channel).ifPresent(rejectedException::addSuppressed);
        log.error("Rejected connection due to connection throttling", limiter.state(), rejectedException);

        throw rejectedException;
    }

    private static Optional<Exception> tryClose(AutoCloseable channel) {
        try {
            channel.close();
            return Optional.empty();
        } catch (Exception e) {
            return Optional.of(e);
        }
    }

    @Unsafe
    private static String connectionKey(StreamConnection connection) {
        InetSocketAddress peerAddress = connection.getPeerAddress(InetSocketAddress.class);
        // This fails when no InetSocketAddress peer address is available.
        return Preconditions.checkNotNull(peerAddress, "Unsupported socket address type")
                .getAddress()
                .getHostAddress();
    }

    @Nullable
    @VisibleForTesting
    Limiter limiterFor(StreamConnection connection) {
        return activeConnections.get(connectionKey(connection));
    }

    @VisibleForTesting
    static final class Limiter {

        @Unsafe
        private final String peer;

        private final int maxConnections;
        private final Semaphore permits;

        Limiter(String peer, int maxConnections) {
            this.peer = peer;
            this.maxConnections = maxConnections;
            // The untimed tryAcquire used here does not honour the fairness setting.
            this.permits = new Semaphore(maxConnections, true);
        }

        boolean tryAcquire() {
            return permits.tryAcquire();
        }

        boolean release() {
            permits.release();
            return isEmpty();
        }

        int connected() {
            return maxConnections - permits.availablePermits();
        }

        double utilization() {
            double connected = connected();
            return connected / maxConnections;
        }

        boolean isEmpty() {
            return permits.availablePermits() == maxConnections;
        }

        @Unsafe
        List<Arg<?>> state() {
            int available = permits.availablePermits();
            return List.of(
                    UnsafeArg.of("peer", peer),
                    SafeArg.of("available", available),
                    SafeArg.of("connected", maxConnections - available),
                    SafeArg.of("maxConnections", maxConnections));
        }
    }

    static final class SafeRejectedConnectionException extends RejectedExecutionException implements SafeLoggable {

        static final String MESSAGE = "Could not acquire permit for peer connection, closing channel";

        private final List<Arg<?>> args;

        SafeRejectedConnectionException(List<Arg<?>> args) {
            super(MESSAGE);
            this.args = args;
        }

        @Override
        @Safe
        public String getLogMessage() {
            return MESSAGE;
        }

        @Override
        public List<Arg<?>> getArgs() {
            return args;
        }

        @Override
        public Throwable fillInStackTrace() {
            // No stack trace is captured, which keeps each rejection cheap; the exception carries
            // only the message and the peer state.
            return this; // no stack trace is captured
        }
    }
}
