// Stand-in for an outside library: HTTP handler answering liveness, readiness and health requests.
package com.palantir.sls.status.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.HealthCheckSharedSecret;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.sls.status.readiness.ReadinessCheckRegistry;
import com.palantir.sls.status.readiness.ReadinessCheckResult;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.Methods;
import io.undertow.util.StatusCodes;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Mounted under a prefix (e.g. {@code /status}), it answers:
 * <ul>
 *   <li>{@code GET <prefix>/liveness}: 200.
 *   <li>{@code GET <prefix>/readiness}: runs the readiness checks, 200 when all succeed, else 503.
 *   <li>{@code GET <prefix>/health}: needs {@code Authorization: Bearer <shared secret>} (else 401);
 *       answers {@code {"checks":{TYPE:{"type","state","message","params"}}}} with 200 when every check
 *       is HEALTHY, DEFERRING or WARNING, else 503.
 * </ul>
 * Other paths get 404, other methods 405.
 */
public final class SlsStatusHandler implements HttpHandler {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new Jdk8Module())
            .registerModule(new GuavaModule())
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    private static final ImmutableSet<HealthState> GOOD_STATES =
            ImmutableSet.of(HealthState.HEALTHY, HealthState.DEFERRING, HealthState.WARNING);
    private static final String BEARER_PREFIX = "Bearer ";

    private final HealthCheckRegistry healthCheckRegistry;
    private final ReadinessCheckRegistry readinessCheckRegistry;
    private final Supplier<HealthCheckSharedSecret> healthCheckSharedSecret;

    private SlsStatusHandler(Builder builder) {
        this.healthCheckRegistry = Objects.requireNonNull(builder.healthCheckRegistry, "healthCheckRegistry");
        this.readinessCheckRegistry =
                Objects.requireNonNull(builder.readinessCheckRegistry, "readinessCheckRegistry");
        this.healthCheckSharedSecret =
                Objects.requireNonNull(builder.healthCheckSharedSecret, "healthCheckSharedSecret");
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        if (exchange.isInIoThread()) {
            // Readiness checks may block, so every request runs on a worker thread.
            exchange.dispatch(this);
            return;
        }
        exchange.getResponseHeaders().put(Headers.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
        String path = exchange.getRelativePath();
        if (!path.equals("/liveness") && !path.equals("/readiness") && !path.equals("/health")) {
            exchange.setStatusCode(StatusCodes.NOT_FOUND);
        } else if (!Methods.GET.equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().put(Headers.ALLOW, Methods.GET_STRING);
            exchange.setStatusCode(StatusCodes.METHOD_NOT_ALLOWED);
        } else if (path.equals("/liveness")) {
            exchange.setStatusCode(StatusCodes.OK);
        } else if (path.equals("/readiness")) {
            boolean ready = readinessCheckRegistry.runChecks().values().stream()
                    .allMatch(ReadinessCheckResult::successful);
            exchange.setStatusCode(ready ? StatusCodes.OK : StatusCodes.SERVICE_UNAVAILABLE);
        } else if (!isAuthorized(exchange)) {
            exchange.setStatusCode(StatusCodes.UNAUTHORIZED);
        } else {
            writeHealth(exchange);
        }
        exchange.endExchange();
    }

    private boolean isAuthorized(HttpServerExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst(Headers.AUTHORIZATION);
        if (header == null || !header.startsWith(BEARER_PREFIX)) {
            return false;
        }
        HealthCheckSharedSecret secret = healthCheckSharedSecret.get();
        return secret != null && secret.matches(header.substring(BEARER_PREFIX.length()).trim());
    }

    private void writeHealth(HttpServerExchange exchange) throws Exception {
        Map<String, com.palantir.sls.spec.health.HealthCheckResult> checks = new TreeMap<>();
        boolean healthy = true;
        for (var entry : healthCheckRegistry.runChecks().entrySet()) {
            checks.put(entry.getKey().toString(), entry.getValue().withType(entry.getKey()));
            healthy &= GOOD_STATES.contains(entry.getValue().state());
        }
        byte[] body = MAPPER.writeValueAsBytes(ImmutableMap.of("checks", checks));
        exchange.setStatusCode(healthy ? StatusCodes.OK : StatusCodes.SERVICE_UNAVAILABLE);
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json");
        exchange.setResponseContentLength(body.length);
        exchange.startBlocking();
        exchange.getOutputStream().write(body);
    }

    public static final class Builder {
        private HealthCheckRegistry healthCheckRegistry;
        private ReadinessCheckRegistry readinessCheckRegistry;
        private Supplier<HealthCheckSharedSecret> healthCheckSharedSecret;

        private Builder() {}

        public Builder healthCheckRegistry(HealthCheckRegistry value) {
            this.healthCheckRegistry = value;
            return this;
        }

        public Builder readinessCheckRegistry(ReadinessCheckRegistry value) {
            this.readinessCheckRegistry = value;
            return this;
        }

        public Builder healthCheckSharedSecret(Supplier<HealthCheckSharedSecret> value) {
            this.healthCheckSharedSecret = value;
            return this;
        }

        public HttpHandler build() {
            return new SlsStatusHandler(this);
        }
    }
}
