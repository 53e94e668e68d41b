/*
 * Starts a server with at most two workers and a 100-byte default request limit, serving a Conjure
 * service, a Jersey resource and a health check whose state the tests can change. It then checks
 * 503 shedding with its Qos-Reason header, body-size refusals, readiness and per-source connection
 * limits. The concurrency tests park requests in /hold: hold() sends a request asynchronously and
 * waits on the entered semaphore until the handler runs. releaseAll() counts down the shared
 * release latch, expects 200 from every held request, and waits for server.worker.active to reach
 * zero so the next test starts with idle workers.
 */
package com.palantir.witchcraft;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.codahale.metrics.Gauge;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.TypeMarker;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;
import com.palantir.witchcraft.jersey.LimitRequestSize;

import io.undertow.util.Methods;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Limits of the running server. With max-threads 2 the per-agent, per-user and per-org limits are 1 request in
 * flight, and a third active worker is refused; requests are held in the {@code /hold} endpoint to reach them.
 */
class ServerLimitsTest {
    /**
     * The /hold handler adds one permit each time it is entered, and hold() takes one, so each
     * call to hold() matches one request that is actually occupying a worker.
     */
    private static final Semaphore entered = new Semaphore(0);
    /**
     * A counter that gives every post a distinct User-Agent, so the body-size tests never run into
     * the per-agent limit.
     */
    private static final AtomicInteger posts = new AtomicInteger();
    /**
     * Starts as ERROR so readiness first fails. It is set to HEALTHY once and never set back.
     */
    private static final AtomicReference<HealthState> health = new AtomicReference<>(HealthState.ERROR);
    /**
     * This field is volatile because hold() replaces it on the test thread while worker threads
     * read it. Its initial count of zero means a /hold request that was not preceded by hold()
     * does not block.
     */
    private static volatile CountDownLatch release = new CountDownLatch(0);
    private static java.nio.file.Path dir;
    private static Witchcraft server;

