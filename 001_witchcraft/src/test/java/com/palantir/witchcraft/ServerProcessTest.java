/*
 * Launches ServerProcessMain in a child JVM whose working directory is a temp folder holding a
 * planted crash log. It checks that startup logs the crash, that the debug endpoint serves the
 * crash log with a system-property argument removed, and that a normal termination runs the
 * shutdown steps. The child's output goes to out.txt, which is polled for the printed port.
 */
package com.palantir.witchcraft;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs a server in a child JVM whose working directory is a fresh folder. */
class ServerProcessTest {

    @Test
    void reports_crash_logs_and_stops_through_the_shutdown_hook(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("var/log"));
        // Written before the child starts, so the server finds the crash log in its log directory
        // at startup.
        Files.writeString(dir.resolve("var/log/hs_err_pid4242.log"), "# A fatal error has been detected\n"
                + "#  SIGSEGV (0xb) at pc=0x0000, pid=4242\n"
                + "jvm_args: -Xmx1g -Dsecret.token=hunter2\n");
        Process child = new ProcessBuilder(
                        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                        "-cp", System.getProperty("java.class.path"),
                        ServerProcessMain.class.getName())
                .directory(dir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile())
                .start();
        try {
            String port = await(dir.resolve("out.txt"), "port=").substring("port=".length());
            assertThat(await(dir.resolve("var/log/service.log"), "JVM crash logs present in log directory"))
                    .contains("SIGSEGV");

            HttpResponse<String> crashLog = TestServers.send(java.net.http.HttpRequest.newBuilder(
                            java.net.URI.create("https://localhost:" + port + "/ctx/debug/diagnostic/java.crash.log.v1"))
                    .header("Authorization", "Bearer " + TestServers.DEBUG_SECRET));
            assertThat(crashLog.statusCode()).isEqualTo(200);
            // The -Xmx argument survives, but the value of the -D system property must not appear
            // in the served log.
            assertThat(crashLog.body()).contains("SIGSEGV (0xb)", "jvm_args: -Xmx1g").doesNotContain("hunter2");

            // destroy requests normal termination, so the JVM's shutdown hooks run;
            // destroyForcibly in finally is only cleanup.
            child.destroy();
            assertThat(child.waitFor(30, TimeUnit.SECONDS)).isTrue();
        } finally {
            child.destroyForcibly();
        }
        assertThat(Files.readString(dir.resolve("out.txt"))).contains("managed component stopped");
        assertThat(Files.readString(dir.resolve("var/log/service.log"))).contains("Stop task started");
        // The shutdown timer may be written after the process exits, so the metric log is polled.
        assertThat(await(dir.resolve("var/log/metric.log"), "\"server.shutdown\"")).contains("\"timer\"");
    }

    private static String await(Path file, String text) throws Exception {
        return TestServers.awaitLine(file, text, Duration.ofSeconds(30));
    }
}
