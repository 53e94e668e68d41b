/*
 * Starts one TLS server for the whole class, with a JKS store holding two self-signed client keys
 * that doubles as the server's client trust store. The server exposes an Undertow service, a
 * certificate-checked Undertow service and a Jersey resource behind a name-checking filter. Tests
 * drive it through HttpClient, through raw TLS sockets that send hand-written request lines, and
 * through the debug diagnostics endpoint. They then read JSON lines appended under var/log after a
 * recorded byte offset. Two tests stand apart: one runs the thread dumper directly, and one runs
 * log directory cleanup on its own executor.
 */
package com.palantir.witchcraft;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.sls.logging.Entity;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;
import com.palantir.witchcraft.diagnostics.UnstableServiceThreadDumper;
import com.palantir.witchcraft.jersey.filters.SslClientAuthenticationFilter;
import com.palantir.witchcraft.metrics.undertow.UndertowServerMetrics;

import io.undertow.util.Headers;
import io.undertow.util.Methods;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Connection-level behaviour, client certificates and the log-directory diagnostics of a running server. */
class ServerConnectionsTest {
    /**
     * The same name set is given to both the Undertow SslClientAuthenticationService and the
     * Jersey SslClientAuthenticationFilter, so only the trusted-client key is expected to pass
     * either check.
     */
    private static final Set<String> TRUSTED_NAMES = Set.of("trusted-client");
    /**
     * Kept open until stopServer, so the first loopback-service URI points at a port that accepts
     * connections.
     */
    private static ServerSocket probed;
    /**
     * The port of a socket that was closed right away, so the second loopback-service URI points
     * at a port with nothing listening.
     */
    private static int closedPort;
    private static java.nio.file.Path clientKeys;
    private static Witchcraft server;

