/*
 * Probes whether every URI of every configured service can be reached over TCP, lists the host's
 * network interface addresses, and writes the result as a JSON diagnostic.
 * registerNetworkingDiagnostics registers a task. Each time the task records, it reads the current
 * runtime configuration, calls checkNetworkStatus, and serializes the immutable result tree. For
 * each URI the code parses it, resolves its host to all addresses, and for each address picks a
 * port and tries a one-second connect, recording success or a short failure message. Schemes, URIs
 * and addresses appear only when the redaction helpers allow them; otherwise those fields stay
 * empty. Failures are turned into report fields instead of being thrown.
 */
package com.palantir.witchcraft;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.debug.annotations.AutoDiagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.witchcraft.config.RuntimeConfiguration;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.immutables.value.Value;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
final class NetworkDiagnostics {
    private static final SafeLogger log = SafeLoggerFactory.get(NetworkDiagnostics.class);
    /**
     * Each connect attempt may wait this long, and addresses are probed one after another. A host
     * that resolves to three unreachable addresses can therefore take about three seconds.
     */
    private static final Duration NETWORKING_TIMEOUT = Duration.ofSeconds(1);

    /**
     * Subnets whose addresses may be reported in clear. With an 18-bit prefix, the first two bytes
     * and the top two bits of the third byte must match. Java bytes are signed, but isInSubnet
     * masks both sides, so negative literals compare correctly.
     */
    @VisibleForTesting
    static final List<Subnet> RUBIX_SUBNETS = List.of(new Subnet(new byte[] {10, 0, 64, 0}, 18),
            new Subnet(new byte[] {10, 0, -128, 0}, 18),
            new Subnet(new byte[] {10, 0, -64, 0}, 18));

    /**
     * getPortForUri compares these schemes case-insensitively to choose a default port when the
     * URI has none.
     */
    public static final String HTTP_SCHEME = "http";
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final String HTTPS_SCHEME = "https";
    public static final int DEFAULT_HTTPS_PORT = 443;

    private NetworkDiagnostics() {}

    /**
     * The supplier is stored, not read here, so every recorded diagnostic uses the configuration
     * current at that moment.
     */
    public static void registerNetworkingDiagnostics(
            Supplier<? extends RuntimeConfiguration> runtimeConfigurationSupplier, DiagnosticRegistry registry) {
        registry.register(
                AutoNetworkStatusDiagnosticTask.of(new NetworkStatusDiagnosticTask(runtimeConfigurationSupplier)));
    }

    /**
     * An absent services block counts as empty, so the result then holds only interfaces. Services
     * follow the map's iteration order.
     */
    static NetworkStatusDiagnostic checkNetworkStatus(RuntimeConfiguration conf) {
        List<NetworkStatusDiagnosticForService> services = conf.servicesBlock()
                .orElseGet(ServicesConfigBlock::empty)
                .services()
                .entrySet()
                .stream()
                .map(entry -> getNetworkStatusForService(entry.getKey(), entry.getValue().uris()))
                .collect(Collectors.toList());
        List<NetworkStatusDiagnosticForNetworkInterface> networkInterfaces =
                getNetworkInterfaces().stream()
                        .map(NetworkDiagnostics::getNetworkStatusForNetworkInterface)
                        .collect(Collectors.toList());

        return ImmutableNetworkStatusDiagnostic.builder()
                .services(services)
                .networkInterfaces(networkInterfaces)
                .build();
    }

    @Safe
    @AutoDiagnostic(
            type = "witchcraft.networking.status.v1",
            contentType = "application/json",
            docs = "This diagnostic attempts to establish a TCP connection with all discovered nodes, logging the"
                    + " status of each one.")
    static final class NetworkStatusDiagnosticTask implements DiagnosticTask {

        /**
         * NON_ABSENT drops empty Optionals, so redacted fields are left out of the JSON instead of
         * being written as null.
         */
        private static final ObjectMapper OBJECT_MAPPER = WitchcraftObjectMappers.createDefaultJsonMapper(false)
                .setSerializationInclusion(JsonInclude.Include.NON_ABSENT);

        private final Supplier<? extends RuntimeConfiguration> runtime;

        NetworkStatusDiagnosticTask(Supplier<? extends RuntimeConfiguration> runtime) {
            this.runtime = runtime;
        }

        @Override
        public void record(OutputStream output) throws IOException {
            // The configuration is read again on each record call and is never cached.
            RuntimeConfiguration conf = runtime.get();
            NetworkStatusDiagnostic diagnostic = checkNetworkStatus(conf);
            OBJECT_MAPPER.writeValue(output, diagnostic);
        }
    }

