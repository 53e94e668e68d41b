package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.UndertowOptions;
import io.undertow.connector.ByteBufferPool;
import io.undertow.protocols.ssl.UndertowXnioSsl;
import io.undertow.server.ConnectorStatistics;
import io.undertow.server.HttpHandler;
import io.undertow.server.OpenListener;
import io.undertow.server.protocol.http.AlpnOpenListener;
import io.undertow.server.protocol.http.HttpOpenListener;
import io.undertow.server.protocol.http2.Http2OpenListener;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;

import org.immutables.value.Value;
import org.xnio.ChannelListener;
import org.xnio.ChannelListeners;
import org.xnio.IoUtils;
import org.xnio.OptionMap;
import org.xnio.Options;
import org.xnio.StreamConnection;
import org.xnio.XnioWorker;
import org.xnio.channels.AcceptingChannel;
import org.xnio.ssl.SslConnection;

/**
 * Manages {@link org.xnio.XnioWorker} and {@link io.undertow.server.OpenListener} instances independent from an
 * {@link io.undertow.Undertow} instance.
 */
@SuppressWarnings("checkstyle:DesignForExtension")
final class SimpleUndertow {

    private static final SafeLogger log = SafeLoggerFactory.get(SimpleUndertow.class);

    private final UndertowServerArgs args;
    /**
     * There is one entry per started listener. The presence of an entry is what marks that
     * listener as started.
     */
    private final ConcurrentHashMap<ListenerName, ServerState> channels = new ConcurrentHashMap<>();

    SimpleUndertow(UndertowServerArgs args) {
        this.args = args;
    }

    XnioWorker getWorker() {
        return args.worker();
    }

    /** Retrieves a view of statistics for all created listeners. Throws if server has not started. */
    Map<ListenerName, ConnectorStatistics> getConnectorStatistics() {
        // The copy does not change as listeners start or stop. An empty map means no listener is
        // registered, which is also the state after stop().
        Map<ListenerName, ConnectorStatistics> result = ImmutableMap.copyOf(
                Maps.transformValues(channels, state -> state.openListener().getConnectorStatistics()));
        if (result.isEmpty()) {
            throw new SafeIllegalStateException("Server has not started");
        }
        return result;
    }

    /** Retrieves the port, if it has been assigned. */
    OptionalInt port(ListenerName name) {
        ServerState snapshot = channels.get(name);
        if (snapshot == null) {
            return OptionalInt.empty();
        }
        // The cast holds because start() binds to an InetSocketAddress. When bound to port 0, this
        // reports the port the OS assigned.
        InetSocketAddress address = (InetSocketAddress) snapshot.channel().getLocalAddress();
        return OptionalInt.of(address.getPort());
    }