    @BeforeAll
    static void startServer(@TempDir java.nio.file.Path dir) throws Exception {
        // Port 0 lets the OS choose a free port.
        probed = new ServerSocket(0);
        // Try-with-resources closes this socket at once; only its port number is kept.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // Two self-signed client keys in one JKS store that also serves as the server's client trust store.
        clientKeys = dir.resolve("clients.jks");
        // clientKeys must be assigned before these calls, because keytool writes both key pairs
        // into that one file.
        keytool("trusted-client");
        keytool("other-client");
        // One YAML block points the client-auth truststore at the generated store (password
        // changeit, as keytool sets). The other sets the diagnostics handler logger to DEBUG and
        // lists the open and closed loopback ports as the two URIs of loopback-service.
        server = TestServers.builder(
                        dir,
                        "client-auth-truststore:\n  path: " + clientKeys + "\n  password: changeit\n",
                        "logging:\n  loggers:\n    com.palantir.witchcraft.ConnectionDiagnosticsHandler: DEBUG\n"
                                + "service-discovery:\n  services:\n    loopback-service:\n      uris:\n"
                                + "        - https://localhost:" + probed.getLocalPort() + "\n"
                                + "        - https://localhost:" + closedPort + "\n")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, (witchcraft, i, r) -> {
                    witchcraft.api(service());
                    witchcraft.api(SslClientAuthenticationService.of(certificateService(), () -> TRUSTED_NAMES));
                    witchcraft.api(new SecureResource());
                    witchcraft.api(new SslClientAuthenticationFilter(() -> TRUSTED_NAMES));
                })
                .start();
    }

    @AfterAll
    static void stopServer() throws IOException {
        // The server is stopped before the probed socket is closed.
        server.stop();
        probed.close();
    }

    @Test
    void relative_location_from_an_undertow_service_becomes_absolute() {
        HttpResponse<String> response = TestServers.get(server, "/ctx/api/redirect");
        // The handler sets only "/ctx/target"; the expected header shows the server making it
        // absolute with the https scheme, host and actual port.
        assertThat(response.statusCode()).isEqualTo(302);
        assertThat(response.headers().firstValue("Location"))
                .hasValue("https://localhost:" + server.port() + "/ctx/target");
    }

    @Test
    void unescaped_characters_in_urls_are_served_flagged_and_metered() throws Exception {
        // Records the log size first, so awaitLine only scans lines written by this test's
        // requests.
        long from = size("request.log");
        long before = server.taggedMetrics()
                .meter(UndertowServerMetrics.requestUnescapedCharacterMetricName())
                .getCount();
        // rawGet writes the request line itself, so the '|' reaches the server unescaped;
        // java.net.URI, which HttpClient requests are built on, rejects that character.
        assertThat(rawGet("/ctx/api/plain?q=a|b", "unescaped-agent")).startsWith("HTTP/1.1 200");
        // Without a client certificate the certificate endpoint answers 401.
        assertThat(rawGet("/ctx/api/certificate?q=a|b", "unescaped-agent")).startsWith("HTTP/1.1 401");
        assertThat(rawGet("/ctx/api/plain?q=ab", "escaped-agent")).startsWith("HTTP/1.1 200");

        // Waits for the request log line of the /plain request that names the unescaped character,
        // then checks that it also carries the URL flag.
        assertThat(awaitLine("request.log", from, "\"_unescapedCharacter\":\"|\"", "/plain"))
                .contains("\"_unescapedCharactersInUrl\":true");
        // Only the served request counts: not the 401, nor the request without such characters.
        assertThat(server.taggedMetrics()
                        .meter(UndertowServerMetrics.requestUnescapedCharacterMetricName())
                        .getCount())
                .isEqualTo(before + 1);
    }

    @Test
    void first_request_on_a_connection_is_logged_at_debug() throws Exception {
        long from = size("service.log");
        // System.nanoTime makes the agent unique, so a log line from an earlier connection cannot
        // match.
        String agent = "diagnostics-agent-" + System.nanoTime();
        assertThat(rawGet("/ctx/api/plain", agent)).startsWith("HTTP/1.1 200");
        // The DEBUG level, response status and a TLS_ cipher name are all expected on the single
        // line of the first request on the new connection.
        assertThat(awaitLine("service.log", from, "First request on new connection", agent))
                .contains("\"level\":\"DEBUG\"", "responseStatus", "200", "tlsCipher", "TLS_");
    }

    @Test
    void client_certificates_with_a_trusted_name_pass_and_others_get_401() throws Exception {
        // Each client presents just one of the two keys; both keys are in the server's trust
        // store, so only the name check can reject other-client.
        HttpClient trusted = clientWith("trusted-client");
        HttpClient other = clientWith("other-client");
        // The first path is the Undertow certificate service and the second is the Jersey resource
        // behind the filter, so both name checks are exercised.
        for (String path : List.of("/ctx/api/certificate", "/ctx/api/secure")) {
            HttpRequest request = HttpRequest.newBuilder(TestServers.uri(server, path)).build();
            HttpResponse<String> ok = trusted.send(request, HttpResponse.BodyHandlers.ofString());
            assertThat(ok.statusCode()).as(path).isEqualTo(200);
            assertThat(ok.body()).isEqualTo("let in");
            assertThat(other.send(request, HttpResponse.BodyHandlers.ofString()).statusCode())
                    .as(path)
                    .isEqualTo(401);
            // A plain TestServers.get request, which the test expects to be rejected on both
            // paths.
            HttpResponse<String> anonymous = TestServers.get(server, path);
            assertThat(anonymous.statusCode()).as(path).isEqualTo(401);
        }
        // The filter's body for a request that carries no certificate chain.
        assertThat(TestServers.get(server, "/ctx/api/secure").body()).isEqualTo("No certificate chain found!");
    }

    @Test
    void networking_status_reports_the_configured_service_uris() throws Exception {
        // The debug diagnostics endpoint takes the shared debug secret as a bearer token.
        HttpResponse<String> response = TestServers.get(server, "/ctx/debug/diagnostic/witchcraft.networking.status.v1",
                "Authorization", "Bearer " + TestServers.DEBUG_SECRET);
        assertThat(response.statusCode()).isEqualTo(200);
        // JSON pointer to the first entry of the services array, which is loopback-service.
        JsonNode service = new ObjectMapper().readTree(response.body()).at("/services/0");
        assertThat(service.get("service").asText()).isEqualTo("loopback-service");
        assertThat(service.get("uris")).hasSize(2).allSatisfy(uri -> {
            assertThat(uri.get("scheme").asText()).isEqualTo("https");
            assertThat(uri.get("validUri").asBoolean()).isTrue();
            assertThat(uri.get("successfulNameResolution").asBoolean()).isTrue();
        });
        // The first URI uses the probed port, so at least one resolved address connects; the
        // second URI uses closedPort, so one of its addresses is expected to fail with "Couldn't
        // connect".
        assertThat(service.at("/uris/0/inetAddresses")).anySatisfy(address -> {
            assertThat(address.get("safeAddress").asText()).isEqualTo("127.0.0.1");
            assertThat(address.get("success").asBoolean()).isTrue();
        });
        assertThat(service.at("/uris/1/inetAddresses")).anySatisfy(address -> {
            assertThat(address.get("success").asBoolean()).isFalse();
            assertThat(address.get("failureMessage").asText()).isEqualTo("Couldn't connect");
        });
    }

    @Test
    void unstable_service_thread_dumper_dumps_threads_past_the_saturation_threshold() throws Exception {
        long serviceFrom = size("service.log");
        long diagnosticFrom = size("diagnostic.log");
        // Runs the dumper once just under and once at the level the test expects to trigger; the
        // 0.84 run must not log the saturation warning.
        UnstableServiceThreadDumper.create(() -> 0.84, Entity.of("test", "1.0.0")).run();
        UnstableServiceThreadDumper.create(() -> 0.85, Entity.of("test", "1.0.0")).run();
        // awaitLine returns the first matching line, so a warning from the 0.84 run would come
        // back first and fail the doesNotContain check.
        assertThat(awaitLine("service.log", serviceFrom, "Worker saturation exceeds the unstable threshold"))
                .contains("0.85")
                .doesNotContain("0.84");
        // The dump goes to diagnostic.log; "Reference Handler" is a JVM thread that is present in
        // every dump.
        assertThat(awaitLine("diagnostic.log", diagnosticFrom, "UnstableServiceThreadDumper"))
                .contains("Reference Handler");
    }

    @Test
    void log_directory_cleanup_deletes_files_older_than_31_days(@TempDir java.nio.file.Path logs) throws Exception {
        java.nio.file.Path old = Files.writeString(logs.resolve("service-old.log"), "old");
        java.nio.file.Path recent = Files.writeString(logs.resolve("service-recent.log"), "recent");
        // The 32-day and 30-day ages sit on either side of the 31-day limit in the test's name, so
        // exactly one file should be deleted.
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(Duration.ofDays(32))));
        Files.setLastModifiedTime(recent, FileTime.from(Instant.now().minus(Duration.ofDays(30))));
        // Runs the first check at once instead of a minute after start.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
                // Keeps the task's own period and only replaces the initial delay with 0.
                return super.scheduleAtFixedRate(task, 0, period, unit);
            }
        };
        LogDirectoryCleanup cleanup = new LogDirectoryCleanup(
                executor, logs, java.time.Clock.systemUTC(), LoggingMetrics.of(new DefaultTaggedMetricRegistry()));
        try {
            cleanup.start();
            // Polls for up to 10 seconds for the old file to disappear; the assertions then check
            // both files.
            long deadline = System.currentTimeMillis() + 10_000;
            while (Files.exists(old) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertThat(old).doesNotExist();
            assertThat(recent).exists();
        } finally {
            // The cleanup is stopped before its executor is shut down.
            cleanup.stop();
            executor.shutdownNow();
        }
    }

    private static UndertowService service() {
        // The lambda receives the runtime handle and returns two GET endpoints: one sends a 302
        // with a relative Location, the other sends "plain".
        return runtime -> List.of(
                endpoint("redirect", exchange -> {
                    exchange.setStatusCode(302);
                    exchange.getResponseHeaders().put(Headers.LOCATION, "/ctx/target");
                    exchange.endExchange();
                }),
                endpoint("plain", exchange -> exchange.getResponseSender().send("plain")));
    }

    private static UndertowService certificateService() {
        return runtime -> List.of(endpoint("certificate", exchange -> exchange.getResponseSender().send("let in")));
    }

    /**
     * Every endpoint is a GET at "/" plus its name under the ConnectionsService service name; the
     * server serves them below /ctx/api.
     */
    private static Endpoint endpoint(String name, io.undertow.server.HttpHandler handler) {
        return Endpoint.builder()
                .method(Methods.GET)
                .template("/" + name)
                .serviceName("ConnectionsService")
                .name(name)
                .handler(handler)
                .build();
    }

    @Path("/secure")
    public static final class SecureResource {
        @GET
        public String secure() {
            return "let in";
        }
    }

    /** Sends a raw GET on a new TLS connection and returns the whole response. */
    private static String rawGet(String target, String userAgent) throws IOException {
        // TestServers.TRUST_ALL accepts the server's certificate, and each call opens a new
        // connection, which the first-request debug log relies on.
        try (SSLSocket socket = (SSLSocket)
                TestServers.TRUST_ALL.getSocketFactory().createSocket("localhost", server.port())) {
            // A 30-second read timeout bounds a response that never completes.
            socket.setSoTimeout(30_000);
            // "Connection: close" makes the server close the socket after the response, so
            // readAllBytes returns at end of stream.
            socket.getOutputStream().write(("GET " + target + " HTTP/1.1\r\nHost: localhost\r\nUser-Agent: "
                            + userAgent + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            return new String(socket.getInputStream().readAllBytes(), UTF_8);
        }
    }

    private static long size(String log) throws IOException {
        // Resolved against the working directory; a missing file counts as size 0, so later reads
        // start from its beginning.
        java.nio.file.Path file = java.nio.file.Path.of("var/log", log);
        return Files.exists(file) ? Files.size(file) : 0;
    }

    /** Waits for a line written to var/log/{log} after offset {@code from} that contains all the needles. */
    private static String awaitLine(String log, long from, String... needles) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            String written;
            // Reopens the file on each pass and skips the first from bytes, so only text appended
            // since the offset is searched.
            try (InputStream in = new FileInputStream("var/log/" + log)) {
                in.skipNBytes(from);
                written = new String(in.readAllBytes(), UTF_8);
            }
            for (String line : written.split("\n")) {
                // A line matches only if it contains every needle.
                if (List.of(needles).stream().allMatch(line::contains)) {
                    return line;
                }
            }
            // Fails with the log name and needles once the 10-second deadline has passed; until
            // then, sleeps 50 ms and rereads.
            assertThat(System.currentTimeMillis()).as("a line in %s with %s", log, List.of(needles)).isLessThan(deadline);
            Thread.sleep(50);
        }
    }

    private static void keytool(String name) throws Exception {
        // Runs the keytool from the running JDK to add a 2048-bit RSA self-signed pair, valid for
        // 30 days, with CN set to the alias. The store and key passwords are both changeit,
        // matching the server config and clientWith.
        Process keytool = new ProcessBuilder(java.nio.file.Path.of(System.getProperty("java.home"), "bin", "keytool")
                                .toString(),
                        "-genkeypair", "-keystore", clientKeys.toString(), "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit",
                        "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + name)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        // A non-zero exit code fails the setup before the server starts.
        assertThat(keytool.waitFor()).isZero();
    }

    /** A client presenting only the named key and trusting any server. */
    private static HttpClient clientWith(String name) throws Exception {
        // Loads a fresh copy of the shared store each time, so deleting an entry does not touch
        // the file.
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(clientKeys)) {
            keys.load(in, "changeit".toCharArray());
        }
        // Removes the other alias, so the key manager has only the named key to present; any name
        // besides trusted-client removes trusted-client.
        keys.deleteEntry(name.equals("trusted-client") ? "other-client" : "trusted-client");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Accepts any server chain, since the server's certificate is not in this client store.
        context.init(keyManagers.getKeyManagers(), new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return HttpClient.newBuilder().sslContext(context).version(HttpClient.Version.HTTP_1_1).build();
    }
}
