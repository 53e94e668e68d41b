/*
 * Starts an Undertow server on a free local port, with the routing handler wrapped by
 * RequestLogHandler and that wrapped by BytesReadHandler. It sends real HTTP/1.1 requests with the
 * JDK client and checks the JSON records appended to var/log/request.log. The route adds one safe
 * and one unsafe parameter to the exchange before it reads the body and replies, so both parameter
 * maps can be checked. The logging mode comes from a SettableRefreshable, which lets the running
 * server switch from ALL to ABNORMAL partway through. Earlier tests may already have written to
 * the log, so every index is counted from a baseline taken first.
 */
package com.palantir.witchcraft.logging.undertow;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.refreshable.Refreshable;
import com.palantir.refreshable.SettableRefreshable;
import com.palantir.witchcraft.config.RequestLoggingConfiguration;
import com.palantir.witchcraft.config.RequestLoggingMode;
import com.palantir.witchcraft.logging.Logging;
import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.util.PathTemplateMatch;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RequestLogHandlerTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Job 36: one request.2 record per exchange, with the safe template, sizes, params; ABNORMAL skips 2xx. */
    @Test
    void writesRequestLogRecordPerExchange() throws Exception {
        Logging.configureDefault(false);
        // The handler receives the refreshable itself rather than one configuration value, so the
        // update further down applies without restarting the server.
        SettableRefreshable<RequestLoggingConfiguration> config = Refreshable.create(
                RequestLoggingConfiguration.builder().mode(RequestLoggingMode.ALL).build());
        Undertow server = Undertow.builder()
                .addHttpListener(0, "127.0.0.1")
                .setHandler(new BytesReadHandler(new RequestLogHandler(
                        Handlers.routing().post("/users/{id}", exchange -> {
                            // The routing handler matched /users/{id}, so the template match
                            // attachment is present; for /users/42 the id parameter is "42".
                            String id = exchange.getAttachment(PathTemplateMatch.ATTACHMENT_KEY)
                                    .getParameters().get("id");
                            RequestLoggingAttachments.addParam(exchange, SafeArg.of("id", id));
                            RequestLoggingAttachments.addParam(exchange, UnsafeArg.of("secret", "s3"));
                            // Reading the full body before replying consumes the three request
                            // bytes, and the record is then expected to report them as
                            // requestSize.
                            exchange.getRequestReceiver().receiveFullString(
                                    (ex, body) -> ex.getResponseSender().send("hello"));
                        }),
                        config)))
                .build();
        server.start();
        try {
            // Port 0 lets the operating system choose a free port, so the real port is read back
            // from the first listener.
            String base = "http://127.0.0.1:"
                    + ((InetSocketAddress) server.getListenerInfo().get(0).getAddress()).getPort();
            HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
            // The baseline count, so that records left by earlier tests in the same working
            // directory are skipped.
            int before = requests().size();
            client.send(HttpRequest.newBuilder(URI.create(base + "/users/42?q=1"))
                            .header("User-Agent", "browser/1")
                            .header("Fetch-User-Agent", "fetch/1")
                            .header("X-B3-TraceId", "0123456789abcdef")
                            .POST(HttpRequest.BodyPublishers.ofString("abc"))
                            .build(),
                    HttpResponse.BodyHandlers.discarding());
            // The record may be written after send returns, so the test polls for it instead of
            // reading the file once.
            awaitRecords(before + 1);
            JsonNode record = requests().get(before);
            assertThat(record.path("type").asText()).isEqualTo("request.2");
            assertThat(record.path("method").asText()).isEqualTo("POST");
            assertThat(record.path("path").asText()).isEqualTo("/users/{id}");
            assertThat(record.path("status").asInt()).isEqualTo(200);
            // 3 is the length of the body "abc" and 5 is the length of the reply "hello".
            assertThat(record.path("requestSize").asLong()).isEqualTo(3);
            assertThat(record.path("responseSize").asLong()).isEqualTo(5);
            assertThat(record.path("traceId").asText()).isEqualTo("0123456789abcdef");
            assertThat(record.path("params").path("id").asText()).isEqualTo("42");
            // The expected mapping puts Fetch-User-Agent under user-agent and the plain User-Agent
            // header under browser-user-agent.
            assertThat(record.path("params").path("user-agent").asText()).isEqualTo("fetch/1");
            assertThat(record.path("params").path("browser-user-agent").asText()).isEqualTo("browser/1");
            // The unsafe argument must appear only under unsafeParams, which is also expected to
            // carry the raw path with its query string.
            assertThat(record.path("params").has("secret")).isFalse();
            assertThat(record.path("unsafeParams").path("secret").asText()).isEqualTo("s3");
            assertThat(record.path("unsafeParams").path("path").asText()).isEqualTo("/users/42?q=1");

            config.update(RequestLoggingConfiguration.builder().mode(RequestLoggingMode.ABNORMAL).build());
            // /users/43 answers 200 and /missing answers 404, so under ABNORMAL exactly one new
            // record is expected.
            for (String path : List.of("/users/43", "/missing")) {
                client.send(HttpRequest.newBuilder(URI.create(base + path))
                                .POST(HttpRequest.BodyPublishers.noBody())
                                .build(),
                        HttpResponse.BodyHandlers.discarding());
            }
            awaitRecords(before + 2);
            // The pause gives a late record for the 200 request time to appear, so the exact size
            // check below would catch it.
            Thread.sleep(200);
            assertThat(requests()).hasSize(before + 2);
            assertThat(requests().get(before + 1).path("status").asInt()).isEqualTo(404);
            // An unmatched request is expected to log the fixed text "Unmatched Path" where a
            // template would go.
            assertThat(requests().get(before + 1).path("path").asText()).isEqualTo("Unmatched Path");
        } finally {
            server.stop();
        }
    }

    private static List<JsonNode> requests() throws Exception {
        // The path is relative, so it resolves against the test's working directory. A missing
        // file reads as no records, and each line is parsed as one JSON record.
        Path file = Path.of("var/log/request.log");
        List<JsonNode> records = new ArrayList<>();
        for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
            records.add(MAPPER.readTree(line));
        }
        return records;
    }

    private static void awaitRecords(int count) throws Exception {
        // At most 200 polls of 50 ms each, about 10 s, before the final assertion reports the
        // shortfall.
        for (int i = 0; i < 200 && requests().size() < count; i++) {
            Thread.sleep(50);
        }
        assertThat(requests()).hasSizeGreaterThanOrEqualTo(count);
    }
}