    /**
     * Start a new listener with the given arguments.
     *
     * @throws SafeIllegalStateException if server state is inconsistent, {@code start} was called before
     * @throws SafeIllegalStateException if failed to bind given port
     */
    <T extends Enum<? extends ListenerName> & ListenerName> void start(T name, UndertowListenerArgs listenerArgs) {
        // This early check avoids binding a port for a name that is already started. It is not
        // atomic; the putIfAbsent below is what enforces one listener per name.
        if (channels.get(name) != null) {
            throw new SafeIllegalStateException("Server has already been started");
        }
        if (log.isDebugEnabled()) {
            log.debug(
                    "Starting server with the following parameters",
                    SafeArg.of("port", listenerArgs.port()),
                    SafeArg.of("socketOptions", args.socketOptions()),
                    SafeArg.of("serverOptions", args.serverOptions()));
        }

        // BUFFER_PIPELINED_DATA is set before the server options are added, so a value for it in
        // serverOptions overrides this default.
        OptionMap undertowOptions =
                OptionMap.builder().set(UndertowOptions.BUFFER_PIPELINED_DATA, true).addAll(args.serverOptions())
                        .getMap();
        boolean http2 = undertowOptions.get(UndertowOptions.ENABLE_HTTP2, false);
        HttpHandler rootHandler = listenerArgs.handler();

        HttpOpenListener httpOpenListener = new HttpOpenListener(args.buffers(), undertowOptions);
        httpOpenListener.setRootHandler(rootHandler);

        final OpenListener openListener;
        if (http2) {
            AlpnOpenListener alpn = new AlpnOpenListener(args.buffers(), undertowOptions, httpOpenListener);
            Http2OpenListener http2Listener = new Http2OpenListener(args.buffers(), undertowOptions);
            http2Listener.setRootHandler(rootHandler);
            // Both ALPN names go to the same HTTP/2 listener, with "h2" weighted above the "h2-14"
            // draft name. Connections that negotiate neither use httpOpenListener, which is passed
            // to the constructor as the fallback.
            alpn.addProtocol("h2", http2Listener, 10);
            alpn.addProtocol("h2-14", http2Listener, 7);
            openListener = alpn;
        } else {
            openListener = httpOpenListener;
        }

        // Throttling wraps whichever listener was chosen, so the per-source limit applies to both
        // HTTP/1.1 and HTTP/2 connections.
        OpenListener throttlingOpenListener = new ThrottlingOpenListener(
                openListener, args.maxConnectionsPerSource(), args.metrics(), name);

        // Add tls to our tcp channel:
        UndertowXnioSsl xnioSsl = new UndertowXnioSsl(
                args.worker().getXnio(),
                OptionMap.create(Options.USE_DIRECT_BUFFERS, true),
                args.sslContext(),
                args.delegatedTaskExecutor());

        @SuppressWarnings("unchecked") // this is confused, signature says it must be CHANNEL, but it delegates?
        ChannelListener<? super AcceptingChannel<SslConnection>> acceptListener =
                ChannelListeners.openListenerAdapter(throttlingOpenListener);
        // "localhost" binds only the loopback interface; otherwise the listener binds all IPv4
        // interfaces.
        String bindTarget = args.bindToLocalhost() ? "localhost" : "0.0.0.0";
        if (log.isDebugEnabled()) {
            log.debug("Binding the server to target", SafeArg.of("bindTarget", bindTarget));
        }

        final AcceptingChannel<? extends StreamConnection> sslServer;
        try {
            sslServer = xnioSsl.createSslConnectionServer(
                    args.worker(),
                    new InetSocketAddress(Inet4Address.getByName(bindTarget), listenerArgs.port()),
                    acceptListener,
                    args.socketOptions());
        } catch (IOException e) {
            // A bind failure, such as a port already in use, is rethrown with the listener name,
            // target and port.
            throw new SafeIllegalStateException(
                    "Failed to start server",
                    e,
                    SafeArg.of("listener", name),
                    SafeArg.of("bindTarget", bindTarget),
                    SafeArg.of("port", listenerArgs.port()));
        }
        // Accepts resume before the state is registered. Until putIfAbsent below completes, port()
        // returns empty for this name.
        sslServer.resumeAccepts();

        // putIfAbsent settles a race between two start calls for the same name that both passed
        // the check above. The losing call closes the channel it just bound, so its port is not
        // left open.
        if (channels.putIfAbsent(name, ImmutableServerState.of(sslServer, throttlingOpenListener)) != null) {
            IoUtils.safeClose(sslServer);
            throw new SafeIllegalStateException("Server has already been started");
        }
    }

    /**
     * The high-water mark is preferred, then the low-water mark, then Integer.MAX_VALUE when
     * neither is set. For example, high 100 and low 80 give 100.
     */
    @VisibleForTesting
    static int getTotalConnectionLimit(OptionMap socketOptions) {
        // in xnio, HIGH_WATER is the maximum number of connections, while LOW_WATER is when the server will resume.
        return socketOptions.get(Options.CONNECTION_HIGH_WATER, socketOptions.get(Options.CONNECTION_LOW_WATER,
                Integer.MAX_VALUE));
    }

    void stop() {
        // Closing a ServerState closes only its accepting channel. Clearing the map lets start be
        // called again for the same names.
        channels.values().forEach(IoUtils::safeClose);
        channels.clear();
    }

    @Value.Immutable
    interface UndertowServerArgs {
        OptionMap serverOptions();

        OptionMap socketOptions();

        ByteBufferPool buffers();

        XnioWorker worker();

        Executor delegatedTaskExecutor();

        boolean bindToLocalhost();

        SSLContext sslContext();

        TaggedMetricRegistry metrics();

        int maxConnectionsPerSource();

        static Builder builder() {
            return new Builder();
        }

        final class Builder extends ImmutableUndertowServerArgs.Builder {}
    }

    @Value.Immutable
    interface UndertowListenerArgs {
        HttpHandler handler();

        int port();
    }

    @Value.Immutable
    interface ServerState extends Closeable {

        /**
         * The outer channel for the listener, typically used to bind the given port, accept inbound
         * connections, and map them to stream connections.
         */
        @Value.Parameter(order = 0)
        AcceptingChannel<? extends StreamConnection> channel();

        /**
         * A channel that is used to hand off an established connection to workers, and thus the handler (application
         * code).
         */
        @Value.Parameter(order = 1)
        OpenListener openListener();

        @Override
        default void close() throws IOException {
            channel().close();
        }
    }

    interface ListenerName {
        @Safe
        String value();
    }
}
