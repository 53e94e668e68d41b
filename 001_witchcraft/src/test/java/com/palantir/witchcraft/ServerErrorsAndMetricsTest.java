/*
 * Starts one server for the class with a Jersey resource and an Undertow service that throw or
 * return matching responses, a one-second health check cache and full trace sampling. Tests send
 * requests through TestServers, then check response bodies, the last matching request log line,
 * health status polled over HTTP, and metrics read straight from the server's tagged registry. One
 * test runs its own fast metric log reporter on that registry to find samples carrying a request's
 * trace id. Several waits poll with a 10-second deadline, because logs and metrics are written
 * after the client already has its response.
 */
package com.palantir.witchcraft;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Counting;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Metered;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.lib.internal.Incubating;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.logsafe.SafeArg;
import com.palantir.sls.logging.metric.ScheduledTaggedMetricLogReporter;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;
import com.palantir.witchcraft.lifecycle.ManagedScheduledTaggedMetricReporter;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Methods;
import io.undertow.util.PathTemplateMatch;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.WebApplicationException;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Errors, endpoint lifecycle marks, the 500s health check and server metrics, through a running server. */
class ServerErrorsAndMetricsTest {
    /**
     * Shared by the Jersey and Undertow service endpoints, so both are expected to produce the
     * same 409 body.
     */
    private static final ErrorType CONFLICT = ErrorType.create(ErrorType.Code.CONFLICT, "Test:Conflict");
    /**
     * The health JSON for the five-hundreds check up to the opening quote of its state value, so
     * appending WARNING or HEALTHY matches that check's state.
     */
    private static final String FIVE_HUNDREDS =
            "\"ENDPOINT_FIVE_HUNDREDS\":{\"type\":\"ENDPOINT_FIVE_HUNDREDS\",\"state\":\"";
    private static Witchcraft server;

    @BeforeAll
    static void startServer(@TempDir java.nio.file.Path dir) {
        // Health checks rerun every second; this health-checks block replaces the one TestServers writes.
        // Every request is traced, so its metrics keep its trace id as their exemplar.
        server = TestServers.builder(dir, "", "health-checks:\n  shared-secret: " + TestServers.HEALTH_SECRET
                        + "\n  cache-expiration: 1s\nlogging:\n  trace-rate: 1.0\n")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, (witchcraft, i, r) -> {
                    witchcraft.api(new ErrorResource());
                    witchcraft.api(service());
                })
                .start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void endpoint_exceptions_become_conjure_errors() throws Exception {
        for (String path : List.of("/ctx/api/errors/service", "/ctx/api/undertow/service")) {
            HttpResponse<String> response = TestServers.get(server, path);
            assertThat(response.statusCode()).as(path).isEqualTo(409);
            assertThat(response.body()).contains(
                    "\"errorCode\":\"CONFLICT\"", "\"errorName\":\"Test:Conflict\"", "\"key\":\"value\"");
        }
        // The request log records the error name of the Undertow failure.
        assertThat(requestLogLine("/undertow/service")).contains("\"_errorName\":\"Test:Conflict\"");

        // Maps each status to the error type expected from the Undertow endpoint; for the Jersey
        // endpoint the test only checks that an error code is present.
        Map<Integer, ErrorType> jaxrs = Map.of(
                400, ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "Jaxrs:BadRequest"),
                404, ErrorType.create(ErrorType.Code.NOT_FOUND, "Jaxrs:NotFound"),
                409, ErrorType.create(ErrorType.Code.CONFLICT, "Jaxrs:Conflict"),
                413, ErrorType.create(ErrorType.Code.REQUEST_ENTITY_TOO_LARGE, "Jaxrs:RequestEntityTooLarge"));
        jaxrs.forEach((status, type) -> {
            HttpResponse<String> response = TestServers.get(server, "/ctx/api/undertow/status/" + status);
            assertThat(response.statusCode()).isEqualTo(status);
            assertThat(response.body()).contains(
                    "\"errorCode\":\"" + type.code() + "\"", "\"errorName\":\"" + type.name() + "\"");
            HttpResponse<String> jersey = TestServers.get(server, "/ctx/api/errors/status/" + status);
            assertThat(jersey.statusCode()).isEqualTo(status);
            assertThat(jersey.body()).contains("\"errorCode\"");
        });