    /**
     * The scheme is reported only when a host was parsed. For example, "mailto:a" has a scheme but
     * no host, so it yields empty.
     */
    private static Optional<String> getSafeScheme(URI uri) {
        if (uri.getHost() == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(uri.getScheme());
    }

    @VisibleForTesting
    static Optional<String> getSafeUri(URI uri) {
        if (uri.getScheme() == null || uri.getHost() == null) {
            return Optional.empty();
        }
        if (isInRubix(uri)) {
            String safePath = "/$redactedPath";
            URI cleanedUri;
            try {
                cleanedUri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), safePath, null, null);
            } catch (URISyntaxException e) {
                return Optional.empty();
            }
            return Optional.of(cleanedUri.toString());
        }
        return Optional.empty();
    }

    /**
     * A loopback address is always reported. Any other address is reported only when the URI host
     * is cluster-local and the address also lies in one of the subnets; both conditions are
     * required.
     */
    private static Optional<String> getSafeAddress(URI uri, InetAddress address) {
        if (address.isLoopbackAddress()) {
            return Optional.of(address.getHostAddress());
        }
        if (isInRubix(uri) && isInRubixSubnet(address)) {
            return Optional.of(address.getHostAddress());
        }
        return Optional.empty();
    }

    /**
     * Interface addresses have no hostname to check, so subnet membership alone decides.
     */
    private static Optional<String> getSafeAddress(InetAddress address) {
        if (address.isLoopbackAddress()) {
            return Optional.of(address.getHostAddress());
        }
        if (isInRubixSubnet(address)) {
            return Optional.of(address.getHostAddress());
        }
        return Optional.empty();
    }

    /**
     * Produces one URI entry per configured string, in list order.
     */
    private static NetworkStatusDiagnosticForService getNetworkStatusForService(
            @Safe String service, List<String> uriStrings) {
        List<NetworkStatusDiagnosticForServiceUri> uris =
                uriStrings.stream()
                        .map(uri -> getNetworkStatusForServiceUri(service, uri))
                        .collect(Collectors.toList());
        return ImmutableNetworkStatusDiagnosticForService.builder()
                .service(service)
                .uris(uris)
                .build();
    }

    /**
     * Three outcomes: an unparseable string gives validUri false with no other fields; a failed
     * lookup gives validUri true and successfulNameResolution false; otherwise the result has one
     * probe result per resolved address.
     */
    private static NetworkStatusDiagnosticForServiceUri getNetworkStatusForServiceUri(
            @Safe String service, String uriString) {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            return ImmutableNetworkStatusDiagnosticForServiceUri.builder()
                    .validUri(false)
                    .successfulNameResolution(false)
                    .build();
        }

        Optional<@Safe String> safeScheme = getSafeScheme(uri);
        Optional<@Safe String> safeUri = getSafeUri(uri);

        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(uri.getHost());
        } catch (UnknownHostException e) {
            return ImmutableNetworkStatusDiagnosticForServiceUri.builder()
                    .scheme(safeScheme)
                    .safeUri(safeUri)
                    .validUri(true)
                    .successfulNameResolution(false)
                    .build();
        }

        // Resolved addresses are probed sequentially, in the order the resolver returned them.
        List<NetworkStatusDiagnosticForServiceUriInetAddress> perInetAddresses = new ArrayList<>(addresses.length);
        for (InetAddress address : addresses) {
            perInetAddresses.add(getNetworkStatusForServceUriInetAddress(service, uri, address));
        }

        return ImmutableNetworkStatusDiagnosticForServiceUri.builder()
                .scheme(safeScheme)
                .safeUri(safeUri)
                .validUri(true)
                .successfulNameResolution(true)
                .inetAddresses(perInetAddresses)
                .build();
    }

    @VisibleForTesting
    static NetworkStatusDiagnosticForServiceUriInetAddress getNetworkStatusForServceUriInetAddress(
            @Safe String service, URI uri, InetAddress address) {
        // The redacted address also goes into the log arguments, so log lines carry only what the
        // report would show.
        @Safe Optional<String> safeAddress = getSafeAddress(uri, address);
        List<Arg<?>> logArgs = List.of(SafeArg.of("service", service), SafeArg.of("address", safeAddress));

        @Safe String failureMessage;
        try {
            int port = getPortForUri(uri);
            if (port < 1 || port > 65535) {
                failureMessage = "Invalid port " + port;
            } else {
                InetSocketAddress inetSocketAddress = new InetSocketAddress(address, port);
                // A null message means success; the success flag below is derived from it.
                failureMessage = tcpKnockAndGetFailure(inetSocketAddress, logArgs).orElse(null);
            }
        } catch (RuntimeException e) {
            log.error("Unknown failure while running network diagnostics", logArgs, e);
            failureMessage = "Unknown failure";
        }

        return ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.builder()
                .safeAddress(safeAddress)
                .success(failureMessage == null)
                .failureMessage(Optional.ofNullable(failureMessage))
                .addressType(determineAddressType(address))
                .build();
    }

    /**
     * Chooses the type by runtime class. A null address gives UNKNOWN without logging; any other
     * unrecognized subclass is logged first.
     */
    private static AddressType determineAddressType(InetAddress address) {
        if (address instanceof Inet4Address) {
            return AddressType.IPV4;
        } else if (address instanceof Inet6Address) {
            return AddressType.IPV6;
        } else {
            if (address != null) {
                log.warn(
                        "Unknown address type",
                        SafeArg.of("addressClass", address.getClass()),
                        UnsafeArg.of("address", address));
            }
            return AddressType.UNKNOWN;
        }
    }

    /**
     * An explicit port wins regardless of scheme. URI.getPort returns -1 when none is given, and
     * that -1 is then passed on as the sentinel.
     */
    private static int getPortForUri(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        } else if (HTTPS_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return DEFAULT_HTTPS_PORT;
        } else if (HTTP_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return DEFAULT_HTTP_PORT;
        } else {
            // There's no default
            return -1;
        }
    }

    /**
     * Opens a fresh socket per probe, which try-with-resources closes. BindException,
     * ConnectException and NoRouteToHostException are subclasses of SocketException, so they must
     * be caught before it. Fallback messages include only the exception's class name, not its
     * message text.
     */
    private static Optional<String> tcpKnockAndGetFailure(InetSocketAddress address, List<Arg<?>> args) {
        try (Socket socket = new Socket()) {
            socket.setKeepAlive(false);
            socket.connect(address, (int) NETWORKING_TIMEOUT.toMillis());
            return Optional.empty();
        } catch (SocketTimeoutException e) {
            return Optional.of("Timed out");
        } catch (BindException e) {
            return Optional.of("Couldn't bind socket to local port");
        } catch (ConnectException e) {
            return Optional.of("Couldn't connect");
        } catch (NoRouteToHostException e) {
            return Optional.of("No route to host");
        } catch (SocketException e) {
            log.error("Other socket exception while running network diagnostics", args, e);
            return Optional.of(String.format("Socket Exception (%s)", e.getClass().getSimpleName()));
        } catch (IOException e) {
            log.error("IO exception while running network diagnostics", args, e);
            return Optional.of(String.format("IO Exception (%s)", e.getClass().getSimpleName()));
        }
    }

    /**
     * Each interface gives one entry per address; the interface name is not recorded.
     */
    private static NetworkStatusDiagnosticForNetworkInterface getNetworkStatusForNetworkInterface(
            NetworkInterface networkInterface) {
        List<NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses = networkInterface
                .inetAddresses()
                .map(NetworkDiagnostics::getNetworkStatusForNetworkInterfaceInetAddress)
                .collect(Collectors.toList());
        return ImmutableNetworkStatusDiagnosticForNetworkInterface.builder()
                .inetAddresses(inetAddresses)
                .build();
    }

    private static NetworkStatusDiagnosticForNetworkInterfaceInetAddress
            getNetworkStatusForNetworkInterfaceInetAddress(InetAddress address) {
        @Safe Optional<String> safeAddress = getSafeAddress(address);
        return ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.builder()
                .safeAddress(safeAddress)
                .addressType(determineAddressType(address))
                .build();
    }

    @VisibleForTesting
    static boolean isInRubix(URI uri) {
        return isRubixClusterLocalHost(uri.getHost());
    }

    /**
     * Matches the suffix with or without the trailing dot of a fully qualified DNS name. The
     * comparison is case-sensitive.
     */
    private static boolean isRubixClusterLocalHost(String hostname) {
        return hostname.endsWith(".svc.cluster.local") || hostname.endsWith(".svc.cluster.local.");
    }

    @VisibleForTesting
    static boolean isInRubixSubnet(InetAddress address) {
        // Returns true at the first subnet that contains the address.
        for (Subnet subnet : RUBIX_SUBNETS) {
            if (subnet.isInSubnet(address)) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    static class Subnet {
        private final byte[] subnetAddress;
        private final int netmask;

        Subnet(byte[] subnetAddress, int netmask) {
            this.subnetAddress = subnetAddress;
            this.netmask = netmask;
        }

        /**
         * A length mismatch rejects the address, so a 16-byte IPv6 address never matches a 4-byte
         * subnet. Each byte is masked by the prefix bits that remain. For /18, bytes 0 and 1 use
         * 0xFF, byte 2 uses 0xC0 and byte 3 uses 0x00.
         */
        boolean isInSubnet(InetAddress address) {
            byte[] addressBytes = address.getAddress();
            if (addressBytes.length != subnetAddress.length) {
                return false;
            }

            int remainingNetmask = netmask;
            for (int i = 0; i < addressBytes.length; i++) {
                int bytemask;
                if (remainingNetmask >= 8) {
                    bytemask = 0b11111111;
                } else {
                    // Keeps the top remainingNetmask bits. With 2 bits left: 0xFF ^ ((1 << 6) - 1)
                    // = 0xFF ^ 0x3F = 0xC0.
                    bytemask = (0b11111111 ^ ((0x1 << (8 - remainingNetmask)) - 1)) & 0b11111111;
                }
                // Clamping at zero makes later bytes use 0xFF ^ ((1 << 8) - 1) = 0, so any value
                // matches.
                remainingNetmask = Math.max(0, remainingNetmask - 8);

                if ((addressBytes[i] & bytemask) != (subnetAddress[i] & bytemask)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Safe
    @Value.Immutable
    @JsonSerialize(as = ImmutableNetworkStatusDiagnostic.class)
    @JsonDeserialize(as = ImmutableNetworkStatusDiagnostic.class)
    interface NetworkStatusDiagnostic {
        List<NetworkStatusDiagnosticForService> services();

        List<NetworkStatusDiagnosticForNetworkInterface> networkInterfaces();
    }

    @Value.Immutable
    @JsonSerialize(as = ImmutableNetworkStatusDiagnosticForService.class)
    @JsonDeserialize(as = ImmutableNetworkStatusDiagnosticForService.class)
    interface NetworkStatusDiagnosticForService {
        @Safe
        String service();

        List<NetworkStatusDiagnosticForServiceUri> uris();
    }

    @Value.Immutable
    @JsonSerialize(as = ImmutableNetworkStatusDiagnosticForServiceUri.class)
    @JsonDeserialize(as = ImmutableNetworkStatusDiagnosticForServiceUri.class)
    interface NetworkStatusDiagnosticForServiceUri {
        Optional<@Safe String> scheme();

        Optional<@Safe String> safeUri();

        /**
         * When validUri is false, successfulNameResolution is also false and scheme and safeUri
         * are absent.
         */
        boolean validUri();

        boolean successfulNameResolution();

        /**
         * Empty unless name resolution succeeded.
         */
        List<NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses();
    }

    @Value.Immutable
    @JsonSerialize(as = ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.class)
    @JsonDeserialize(as = ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.class)
    interface NetworkStatusDiagnosticForServiceUriInetAddress {
        Optional<@Safe String> safeAddress();

        /**
         * True exactly when failureMessage is absent.
         */
        boolean success();

        @Safe
        Optional<String> failureMessage();

        AddressType addressType();
    }

    @Value.Immutable
    @JsonSerialize(as = ImmutableNetworkStatusDiagnosticForNetworkInterface.class)
    @JsonDeserialize(as = ImmutableNetworkStatusDiagnosticForNetworkInterface.class)
    interface NetworkStatusDiagnosticForNetworkInterface {
        List<NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses();
    }

    @Value.Immutable
    @JsonSerialize(as = ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.class)
    @JsonDeserialize(as = ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.class)
    interface NetworkStatusDiagnosticForNetworkInterfaceInetAddress {
        Optional<@Safe String> safeAddress();

        AddressType addressType();
    }

    /**
     * Errors while listing interfaces give an empty list, so the diagnostic is still produced,
     * just without interfaces.
     */
    private static List<NetworkInterface> getNetworkInterfaces() {
        try {
            return NetworkInterface.networkInterfaces().collect(Collectors.toList());
        } catch (SocketException e) {
            log.error("Socket exception while getting network interfaces", e);
            return List.of();
        } catch (RuntimeException e) {
            log.error("Unknown failure while getting network interfaces", e);
            return List.of();
        }
    }

    @Safe
    enum AddressType {
        IPV4,
        IPV6,
        UNKNOWN
    }
}
