/*
 * Starts a Witchcraft server from the install and runtime YAML files, which are given as relative
 * paths, and then calls start and join on the result. The callback passed to build receives the
 * server and the two parsed configurations, and it wires every handler in one place. It registers
 * a JAX-RS resource, an Undertow endpoint, a servlet, a WebSocket echo endpoint and a health
 * check.
 */
package com.palantir.witchcraft.example;

import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.witchcraft.Witchcraft;
import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;

import io.undertow.util.Headers;
import io.undertow.util.Methods;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A small server built with Witchcraft: run it from the {@code example} folder, which holds {@code var/conf} and
 * {@code var/security}.
 */
public final class ExampleServer {

    /**
     * The private constructor stops instantiation, since the class only holds main and nested
     * handler types.
     */
    private ExampleServer() {}

    public static void main(String[] args) {
        Witchcraft.builder()
                .install("var/conf/install.yml")
                .runtime("var/conf/runtime.yml")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, (server, install, runtime) -> {
                    server.api(new GreetingResource());
                    server.api(greetingService());
                    server.servlet(new HelloServlet(), "/hello/*");
                    // This runs once for each new WebSocket connection and installs a listener on
                    // that connection's channel.
                    server.webSocket("/echo", (exchange, channel) -> {
                        channel.getReceiveSetter().set(new AbstractReceiveListener() {
                            @Override
                            protected void onFullTextMessage(WebSocketChannel ws, BufferedTextMessage message) {
                                // The listener gets this call only after a whole text frame is
                                // buffered, so "hi" comes back as "echo: hi". The null callback
                                // means the send's completion is not reported.
                                WebSockets.sendText("echo: " + message.getData(), ws, null);
                            }
                        });
                        // Undertow delivers no frames on a channel until receives are resumed, so
                        // without this call the listener would never fire.
                        channel.resumeReceives();
                    });
                    // The supplier builds a new result each time it is asked, and that result is
                    // always HEALTHY with the same message.
                    server.healthChecks().register("EXAMPLE", () -> HealthCheckResult.builder()
                            .state(HealthState.HEALTHY)
                            .message("The example is running")
                            .build());
                })
                .start()
                .join();
    }

    /** A JAX-RS resource, served under {@code <context>/api}. */
    @Path("/greetings")
    public static final class GreetingResource {
        @GET
        @Path("/{name}")
        @Produces(MediaType.APPLICATION_JSON)
        public Map<String, String> greet(@PathParam("name") String name) {
            // The name is taken from the path segment, so GET /greetings/Ada returns {"greeting":
            // "Hello, Ada!"}.
            return Map.of("greeting", "Hello, " + name + "!");
        }
    }

    /** An Undertow service endpoint, served under {@code <context>/api}. */
    private static UndertowService greetingService() {
        // The runtime argument is ignored, and the returned list holds a single GET endpoint at
        // /undertow/greeting, under the service name GreetingService.
        return runtime -> List.of(Endpoint.builder()
                .method(Methods.GET)
                .template("/undertow/greeting")
                .serviceName("GreetingService")
                .name("greeting")
                .handler(exchange -> {
                    // The header is set before send, because the headers go out with the first
                    // bytes of the body.
                    exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain");
                    exchange.getResponseSender().send("Hello from an Undertow service");
                })
                .build());
    }

    /** A servlet, served under {@code <context>/hello}. */
    private static final class HelloServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The content type is set before getWriter so that any charset it names applies to the
            // writer. The body is the text plus a line separator.
            response.setContentType("text/plain");
            response.getWriter().println("Hello from a servlet");
        }
    }
}
