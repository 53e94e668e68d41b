/*
 * Writes install and runtime YAML into a directory and returns a Witchcraft builder that reads
 * those files. The HTTPS port uses a localhost key store, which keytool from the running JDK
 * generates once per JVM. One shared HTTP/1.1 client, whose SSL context does no certificate
 * checks, calls the resulting self-signed servers. get and send add a 30-second request timeout
 * and turn checked exceptions into unchecked ones. awaitLine polls a log file, since log lines can
 * appear after the response that caused them.
 */
package com.palantir.witchcraft;

import com.palantir.witchcraft.config.DefaultInstallConfiguration;
import com.palantir.witchcraft.config.DefaultRuntimeConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Starts servers from install and runtime files in a folder, on a free port, and sends them HTTPS requests. */
final class TestServers {
    /**
     * Both values are written into runtime.yml, and tests send them as Bearer tokens to reach the
     * guarded health and debug endpoints.
     */
    static final String HEALTH_SECRET = "health-secret";
    static final String DEBUG_SECRET = "debug-secret";
    /**
     * Built once at class load. Its trust manager accepts every chain, so the generated key
     * store's certificate passes without any trust store.
     */
    static final SSLContext TRUST_ALL = trustAll();
    /**
     * Shared by all tests, including the WebSocket test. Connecting gives up after 10 seconds, and
     * send adds a separate 30-second limit on each whole request.
     */
    static final HttpClient CLIENT = HttpClient.newBuilder()
            .sslContext(TRUST_ALL)
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * Null until the first builder call, then reused by every server started in this JVM.
     */
    private static Path keyStore;

    private TestServers() {}

    /**
     * A builder for a server on a free port under context path {@code /ctx} with a localhost key store and the
     * health and debug secrets; the given YAML lines are added to the install and runtime files.
     */
    static Witchcraft.Builder builder(Path dir, String installYaml, String runtimeYaml) {
        // Port 0 lets the server pick a free port, which server.port() reports later. installYaml
        // is appended after the fixed keys; for example, "management-port: 1234\n" becomes the
        // last line.
        write(dir.resolve("install.yml"), "product-name: test\nproduct-version: 1.0.0\nport: 0\ncontext-path: /ctx\n"
                + "keystore:\n  path: " + keyStore() + "\n  password: changeit\n  key-alias: server\n" + installYaml);
        write(dir.resolve("runtime.yml"), "health-checks:\n  shared-secret: " + HEALTH_SECRET + "\n"
                + "diagnostics:\n  debug-shared-secret: " + DEBUG_SECRET + "\n" + runtimeYaml);
        // Only the file locations are set here; callers still pick the configuration classes, call
        // build and call start.
        return Witchcraft.builder()
                .install(dir.resolve("install.yml").toFile())
                .runtime(dir.resolve("runtime.yml").toFile())
                .useConsole(false);
    }

    static Witchcraft start(Path dir, Witchcraft.Initializer<DefaultInstallConfiguration, DefaultRuntimeConfiguration> init) {
        // Adds no extra YAML and uses the default configuration classes. The server is already
        // started when it is returned.
        return builder(dir, "", "")
                .build(DefaultInstallConfiguration.class, DefaultRuntimeConfiguration.class, init)
                .start();
    }

    static URI uri(Witchcraft server, String path) {
        // The host is always localhost, matching the certificate's names. path must include the
        // context path, as in "/ctx/status/liveness".
        return URI.create("https://localhost:" + server.port() + path);
    }

    /** GET with header name/value pairs. */
    static HttpResponse<String> get(Witchcraft server, String path, String... headers) {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri(server, path));
        // headers alternate names and values, as in ("Authorization", "Bearer x"); an empty array
        // skips headers() entirely.
        return send(headers.length == 0 ? request : request.headers(headers));
    }

    static HttpResponse<String> send(HttpRequest.Builder request) {
        try {
            // The body is read as a String. IOException becomes UncheckedIOException and
            // interruption becomes IllegalStateException, so callers declare neither.
            return CLIENT.send(request.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a line of the file that contains the text. */
    static String awaitLine(Path file, String text, Duration timeout) throws Exception {
        // The deadline uses the wall clock. The whole file is re-read every 50 ms, and a file that
        // does not exist yet is simply skipped until it appears.
        long deadline = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < deadline) {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    if (line.contains(text)) {
                        return line;
                    }
                }
            }
            Thread.sleep(50);
        }
        // Reached only when the deadline passes with no matching line, which fails the calling
        // test.
        throw new AssertionError("No line with " + text + " in " + file);
    }

    private static synchronized Path keyStore() {
        if (keyStore == null) {
            try {
                Path dir = Files.createTempDirectory("witchcraft-test-keystore");
                keyStore = dir.resolve("keystore.jks");
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                                "-genkeypair", "-keystore", keyStore.toString(), "-storepass", "changeit",
                                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1")
                        .redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyStore;
    }

    private static void write(Path file, String content) {
        try {
            // Parent directories are created first, because callers pass fresh subdirectories such
            // as dir.resolve("a").
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext trustAll() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // The null key managers mean the client presents no certificate of its own.
            context.init(null, new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // An empty array: the client names no accepted issuers.
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