    @BeforeAll
    static void startServer(@TempDir java.nio.file.Path tempDir) throws IOException {
        dir = tempDir;
        // The 100-byte default limit is why a 200-character body is refused on endpoints without
        // their own limit.
        Witchcraft.Builder builder =
                TestServers.builder(dir, "server:\n  min-threads: 1\n  max-threads: 2\n", "").maxRequestSizeBytes(100);
        // Written before the server is built, so the first runtime configuration it loads already
        // gives the "blocked" agent zero concurrency.
        writeRuntime("  clientConcurrency:\n    blocked: 0\n");
        server = builder.build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, (w, i, r) -> {
            w.api(service());
            w.api(new JerseyResource());
            // The supplier reads the atomic on every check, so health.set takes effect without
            // re-registering anything.
            w.healthChecks().register("TEST_HEALTH", () -> HealthCheckResult.builder()
                    .state(health.get())
                    .build());
        }).start();
    }

    @AfterAll
    static void stopServer() {
        // Counting down lets any handler still waiting return before the server stops.
        release.countDown();
        server.stop();
    }

    @Test
    void limits_concurrent_requests_per_user_agent() throws Exception {
        List<CompletableFuture<HttpResponse<String>>> held = new ArrayList<>();
        try {
            // While agent/1.0 holds its single slot, agent/2.0 is refused, so the limit is keyed
            // on the agent name and ignores the version.
            hold(held, "User-Agent", "agent/1.0");
            for (String path : List.of("/ctx/api/plain", "/ctx/api/jersey/plain")) {
                HttpResponse<String> refused = TestServers.get(server, path, "User-Agent", "agent/2.0");
                assertThat(refused.statusCode()).isEqualTo(503);
                assertThat(refused.headers().firstValue("Qos-Reason")).hasValue("user-agent-concurrency");
            }
            // A different agent name still gets the second worker.
            assertThat(TestServers.get(server, "/ctx/api/plain", "User-Agent", "other/1.0").statusCode())
                    .isEqualTo(200);
        } finally {
            releaseAll(held);
        }
    }

    @Test
    void enforces_configured_client_limits_until_a_reload_lifts_them() throws Exception {
        for (String path : List.of("/ctx/api/plain", "/ctx/api/jersey/plain")) {
            // A configured limit of zero refuses even when nothing is in flight, and this refusal
            // carries no Qos-Reason header.
            HttpResponse<String> refused = TestServers.get(server, path, "User-Agent", "blocked/1.0");
            assertThat(refused.statusCode()).isEqualTo(503);
            assertThat(refused.headers().firstValue("Qos-Reason")).isEmpty();
        }
        // Rewriting runtime.yml without the limit lifts it once the server reloads, which await
        // polls for up to 10 seconds.
        writeRuntime("");
        assertThat(await(() -> TestServers.get(server, "/ctx/api/plain", "User-Agent", "blocked/1.0").statusCode()
                        == 200))
                .isTrue();
    }

    @Test
    void limits_concurrent_requests_per_user_service_user_and_org() throws Exception {
        // Each row holds the first token's claims, the second token's claims and the expected
        // reason. The same user and org gives user-concurrency; a subject with no org gives
        // service-user-concurrency; two subjects in one org give org-concurrency.
        String[][] cases = {
            {"{\"sub\":\"user\",\"org\":\"org\"}", "{\"sub\":\"user\",\"org\":\"org\"}", "user-concurrency"},
            {"{\"sub\":\"service\"}", "{\"sub\":\"service\"}", "service-user-concurrency"},
            {"{\"sub\":\"one\",\"org\":\"org\"}", "{\"sub\":\"two\",\"org\":\"org\"}", "org-concurrency"},
        };
        for (String[] limit : cases) {
            List<CompletableFuture<HttpResponse<String>>> held = new ArrayList<>();
            try {
                // The agent names differ between the two requests, so the per-agent limit cannot
                // be the one that trips.
                hold(held, "User-Agent", "first-" + limit[2] + "/1.0", "Authorization", bearer(limit[0]));
                HttpResponse<String> refused = TestServers.get(server, "/ctx/api/plain",
                        "User-Agent", "second-" + limit[2] + "/1.0", "Authorization", bearer(limit[1]));
                assertThat(refused.statusCode()).isEqualTo(503);
                assertThat(refused.headers().firstValue("Qos-Reason")).hasValue(limit[2]);
            } finally {
                releaseAll(held);
            }
        }
    }

    @Test
    void sheds_requests_while_all_workers_are_busy() throws Exception {
        List<CompletableFuture<HttpResponse<String>>> held = new ArrayList<>();
        try {
            hold(held, "User-Agent", "one/1.0");
            // Two held requests occupy both workers allowed by max-threads 2, so a third agent is
            // shed with oversaturation.
            hold(held, "User-Agent", "two/1.0");
            for (String path : List.of("/ctx/api/plain", "/ctx/api/jersey/plain")) {
                HttpResponse<String> refused = TestServers.get(server, path, "User-Agent", "three/1.0");
                assertThat(refused.statusCode()).isEqualTo(503);
                assertThat(refused.headers().firstValue("Qos-Reason")).hasValue("oversaturation");
            }
        } finally {
            releaseAll(held);
        }
    }

    @Test
    void refuses_request_bodies_above_the_limits() {
        String small = "x".repeat(200);
        String large = "x".repeat(2000);
        // The JSON-quoted body is 202 bytes, above the 100-byte default. The tag raises the limit
        // to 1kb, which admits 202 bytes but not 2002.
        assertThat(post("/ctx/api/body", small)).isEqualTo(413);
        assertThat(post("/ctx/api/tagged-body", small)).isEqualTo(200);
        assertThat(post("/ctx/api/tagged-body", large)).isEqualTo(413);
        // Jersey follows the same rules: LimitRequestSize(1000) admits 200 characters but not
        // 2000.
        assertThat(post("/ctx/api/jersey/body", small)).isEqualTo(413);
        assertThat(post("/ctx/api/jersey/limited-body", small)).isEqualTo(200);
        assertThat(post("/ctx/api/jersey/limited-body", large)).isEqualTo(413);
    }

    @Test
    void readiness_fails_while_a_health_check_is_in_error() throws Exception {
        // Readiness includes health, so it reports 503 while the check is in ERROR, yet ordinary
        // API requests are still served.
        assertThat(TestServers.get(server, "/ctx/status/readiness").statusCode()).isEqualTo(503);
        assertThat(TestServers.get(server, "/ctx/api/plain", "User-Agent", "ready/1.0").statusCode())
                .isEqualTo(200);
        health.set(HealthState.HEALTHY);
        // With the 100 ms health cache, the new state shows up within a few polls.
        assertThat(await(() -> TestServers.get(server, "/ctx/status/readiness").statusCode() == 200))
                .isTrue();
    }

    @Test
    void refuses_connections_above_the_limit_per_source(@TempDir java.nio.file.Path otherDir) throws Exception {
        // A separate server, so its per-source limit of 2 cannot disturb the shared server's
        // state.
        Witchcraft other = TestServers.builder(otherDir, "server:\n  max-connections-per-source: 2\n", "")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, (w, i, r) -> {})
                .start();
        try (Socket first = new Socket("localhost", other.port());
                Socket second = new Socket("localhost", other.port())) {
            // Waits until the utilization gauge reaches 1.0 before opening the third connection,
            // so the two open connections have been counted.
            assertThat(await(() -> gauge(other, "server.connection.per-source.utilization-max") >= 1.0))
                    .isTrue();
            try (Socket third = new Socket("localhost", other.port())) {
                third.setSoTimeout(10_000);
                // Either an orderly close (-1) or a SocketException counts as the server refusing
                // the third connection.
                assertThat(closedByServer(third)).isTrue();
            }
            first.setSoTimeout(200);
            // The first connection must still be open: a read with nothing to receive times out
            // after 200 ms rather than returning -1.
            assertThatThrownBy(() -> first.getInputStream().read()).isInstanceOf(SocketTimeoutException.class);
        } finally {
            other.stop();
        }
    }

    /** Sends a request to {@code /hold} and waits until the endpoint holds it. */
    private static void hold(List<CompletableFuture<HttpResponse<String>>> held, String... headers)
            throws InterruptedException {
        // A new latch is created only for the first hold of a batch, so every request in the batch
        // waits on the same latch and is released together.
        if (held.isEmpty()) {
            release = new CountDownLatch(1);
        }
        held.add(TestServers.CLIENT.sendAsync(
                HttpRequest.newBuilder(TestServers.uri(server, "/ctx/api/hold")).headers(headers).build(),
                HttpResponse.BodyHandlers.ofString()));
        // Returns only after the handler has started, so the request is occupying a worker when
        // the caller sends its next request.
        assertThat(entered.tryAcquire(10, TimeUnit.SECONDS)).isTrue();
    }

    /** Lets the held requests finish and waits until no worker is busy. */
    private static void releaseAll(List<CompletableFuture<HttpResponse<String>>> held) throws Exception {
        release.countDown();
        for (CompletableFuture<HttpResponse<String>> response : held) {
            assertThat(response.get(10, TimeUnit.SECONDS).statusCode()).isEqualTo(200);
        }
        // The worker gauge can lag behind the responses, so it is polled until no worker is busy.
        assertThat(await(() -> gauge(server, "server.worker.active") == 0)).isTrue();
    }

    /** Each from its own agent: an agent's lease is only returned once its exchange completes. */
    private static int post(String path, String body) {
        // Jersey resources consume text/plain, while the Conjure endpoints deserialize JSON, so
        // their body is sent as a quoted string.
        boolean jersey = path.contains("/jersey/");
        return TestServers.send(HttpRequest.newBuilder(TestServers.uri(server, path))
                        .header("User-Agent", "poster-" + posts.incrementAndGet() + "/1.0")
                        .header("Content-Type", jersey ? "text/plain" : "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(jersey ? body : "\"" + body + "\"")))
                .statusCode();
    }

    /** An unsigned token with the given claims. */
    private static String bearer(String claims) {
        // Each part is encoded with URL-safe Base64 without padding, as in a JWT. The header
        // declares no algorithm, and the signature is fixed text.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return "Bearer " + encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".signature";
    }

    private static void writeRuntime(String userAgentLimits) throws IOException {
        // enforce-user-agent-concurrency stays on in every version of the file; only the appended
        // client limits change.
        Files.writeString(dir.resolve("runtime.yml"), "health-checks:\n  shared-secret: " + TestServers.HEALTH_SECRET
                + "\n  include-health-in-readiness: true\n  cache-expiration: 100 milliseconds\n"
                + "user-agent-limits:\n  enforce-user-agent-concurrency: true\n" + userAgentLimits);
    }

    private static double gauge(Witchcraft witchcraft, String name) {
        // Finds the first metric whose safe name matches and reads its gauge as a number. It
        // throws if no such metric exists.
        return witchcraft.taggedMetrics().getMetrics().entrySet().stream()
                .filter(entry -> entry.getKey().safeName().equals(name))
                .map(entry -> ((Number) ((Gauge<?>) entry.getValue()).getValue()).doubleValue())
                .findFirst()
                .orElseThrow();
    }

    private static boolean await(Supplier<Boolean> condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. On timeout it returns false instead of throwing,
        // so each caller asserts the result.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private static boolean closedByServer(Socket socket) throws IOException {
        try {
            return socket.getInputStream().read() == -1;
        } catch (SocketException e) {
            return true;
        }
    }

    private static UndertowService service() {
        return runtime -> List.of(
                Endpoint.builder()
                        .method(Methods.GET)
                        .template("/hold")
                        .serviceName("LimitsService")
                        .name("hold")
                        .handler(exchange -> {
                            // The permit is released before blocking, so hold() can return while
                            // this handler still occupies its worker.
                            entered.release();
                            // The wait is bounded at 10 seconds and its result is ignored, so
                            // after a timeout the handler answers "held" anyway.
                            release.await(10, TimeUnit.SECONDS);
                            exchange.getResponseSender().send("held");
                        })
                        .build(),
                Endpoint.builder()
                        .method(Methods.GET)
                        .template("/plain")
                        .serviceName("LimitsService")
                        .name("plain")
                        .handler(exchange -> exchange.getResponseSender().send("plain"))
                        .build(),
                bodyEndpoint(runtime, "body"),
                bodyEndpoint(runtime, "tagged-body", "server-limit-request-size: 1kb"));
    }

    /** Reads its body through the runtime, as generated endpoints do. */
    private static Endpoint bodyEndpoint(UndertowRuntime runtime, String name, String... tags) {
        // The holder lets the handler refer to the Endpoint it belongs to. deserialize receives
        // that endpoint, and the endpoint's tags carry the size limit.
        AtomicReference<Endpoint> endpoint = new AtomicReference<>();
        endpoint.set(Endpoint.builder()
                .method(Methods.POST)
                .template("/" + name)
                .serviceName("LimitsService")
                .name(name)
                .addTags(tags)
                .handler(exchange -> exchange.getResponseSender()
                        .send(runtime.deserialize(exchange, new TypeMarker<String>() {}, endpoint.get())))
                .build());
        return endpoint.get();
    }

    @Path("/jersey")
    public static final class JerseyResource {
        @GET
        @Path("/plain")
        public String plain() {
            return "plain";
        }

        @POST
        @Path("/body")
        @Consumes(MediaType.TEXT_PLAIN)
        public String body(String body) {
            // Replies with the character count, so only the status code matters to the tests.
            return Integer.toString(body.length());
        }

        @POST
        @Path("/limited-body")
        @Consumes(MediaType.TEXT_PLAIN)
        @LimitRequestSize(1000)
        public String limitedBody(String body) {
            return Integer.toString(body.length());
        }
    }
}