        for (String path : List.of("/ctx/api/errors/boom", "/ctx/api/undertow/boom")) {
            HttpResponse<String> response = TestServers.get(server, path);
            assertThat(response.statusCode()).as(path).isEqualTo(500);
            assertThat(response.body()).contains("\"errorCode\":\"INTERNAL\"", "\"errorInstanceId\"");
            // substring(8) drops the 8-character "/ctx/api", because requestLogLine adds that
            // prefix back; for example "/ctx/api/errors/boom" becomes "/errors/boom".
            assertThat(requestLogLine(path.substring(8))).contains("\"_internalErrorIdentifier\"",
                    "\"_internalErrorType\":\"internal\"");
        }

        // QosException.throttle maps to 429 and unavailable maps to 503 in both frameworks.
        for (String path : List.of("/ctx/api/errors/qos/", "/ctx/api/undertow/qos/")) {
            assertThat(TestServers.get(server, path + "429").statusCode()).as(path).isEqualTo(429);
            assertThat(TestServers.get(server, path + "503").statusCode()).as(path).isEqualTo(503);
        }
    }

    @Test
    void deprecated_and_incubating_endpoints_are_marked() throws Exception {
        // The requests come first, so request log lines and lifecycle-tagged metrics exist for
        // each endpoint.
        TestServers.get(server, "/ctx/api/errors/old");
        TestServers.get(server, "/ctx/api/errors/new");
        TestServers.get(server, "/ctx/api/undertow/old");
        TestServers.get(server, "/ctx/api/undertow/new");
        assertThat(requestLogLine("/errors/old")).contains("\"_deprecated\":true");
        assertThat(requestLogLine("/errors/new")).contains("\"_incubating\":true");
        assertThat(requestLogLine("/undertow/old")).contains("\"_deprecated\":true", "\"_deprecatedForRemoval\":true");
        assertThat(requestLogLine("/undertow/new")).contains("\"_incubating\":true");
        // The endpoint tag comes from the Jersey method name ("newer") or the Undertow endpoint
        // name, not from the path. The undertowOld tag in the last expected pair comes from its
        // deprecated-for-removal tag.
        assertThat(server.taggedMetrics().getMetrics().keySet())
                .filteredOn(name -> name.safeName().equals("server.response"))
                .extracting(name -> name.safeTags().get("endpoint") + "=" + name.safeTags().get("lifecycle-stage"))
                .contains("old=deprecated", "newer=incubating",
                        "undertowOld=deprecated-for-removal", "undertowNew=incubating");
    }

    @Test
    void persistent_500s_warn_in_health_unless_disabled() throws Exception {
        // Sends 51 consecutive 500s from one endpoint, enough for the five-hundreds check to warn.
        for (int i = 0; i < 51; i++) {
            assertThat(TestServers.get(server, "/ctx/api/undertow/fail").statusCode()).isEqualTo(500);
        }
        assertThat(awaitHealth("UndertowTest.fail")).contains(FIVE_HUNDREDS + "WARNING");
        // Once the check is disabled, its state is expected to return to HEALTHY within the
        // polling window; the endpoint name is still expected in the returned body.
        server.disableEndpoint500HealthCheck();
        assertThat(awaitHealth(FIVE_HUNDREDS + "HEALTHY")).contains("UndertowTest.fail");
    }

    @Test
    void server_metrics_count_requests() throws Exception {
        // tags -> true takes the first server.response.all meter found.
        Metered all = metric("server.response.all", tags -> true, Metered.class);
        Metered endpoint = metric("server.response", tags -> "allocate".equals(tags.get("endpoint")), Metered.class);
        long allBefore = all.getCount();
        long endpointBefore = endpoint.getCount();
        for (int i = 0; i < 3; i++) {
            assertThat(TestServers.get(server, "/ctx/api/undertow/allocate").statusCode()).isEqualTo(200);
        }
        // Both are counted when the exchange completes, which may be just after the client has its response.
        assertThat(awaitCount(endpoint, endpointBefore + 3)).isEqualTo(endpointBefore + 3);
        // The all-endpoints meter also counts concurrent requests from other tests, so only a
        // lower bound is checked.
        assertThat(awaitCount(all, allBefore + 3)).isGreaterThanOrEqualTo(allBefore + 3);
        // The metric names diagnostic is expected to list both the global meter and the allocate
        // endpoint's tag.
        assertThat(TestServers.get(server, "/ctx/debug/diagnostic/metric.names.v1",
                        "Authorization", "Bearer " + TestServers.DEBUG_SECRET).body())
                .contains("{\"name\":\"server.response.all\"", "\"endpoint\":\"allocate\"");
    }

    @Test
    void tagged_undertow_endpoints_record_allocated_memory() throws Exception {
        // Only the allocate endpoint has the server-track-allocations tag, and the containsOnly
        // check below confirms it is the only endpoint with the histogram.
        assertThat(TestServers.get(server, "/ctx/api/undertow/allocate").body()).isEqualTo("x".repeat(1000));
        Histogram allocated =
                metric("server.allocated.memory", tags -> "allocate".equals(tags.get("endpoint")), Histogram.class);
        // Recorded once the handler returns, which may be just after the client has its response.
        assertThat(awaitCount(allocated, 1)).isPositive();
        assertThat(allocated.getSnapshot().getMax()).isPositive();
        assertThat(server.taggedMetrics().getMetrics().keySet())
                .filteredOn(name -> name.safeName().equals("server.allocated.memory"))
                .extracting(name -> name.safeTags().get("endpoint"))
                .containsOnly("allocate");
    }

    @Test
    void metric_log_samples_carry_the_request_trace_id() throws Exception {
        // trace-rate 1.0 samples every request, so its trace id is expected as the exemplar on the
        // metrics it touched.
        String traceId = TestServers.get(server, "/ctx/api/undertow/allocate").headers()
                .firstValue("X-B3-TraceId").orElseThrow();
        java.nio.file.Path metricLog = java.nio.file.Path.of("var/log/metric.log");
        // The byte offset before reporting starts; only text after it is searched.
        long start = Files.size(metricLog);
        // The server reports every 30 seconds; a reporter as Witchcraft.Builder sets it up, on the server's
        // registry, reports sooner.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ExecutorService reporting = Executors.newCachedThreadPool();
        // Uses the same builder and the server's registry, but with a 200 ms interval, so samples
        // appear within the 10-second deadline.
        ManagedScheduledTaggedMetricReporter reporter = new ManagedScheduledTaggedMetricReporter(
                ScheduledTaggedMetricLogReporter.builder().registry(server.taggedMetrics())
                        .scheduledExecutor(scheduler).reportingExecutor(reporting)
                        .reportingInterval(Duration.ofMillis(200)).build());
        List<JsonNode> sampled = new ArrayList<>();
        try {
            reporter.start();
            long deadline = System.currentTimeMillis() + 10_000;
            while (sampled.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                byte[] bytes = Files.readAllBytes(metricLog);
                // Decodes only the bytes written after start, split into lines, and keeps the
                // lines that mention the trace id.
                for (String line : new String(bytes, (int) start, bytes.length - (int) start).split("\n")) {
                    if (line.contains(traceId)) {
                        sampled.add(new ObjectMapper().readTree(line));
                    }
                }
            }
        } finally {
            // The reporter is stopped before its scheduler and reporting pool are shut down.
            reporter.stop();
            scheduler.shutdownNow();
            reporting.shutdownNow();
        }
        // Each matched line must be a timer or histogram whose first sample carries the trace id
        // and a numeric value.
        assertThat(sampled).isNotEmpty().allSatisfy(line -> {
            assertThat(line.get("metricType").asText()).isIn("timer", "histogram");
            assertThat(line.at("/samples/0/traceId").asText()).isEqualTo(traceId);
            assertThat(line.at("/samples/0/values/value").isNumber()).isTrue();
        });
    }

    /**
     * Sleeps 100 ms before each poll and returns the last body even on timeout, so the caller's
     * contains assertion shows what was seen.
     */
    private static String awaitHealth(String expected) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        String health;
        do {
            Thread.sleep(100);
            health = TestServers.get(server, "/ctx/status/health",
                    "Authorization", "Bearer " + TestServers.HEALTH_SECRET).body();
        } while (!health.contains(expected) && System.currentTimeMillis() < deadline);
        return health;
    }

    /**
     * Returns the first registry entry with this safe name whose safe tags satisfy the predicate,
     * cast to the requested type; a missing entry fails the assertion.
     */
    private static <T> T metric(String name, Predicate<Map<String, String>> tags, Class<T> type) {
        Optional<Map.Entry<MetricName, com.codahale.metrics.Metric>> found =
                server.taggedMetrics().getMetrics().entrySet().stream()
                        .filter(e -> e.getKey().safeName().equals(name) && tags.test(e.getKey().safeTags()))
                        .findFirst();
        assertThat(found).as(name).isPresent();
        return type.cast(found.get().getValue());
    }

    /**
     * Returns the count at the deadline even if it is below atLeast, leaving the check to the
     * caller.
     */
    private static long awaitCount(Counting metered, long atLeast) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (metered.getCount() < atLeast && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return metered.getCount();
    }

    /**
     * path is relative to /ctx/api; the closing quote in the filter keeps prefixes such as
     * "/errors/old" from matching longer paths, and reduce keeps the last matching line.
     */
    private static String requestLogLine(String path) throws Exception {
        java.nio.file.Path requestLog = java.nio.file.Path.of("var/log/request.log");
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            if (Files.exists(requestLog)) {
                Optional<String> line = Files.readAllLines(requestLog).stream()
                        .filter(l -> l.contains("\"path\":\"/ctx/api" + path + "\""))
                        .reduce((first, last) -> last);
                if (line.isPresent()) {
                    return line.get();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No request log line for " + path);
    }

    @Path("/errors")
    public static final class ErrorResource {
        @GET
        @Path("/service")
        public String service() {
            throw new ServiceException(CONFLICT, SafeArg.of("key", "value"));
        }

        @GET
        @Path("/status/{status}")
        public String status(@PathParam("status") int status) {
            // Jersey turns this into the status from the path, which the test checks for 400, 404,
            // 409 and 413.
            throw new WebApplicationException(status);
        }

        @GET
        @Path("/boom")
        public String boom() {
            throw new IllegalStateException("boom");
        }

        @GET
        @Path("/qos/{status}")
        public String qos(@PathParam("status") int status) {
            throw status == 429 ? QosException.throttle(null) : QosException.unavailable(null);
        }

        @Deprecated
        @GET
        @Path("/old")
        public String old() {
            return "old";
        }

        @Incubating
        @GET
        @Path("/new")
        public String newer() {
            return "new";
        }
    }

    private static UndertowService service() {
        return runtime -> List.of(
                endpoint("/undertow/service", "service", exchange -> {
                    throw new ServiceException(CONFLICT, SafeArg.of("key", "value"));
                }).build(),
                endpoint("/undertow/status/{status}", "status", exchange -> {
                    // The status comes from the {status} template parameter; a non-numeric value
                    // would throw NumberFormatException instead.
                    throw new WebApplicationException(Integer.parseInt(status(exchange)));
                }).build(),
                endpoint("/undertow/boom", "boom", exchange -> {
                    throw new IllegalStateException("boom");
                }).build(),
                endpoint("/undertow/fail", "fail", exchange -> {
                    throw new IllegalStateException("fail");
                }).build(),
                endpoint("/undertow/qos/{status}", "qos", exchange -> {
                    throw "429".equals(status(exchange)) ? QosException.throttle(null) : QosException.unavailable(null);
                }).build(),
                endpoint("/undertow/old", "undertowOld", exchange -> exchange.getResponseSender().send("old"))
                        .deprecated("use new").addTags("deprecated-for-removal").build(),
                endpoint("/undertow/new", "undertowNew", exchange -> exchange.getResponseSender().send("new"))
                        .addTags("incubating").build(),
                endpoint("/undertow/allocate", "allocate",
                        exchange -> exchange.getResponseSender().send("x".repeat(1000)))
                        .addTags("server-track-allocations").build());
    }

    /**
     * Undertow attaches the PathTemplateMatch when routing by template, and "status" is the
     * parameter name used in both templates.
     */
    private static String status(HttpServerExchange exchange) {
        return exchange.getAttachment(PathTemplateMatch.ATTACHMENT_KEY).getParameters().get("status");
    }

    /**
     * Returns the builder unbuilt, so callers can add deprecation or tags before build().
     */
    private static Endpoint.Builder endpoint(String template, String name, HttpHandler handler) {
        return Endpoint.builder().method(Methods.GET).template(template).serviceName("UndertowTest").name(name)
                .handler(handler);
    }
}
