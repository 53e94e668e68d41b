/*
 * Most tests share one server started in startServer, which registers a Jersey API and app
 * resource, an Undertow service, a filtered servlet, a WebSocket, a fallback handler and a health
 * check; stopServer stops it after all tests. Tests call that server through TestServers and check
 * status codes, headers and bodies, always under the /ctx context path from install.yml. Tests
 * that need other settings start their own server in a temp directory and stop it in a finally
 * block. The request-log and trace tests read files under var/log relative to the working
 * directory, polling because log lines are written after the response.
 */
package com.palantir.witchcraft;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.sls.status.readiness.ReadinessCheckResult;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;

import io.undertow.util.Headers;
import io.undertow.util.Methods;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts servers as a program does, from install and runtime files, and sends them HTTPS requests. */
class WitchcraftServerTest {
    /**
     * Set once in startServer and used by every test that does not build its own server.
     */
    private static Witchcraft server;

    @BeforeAll
    static void startServer(@TempDir java.nio.file.Path dir) {
        // All registrations happen in the initializer, before start; refuses_bad_registrations
        // shows that registering after start fails.
        server = TestServers.start(dir, (witchcraft, install, runtime) -> {
            witchcraft.api(new GreetingResource());
            witchcraft.app(new AppResource());
            witchcraft.api(greetingService());
            witchcraft.servlet(new HelloServlet(), "/hello/*");
            witchcraft.filter(
                    (Filter) (request, response, chain) -> {
                        ((HttpServletResponse) response).setHeader("X-Filtered", "yes");
                        chain.doFilter(request, response);
                    },
                    "/hello/*",
                    EnumSet.of(DispatcherType.REQUEST));
            // The path is registered as /echo, but serves_websockets reaches it at /ctx/ws/echo.
            witchcraft.webSocket("/echo", (exchange, channel) -> {
                channel.getReceiveSetter().set(new AbstractReceiveListener() {
                    @Override
                    protected void onFullTextMessage(WebSocketChannel ws, BufferedTextMessage message) {
                        WebSockets.sendText("echo: " + message.getData(), ws, null);
                    }
                });
                // The listener receives messages only after receives are resumed; without this
                // call the echo would never be sent.
                channel.resumeReceives();
            });
            // Wraps the next handler. Only paths ending in /fallback are answered here; every
            // other unmatched path goes to next, which the fallback test shows answers 404.
            witchcraft.fallbackHandler(next -> exchange -> {
                if (exchange.getRequestPath().endsWith("/fallback")) {
                    exchange.getResponseSender().send("fallback");
                } else {
                    next.handleRequest(exchange);
                }
            });
            // The name TEST_CHECK is the key the health test looks for in the response body.
            witchcraft.healthChecks().register("TEST_CHECK", () -> HealthCheckResult.builder()
                    .state(HealthState.HEALTHY)
                    .build());
        });
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void serves_https_under_the_context_path() {
        assertThat(server.state()).isEqualTo(Witchcraft.State.RUNNING);
        // The same resource answers 200 under /ctx and 404 without the context path.
        assertThat(TestServers.get(server, "/ctx/api/greetings/bob").statusCode()).isEqualTo(200);
        assertThat(TestServers.get(server, "/api/greetings/bob").statusCode()).isEqualTo(404);
    }

    @Test
    void serves_jersey_resources_with_api_and_app() {
        HttpResponse<String> api = TestServers.get(server, "/ctx/api/greetings/bob");
        // The returned Map is serialized as JSON. Resources registered with api get the no-cache
        // header, while app resources get no Cache-Control at all.
        assertThat(api.body()).isEqualTo("{\"greeting\":\"Hello, bob!\"}");
        assertThat(api.headers().firstValue("Cache-Control")).hasValue("no-cache, no-store, must-revalidate");

        HttpResponse<String> app = TestServers.get(server, "/ctx/app-info");
        assertThat(app.statusCode()).isEqualTo(200);
        assertThat(app.body()).isEqualTo("app");
        assertThat(app.headers().firstValue("Cache-Control")).isEmpty();
    }

    @Test
    void serves_undertow_services_servlets_and_filters() {
        // The Undertow endpoint template /undertow/greeting is reached under /ctx/api, the same
        // prefix the Jersey api resources use.
        assertThat(TestServers.get(server, "/ctx/api/undertow/greeting").body()).isEqualTo("Hello from Undertow");

        HttpResponse<String> servlet = TestServers.get(server, "/ctx/hello/there");
        // getPathInfo is the part after the /hello mapping, here "/there".
        assertThat(servlet.body()).isEqualTo("Hello from a servlet at /there");
        assertThat(servlet.headers().firstValue("X-Filtered")).hasValue("yes");
    }

    @Test
    void serves_websockets() throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        // The scheme is wss because the server only speaks HTTPS. The default onOpen requests one
        // message, which is enough for the single echo.
        WebSocket socket = TestServers.CLIENT.newWebSocketBuilder()
                .buildAsync(URI.create("wss://localhost:" + server.port() + "/ctx/ws/echo"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        // Returning null tells the client the data may be reclaimed at once.
                        reply.complete(data.toString());
                        return null;
                    }
                })
                .get(10, TimeUnit.SECONDS);
        // The true flag marks this text as the whole message.
        socket.sendText("hi", true);
        assertThat(reply.get(10, TimeUnit.SECONDS)).isEqualTo("echo: hi");
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "done");
    }

    @Test
    void unmatched_requests_go_to_the_fallback_handler_else_404() {
        // "/ctx/some/fallback" matches no registration but ends in /fallback, so the fallback
        // handler answers it.
        assertThat(TestServers.get(server, "/ctx/some/fallback").body()).isEqualTo("fallback");
        assertThat(TestServers.get(server, "/ctx/nothing/here").statusCode()).isEqualTo(404);
    }

    @Test
    void status_endpoints_answer_and_health_needs_the_secret() {
        // Liveness and readiness answer without credentials, while health returns 401 until the
        // Bearer secret is sent.
        assertThat(TestServers.get(server, "/ctx/status/liveness").statusCode()).isEqualTo(200);
        assertThat(TestServers.get(server, "/ctx/status/readiness").statusCode()).isEqualTo(200);
        assertThat(TestServers.get(server, "/ctx/status/health").statusCode()).isEqualTo(401);
        HttpResponse<String> health = TestServers.get(
                server, "/ctx/status/health", "Authorization", "Bearer " + TestServers.HEALTH_SECRET);
        assertThat(health.statusCode()).isEqualTo(200);
        // The health body is JSON keyed by check name, and each entry repeats the name as its
        // type.
        assertThat(health.body()).contains("\"TEST_CHECK\":{\"type\":\"TEST_CHECK\",\"state\":\"HEALTHY\"");
    }

    @Test
    void debug_endpoint_runs_a_diagnostic_with_the_secret(@TempDir java.nio.file.Path dir) throws Exception {
        // This diagnostic lists the diagnostic types the debug endpoint can run; a wrong token
        // gets 401.
        String path = "/ctx/debug/diagnostic/diagnostic.types.v1";
        assertThat(TestServers.get(server, path, "Authorization", "Bearer wrong").statusCode()).isEqualTo(401);
        HttpResponse<String> types = TestServers.get(server, path, "Authorization", "Bearer " + TestServers.DEBUG_SECRET);
        assertThat(types.statusCode()).isEqualTo(200);
        assertThat(types.headers().firstValue("Content-Type")).hasValue("application/json");
        assertThat(types.body()).contains("\"java.thread.dump.v1\"", "\"metric.names.v1\"");

        // A recording is larger than what the handler holds back before it starts the response.
        String jfr = "/ctx/debug/diagnostic/java.flight.recorder.default.v1";
        // ofFile streams the body straight to disk, so a large recording is never held as a
        // String.
        java.nio.file.Path recording = TestServers.CLIENT.send(
                        HttpRequest.newBuilder(TestServers.uri(server, jfr))
                                .header("Authorization", "Bearer " + TestServers.DEBUG_SECRET)
                                .build(),
                        HttpResponse.BodyHandlers.ofFile(dir.resolve("recording.jfr")))
                .body();
        assertThat(Files.size(recording)).isGreaterThan(64 * 1024);
        // Parsing with RecordingFile checks that the bytes form a JFR file holding at least one
        // event.
        assertThat(RecordingFile.readAllEvents(recording)).isNotEmpty();
    }

    @Test
    void writes_a_request_log_line_per_request() throws Exception {
        TestServers.get(server, "/ctx/api/greetings/request-log");
        // The path is relative to the working directory. The log line is written after the
        // response, so the loop below polls for up to 10 seconds.
        java.nio.file.Path requestLog = java.nio.file.Path.of("var/log/request.log");
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline
                && !(Files.exists(requestLog) && Files.readString(requestLog).contains("/greetings/request-log"))) {
            Thread.sleep(50);
        }
        // Runs after the loop even on timeout, so a missing line fails here and the message shows
        // the file's lines.
        assertThat(Files.readAllLines(requestLog))
                .anySatisfy(line -> assertThat(line).contains("\"type\":\"request.2\"", "\"status\":200")
                        .contains("/greetings/request-log"));
    }

    @Test
    void jersey_requests_run_in_a_request_trace(@TempDir java.nio.file.Path dir) throws Exception {
        // A second server with trace-rate 1.0, so every request is sampled. It registers only
        // GreetingResource.
        Witchcraft traced = TestServers.builder(dir, "", "logging:\n  trace-rate: 1.0\n")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class,
                        (witchcraft, install, runtime) -> witchcraft.api(new GreetingResource()))
                .start();
        try {
            HttpResponse<String> response = TestServers.get(traced, "/ctx/api/greetings/traced");
            // The X-B3-TraceId response header gives the id to search for in both logs.
            assertThat(response.headers().firstValue("X-B3-TraceId")).isPresent();
            String traceId = "\"traceId\":\"" + response.headers().firstValue("X-B3-TraceId").get() + "\"";
            // The request-log line must carry the trace id, sampled true and a request id. The
            // trace-log span is named after the route template "/greetings/{name}", not the
            // concrete path.
            assertThat(awaitLine("var/log/request.log", traceId))
                    .contains("/greetings/traced", "\"_sampled\":true", "\"_requestId\":\"");
            assertThat(awaitLine("var/log/trace.log", traceId)).contains("\"name\":\"Jersey: GET /greetings/{name}\"");
        } finally {
            traced.stop();
        }
    }

    /**
     * Adapts TestServers.awaitLine to a path string and a fixed 10-second timeout.
     */
    private static String awaitLine(String file, String needle) throws Exception {
        return TestServers.awaitLine(java.nio.file.Path.of(file), needle, java.time.Duration.ofSeconds(10));
    }

    @Test
    void reports_startup_stages_as_metrics() {
        // Each startup stage is a server.startup.time metric tagged with its stage; listening and
        // ready must both be present.
        assertThat(server.taggedMetrics().getMetrics().keySet())
                .extracting(MetricName::safeName, name -> name.safeTags().get("stage"))
                .contains(
                        org.assertj.core.groups.Tuple.tuple("server.startup.time", "listening"),
                        org.assertj.core.groups.Tuple.tuple("server.startup.time", "ready"));
    }

    @Test
    void stops_and_joins_once(@TempDir java.nio.file.Path dir) {
        // An empty initializer is enough to get a running server.
        Witchcraft other = TestServers.start(dir, (witchcraft, install, runtime) -> {});
        other.stop();
        // join returns because stop has already run. A second stop raises nothing, but start after
        // stop fails with the re-start message as the root cause.
        other.join();
        assertThat(other.state()).isEqualTo(Witchcraft.State.STOPPED);
        other.stop();
        assertThatThrownBy(other::start)
                .rootCause()
                .hasMessageStartingWith("The server cannot be re-started after it has been stopped");
    }

    @Test
    void refuses_bad_registrations(@TempDir java.nio.file.Path dir) {
        // Separate subdirectories a, b and c give each start its own install and runtime files. A
        // plain Object is not a Jersey component, so start fails.
        assertThatThrownBy(() -> TestServers.start(dir.resolve("a"), (witchcraft, install, runtime) ->
                        witchcraft.api(new Object())))
                .hasStackTraceContaining("Refusing to register a component which doesn't use Jersey");
        // The empty segment in "/bad//template" makes start fail with an IllegalArgumentException
        // as the root cause.
        assertThatThrownBy(() -> TestServers.start(dir.resolve("b"), (witchcraft, install, runtime) ->
                        witchcraft.webSocket("/bad//template", (exchange, channel) -> {})))
                .hasRootCauseInstanceOf(IllegalArgumentException.class);

        Witchcraft running = TestServers.start(dir.resolve("c"), (witchcraft, install, runtime) -> {});
        // The registration after start is refused, and the assertion on the next line shows it
        // also sends the running server into STOPPING or STOPPED.
        assertThatThrownBy(() -> running.api(new GreetingResource()))
                .hasStackTraceContaining("Endpoints may not be registered after the server has started");
        assertThat(running.state()).isIn(Witchcraft.State.STOPPING, Witchcraft.State.STOPPED);
    }

    @Test
    void user_endpoints_answer_503_until_ready(@TempDir java.nio.file.Path dir) {
        // The readiness check reads this flag each time it runs, and it starts out false.
        AtomicBoolean ready = new AtomicBoolean();
        Witchcraft other = TestServers.start(dir, (witchcraft, install, runtime) -> {
            witchcraft.api(new GreetingResource());
            witchcraft.readinessChecks().register("TEST_READY", () -> ReadinessCheckResult.builder()
                    .successful(ready.get())
                    .build());
        });
        try {
            // While not ready, both user endpoints and readiness answer 503.
            assertThat(TestServers.get(other, "/ctx/api/greetings/bob").statusCode()).isEqualTo(503);
            assertThat(TestServers.get(other, "/ctx/status/readiness").statusCode()).isEqualTo(503);
            ready.set(true);
            // Runs the checks at once so the new flag takes effect before the next request.
            other.readinessChecks().runChecks();
            assertThat(TestServers.get(other, "/ctx/api/greetings/bob").statusCode()).isEqualTo(200);
        } finally {
            other.stop();
        }
    }

    @Test
    void serves_status_and_debug_on_the_management_port(@TempDir java.nio.file.Path dir) throws IOException {
        int managementPort;
        // Binding port 0 finds a free port. The socket is closed before the server starts, so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            managementPort = socket.getLocalPort();
        }
        Witchcraft other = TestServers.builder(dir, "management-port: " + managementPort + "\n", "")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, (w, i, r) -> {})
                .start();
        try {
            HttpResponse<String> liveness = TestServers.send(java.net.http.HttpRequest.newBuilder(
                    URI.create("https://localhost:" + managementPort + "/ctx/status/liveness")));
            assertThat(liveness.statusCode()).isEqualTo(200);
            // With a management port set, status is served only there, and the main port answers
            // 404.
            assertThat(TestServers.get(other, "/ctx/status/liveness").statusCode()).isEqualTo(404);
        } finally {
            other.stop();
        }
    }

    /**
     * Registered with api, so it is served under /ctx/api, as in /ctx/api/greetings/bob.
     */
    @Path("/greetings")
    public static final class GreetingResource {
        @GET
        @Path("/{name}")
        @Produces(MediaType.APPLICATION_JSON)
        public Map<String, String> greet(@PathParam("name") String name) {
            return Map.of("greeting", "Hello, " + name + "!");
        }
    }

    /**
     * Registered with app, so it is served directly under /ctx, without the /api prefix or the
     * no-cache header.
     */
    @Path("/app-info")
    public static final class AppResource {
        @GET
        @Produces(MediaType.TEXT_PLAIN)
        public String info() {
            return "app";
        }
    }

    private static UndertowService greetingService() {
        // The service receives the runtime and returns its endpoints; this one registers a single
        // GET endpoint.
        return runtime -> List.of(Endpoint.builder()
                .method(Methods.GET)
                .template("/undertow/greeting")
                .serviceName("GreetingService")
                .name("greeting")
                .handler(exchange -> {
                    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain");
                    exchange.getResponseSender().send("Hello from Undertow");
                })
                .build());
    }

    private static final class HelloServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/plain");
            // getPathInfo is null for a request to exactly /hello, so the text would end in
            // "null".
            response.getWriter().print("Hello from a servlet at " + request.getPathInfo());
        }
    }
}
