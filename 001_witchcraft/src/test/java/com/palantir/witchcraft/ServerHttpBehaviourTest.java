/*
 * Starts one shared server with HTTP/2, response gzip, gzip request inflation and a one-second
 * idle timeout, then drives it through the JDK HttpClient and raw TLS sockets to check deadlines,
 * compression, standard response headers, idle closing, method handling, cookie attributes and
 * protocol negotiation. The endpoints come from service(), built with the endpoint helper and
 * registered once in startServer; every test uses that server, and stopServer closes it after all
 * of them. RUN is a random marker put into query strings so requestLogLine can find the log line
 * of one particular request. socket() and exchange() speak raw HTTP/1.1 where the client would
 * hide the wire format.
 */
package com.palantir.witchcraft;

import static org.assertj.core.api.Assertions.assertThat;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.deadlines.Deadlines;
import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;

import io.undertow.server.handlers.CookieImpl;
import io.undertow.util.Headers;
import io.undertow.util.Methods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Headers, compression, deadlines, connections and HTTP/2 of a running server (jobs 45-50, 54). */
class ServerHttpBehaviourTest {
    /**
     * A 2 MiB body (one byte per character in UTF-8) served by /big; it is large enough that the
     * server gzips it, while the short /deadline reply is checked to stay uncompressed.
     */
    private static final String BIG = "x".repeat(2 * 1024 * 1024);
    private static final String RUN = java.util.UUID.randomUUID().toString();
    private static Witchcraft server;

    @BeforeAll
    static void startServer(@TempDir Path dir) {
        // The one-second idle timeout produces the "Keep-Alive: timeout=1" header and the
        // connection close checked in the keep-alive test. The two strategies are expected back,
        // in this order and comma-joined, in the Node-Selection-Strategy header.
        server = TestServers.builder(dir, "server:\n  http2: true\n  gzip: true\n  inflate-gzip-requests: true\n"
                        + "  idle-connection-timeout: 1 second\n", "")
                .recommendedNodeSelectionStrategy(
                        RecommendedNodeSelectionStrategy.BALANCED, RecommendedNodeSelectionStrategy.PIN_UNTIL_ERROR)
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class,
                        (witchcraft, install, runtime) -> witchcraft.api(service()))
                .start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void deadlines_come_from_the_endpoint_tag_and_the_header_and_expiry_is_logged() throws Exception {
        // With no header the deadline comes from the endpoint's "server-deadline: 30 seconds" tag,
        // so the remaining time must lie between 20 and 30 seconds; a "none" reply would make
        // parseLong throw.
        long tagOnly = Long.parseLong(TestServers.get(server, "/ctx/api/deadline?" + RUN).body());
        assertThat(tagOnly).isBetween(20_000L, 30_000L);
        // A header value of 5 gives at most 5000 ms, so the header is read as seconds and
        // overrides the longer 30-second tag.
        long header = Long.parseLong(TestServers.get(server, "/ctx/api/deadline", Deadlines.DEADLINE_HEADER, "5").body());
        assertThat(header).isBetween(1L, 5_000L);

        // A zero deadline has already expired. Only the request log is checked here, not the
        // response.
        TestServers.get(server, "/ctx/api/deadline?expired-" + RUN, Deadlines.DEADLINE_HEADER, "0");
        assertThat(requestLogLine("?expired-" + RUN)).contains("\"_deadlineExpired\":true");
        // The tag-only request from the start of the test must not carry the expired flag.
        assertThat(requestLogLine("/deadline?" + RUN)).doesNotContain("_deadlineExpired");
    }

    @Test
    void gzips_large_responses_and_inflates_gzip_requests() throws Exception {
        // The body is read as a raw stream, so the test decompresses the gzip bytes itself.
        HttpResponse<InputStream> big = TestServers.CLIENT.send(
                HttpRequest.newBuilder(TestServers.uri(server, "/ctx/api/big")).header("Accept-Encoding", "gzip").build(),
                HttpResponse.BodyHandlers.ofInputStream());
        assertThat(big.headers().firstValue("Content-Encoding")).hasValue("gzip");
        try (InputStream body = new GZIPInputStream(big.body())) {
            assertThat(new String(body.readAllBytes(), StandardCharsets.UTF_8)).isEqualTo(BIG);
        }
        // Accepting gzip is not enough on its own: the short deadline reply comes back without
        // Content-Encoding.
        assertThat(TestServers.get(server, "/ctx/api/deadline", "Accept-Encoding", "gzip").headers()
                .firstValue("Content-Encoding")).isEmpty();

        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write("hello gzip".getBytes(StandardCharsets.UTF_8));
        }
        // The echo endpoint returns its body as plain text, so getting "hello gzip" back shows the
        // server inflated the compressed request before the handler read it.
        HttpResponse<String> echo = TestServers.send(HttpRequest.newBuilder(TestServers.uri(server, "/ctx/api/echo?" + RUN))
                .header("Content-Encoding", "gzip")
                .POST(HttpRequest.BodyPublishers.ofByteArray(gzipped.toByteArray())));
        assertThat(echo.body()).isEqualTo("hello gzip");
        assertThat(requestLogLine("/echo?" + RUN)).contains("\"Content-Encoding\":\"gzip\"");
    }

    @Test
    void adds_server_timing_and_node_selection_headers() {
        HttpResponse<String> response = TestServers.get(server, "/ctx/status/liveness");
        assertThat(response.headers().firstValue("Server")).hasValue("test/1.0.0");
        // The duration must have exactly three decimals, for example "server;dur=0.412".
        assertThat(response.headers().firstValue("Server-Timing")).hasValueSatisfying(
                value -> assertThat(value).matches("server;dur=\\d+\\.\\d{3}"));
        assertThat(response.headers().firstValue("Node-Selection-Strategy")).hasValue("BALANCED,PIN_UNTIL_ERROR");
    }

    @Test
    void sends_keep_alive_headers_and_closes_idle_connections() throws Exception {
        long start = System.nanoTime(); // before connecting, so a slow client cannot eat into the second
        try (SSLSocket socket = socket()) {
            String response = exchange(socket, "GET /ctx/status/liveness HTTP/1.1\r\nHost: localhost\r\n\r\n");
            assertThat(response).containsIgnoringCase("\r\nConnection: keep-alive\r\n")
                    .containsIgnoringCase("\r\nKeep-Alive: timeout=1\r\n");
            // After the one-second idle timeout the server closes the connection and read returns
            // -1. A server that never closed would make read throw after the 10-second socket
            // timeout instead.
            assertThat(socket.getInputStream().read()).isEqualTo(-1);
            // Elapsed milliseconds; the lower bound is a little under one second to allow for
            // timer granularity.
            assertThat((System.nanoTime() - start) / 1_000_000).isBetween(900L, 9_000L);
        }
    }

    @Test
    void rejects_trace_and_answers_asterisk_options() throws Exception {
        assertThat(TestServers.send(HttpRequest.newBuilder(TestServers.uri(server, "/ctx/status/liveness"))
                .method("TRACE", HttpRequest.BodyPublishers.noBody())).statusCode()).isEqualTo(405);
        try (SSLSocket socket = socket()) {
            // Sent over the raw socket so the request target can be the asterisk form.
            String response = exchange(socket, "OPTIONS * HTTP/1.1\r\nHost: localhost\r\n\r\n");
            assertThat(response).startsWith("HTTP/1.1 200");
            // "Allow: " is 7 characters long. containsExactly requires one Allow header line per
            // method, in this sorted order.
            assertThat(response.lines().filter(line -> line.startsWith("Allow: ")).map(line -> line.substring(7)))
                    .containsExactly("DELETE", "GET", "HEAD", "OPTIONS", "POST", "PUT");
        }
    }

    @Test
    void cookies_are_secure_and_lose_same_site_none_on_incompatible_agents() {
        List<String> modern = TestServers.get(server, "/ctx/api/cookie", "User-Agent", "Mozilla/5.0 Chrome/120.0")
                .headers().allValues("Set-Cookie");
        // A current Chrome agent keeps SameSite=None and gets the secure flag.
        assertThat(modern).singleElement().satisfies(cookie -> assertThat(cookie).containsIgnoringCase("; secure")
                .contains("SameSite=None"));
        List<String> ios12 = TestServers.get(server, "/ctx/api/cookie", "User-Agent",
                        "Mozilla/5.0 (iPhone; CPU iPhone OS 12_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko)")
                .headers().allValues("Set-Cookie");
        // An iOS 12 agent still gets a secure cookie, but the SameSite attribute is removed
        // entirely.
        assertThat(ios12).singleElement().satisfies(cookie -> assertThat(cookie).containsIgnoringCase("; secure")
                .doesNotContain("SameSite"));
    }

    @Test
    void negotiates_http2_over_tls() throws Exception {
        // This client asks for HTTP/2 and trusts the test server's certificate through
        // TestServers.TRUST_ALL.
        HttpClient http2 = HttpClient.newBuilder().sslContext(TestServers.TRUST_ALL).version(HttpClient.Version.HTTP_2)
                .build();
        HttpResponse<String> response = http2.send(
                HttpRequest.newBuilder(TestServers.uri(server, "/ctx/status/liveness")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(response.version()).isEqualTo(HttpClient.Version.HTTP_2);
        assertThat(response.statusCode()).isEqualTo(200);
        // The same endpoint still answers the client used by TestServers.get over HTTP/1.1.
        assertThat(TestServers.get(server, "/ctx/status/liveness").version()).isEqualTo(HttpClient.Version.HTTP_1_1);
    }

    private static UndertowService service() {
        // /deadline replies with the remaining deadline in milliseconds, or "none" when there is
        // none. /echo replies with its decoded request body.
        return runtime -> List.of(
                endpoint(Methods.GET, "/deadline", exchange -> exchange.getResponseSender().send(
                        Deadlines.getRemainingDeadline().map(left -> String.valueOf(left.toMillis())).orElse("none")))
                        .addTags("server-deadline: 30 seconds").build(),
                endpoint(Methods.GET, "/big", exchange -> {
                    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain");
                    exchange.getResponseSender().send(BIG);
                }).build(),
                endpoint(Methods.POST, "/echo", exchange -> exchange.getResponseSender().send(
                        new String(exchange.getInputStream().readAllBytes(), StandardCharsets.UTF_8))).build(),
                endpoint(Methods.GET, "/cookie", exchange -> {
                    // The handler asks for SameSite=None; the secure flag and the per-agent
                    // removal of SameSite checked above come from the server.
                    exchange.setResponseCookie(new CookieImpl("session", "abc").setSameSiteMode("None"));
                    exchange.getResponseSender().send("cookie");
                }).build());
    }

    private static Endpoint.Builder endpoint(
            io.undertow.util.HttpString method, String template, io.undertow.server.HttpHandler handler) {
        // The endpoint name is the template without its leading slash, so "/deadline" becomes
        // "deadline".
        return Endpoint.builder().method(method).template(template).serviceName("Behaviour").name(template.substring(1))
                .handler(handler);
    }

    private static SSLSocket socket() throws IOException {
        SSLSocket socket = (SSLSocket) TestServers.TRUST_ALL.getSocketFactory().createSocket("localhost", server.port());
        // With a 10-second read timeout, a server that never answers or never closes fails the
        // test instead of hanging it.
        socket.setSoTimeout(10_000);
        return socket;
    }

    /** Sends a raw request and returns the response head, reading past a body of the given Content-Length. */
    private static String exchange(SSLSocket socket, String request) throws IOException {
        socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
        StringBuilder head = new StringBuilder();
        InputStream in = socket.getInputStream();
        // The head is read one byte at a time until the blank line, so no byte of the body is
        // consumed by accident. End of stream stops the loop early.
        while (!head.toString().endsWith("\r\n\r\n")) {
            int next = in.read();
            if (next < 0) {
                break;
            }
            // Casting each byte to a char assumes the response head is ASCII.
            head.append((char) next);
        }
        String text = head.toString();
        // The (?is) flags make the match case-insensitive and let it span lines. For example,
        // "Content-Length: 2" gives 2; with no such header, 0 bytes are read.
        int length = text.toLowerCase().contains("content-length: ")
                ? Integer.parseInt(text.replaceAll("(?is).*content-length: (\\d+).*", "$1")) : 0;
        // Draining the body leaves the stream at the end of the message, so the keep-alive test's
        // next read can only see the server's close.
        in.readNBytes(length);
        return text;
    }

    private static String requestLogLine(String pathPart) throws Exception {
        // Waits up to 10 seconds, because the request log may be written after the response is
        // received.
        return TestServers.awaitLine(Path.of("var/log/request.log"), pathPart, Duration.ofSeconds(10));
    }
}
