/*
 * Covers the native memory gauges in two ways. One test launches a child JVM that runs
 * NativeMemoryTrackingMain with native memory tracking on and a temporary working directory, then
 * reads the child's metric log until the expected gauges appear. The other drives
 * NativeMemoryTrackingGaugeRunnable directly with a queue of canned jcmd outputs and a map that
 * records each emitted gauge. It checks the parsing arithmetic and the consecutive-failure
 * counter.
 */
package com.palantir.witchcraft.metrics;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.tritium.metrics.registry.MetricName;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 61 on Java 17 (jcmd path). The JFR handlers and the virtual-thread-pinned meter need Java 20/21. */
class NativeMemoryTrackingGaugeRunnableTest {

    /** A child JVM with -XX:NativeMemoryTracking=summary writes total and per-category gauges to its metric log. */
    @Test
    void logs_native_memory_gauges_per_category_when_tracking_is_on(@TempDir Path dir) throws Exception {
        // The child uses the java binary from the same java.home and the same classpath. Its
        // combined output goes to out.txt, which is later shown as the assertion description on
        // failure.
        Process child = new ProcessBuilder(
                        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                        "-XX:NativeMemoryTracking=summary",
                        "-cp", System.getProperty("java.class.path"),
                        NativeMemoryTrackingMain.class.getName())
                .directory(dir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile())
                .start();
        // Each key is the metric name, a slash, then the category tag. Totals have no category, so
        // their keys end in the slash.
        List<String> expected = List.of("jvm.native.memory.tracking.total.reserved/",
                "jvm.native.memory.tracking.total.committed/", "jvm.native.memory.tracking.total.utilization/",
                "jvm.native.memory.tracking.reserved/Java Heap", "jvm.native.memory.tracking.committed/Thread",
                "jvm.native.memory.tracking.reserved/Class");
        Map<String, JsonNode> gauges = new LinkedHashMap<>();
        try {
            long deadline = System.currentTimeMillis() + 30_000;
            // The loop ends once every expected key has been seen or after 30 s, whichever comes
            // first.
            while (!gauges.keySet().containsAll(expected) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                // The map is rebuilt from the whole file each round, and later lines overwrite
                // earlier ones, so each key holds the latest record.
                gauges.clear();
                Path log = dir.resolve("var/log/metric.log");
                for (String line : Files.exists(log) ? Files.readAllLines(log) : List.<String>of()) {
                    JsonNode record = new ObjectMapper().readTree(line);
                    gauges.put(record.path("metricName").asText() + "/" + record.path("tags").path("category").asText(),
                            record);
                }
            }
        } finally {
            // The child sleeps for 60 s, so it is killed rather than left to exit, with up to 10 s
            // allowed for it to go.
            child.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        // No failure-count record with an empty category is expected in the log.
        assertThat(gauges).as(Files.readString(dir.resolve("out.txt")))
                .containsKeys(expected.toArray(String[]::new))
                .doesNotContainKey("jvm.native.memory.tracking.numConsecutiveFailures/");
        JsonNode heap = gauges.get("jvm.native.memory.tracking.reserved/Java Heap");
        assertThat(heap.path("metricType").asText()).isEqualTo("gauge");
        assertThat(heap.path("values").path("value").asLong() % 1024).isZero(); // KiB in bytes
        assertThat(heap.path("values").path("value").asLong()).isPositive();
        assertThat(heap.path("tags").path("libraryName").asText()).isEqualTo("witchcraft");
        // Utilization is expected to be a fraction, committed over reserved, between 0 and 1.
        assertThat(gauges.get("jvm.native.memory.tracking.total.utilization/").path("values").path("value").asDouble())
                .isBetween(0.0, 1.0);
    }

    /** One failure is counted and retried; a success resets the count; two in a row rethrow to end the schedule. */
    @Test
    void counts_consecutive_failures_and_gives_up_at_the_second() {
        // Each run consumes the next output through remove(0), so the list is copied into a
        // mutable ArrayList.
        List<Optional<String>> outputs = new ArrayList<>(List.of(Optional.empty(),
                Optional.of("Total: reserved=4194304KB, committed=1024KB\n-  Java Heap (reserved=2048KB, committed=512KB)\n"),
                Optional.of("no summary"), Optional.empty()));
        Map<String, Number> emitted = new LinkedHashMap<>();
        // Emitted keys drop the common name prefix and append the category, for example reserved
        // plus Java Heap gives "reservedJava Heap".
        NativeMemoryTrackingGaugeRunnable runnable = new NativeMemoryTrackingGaugeRunnable(
                () -> outputs.remove(0), (MetricName name, Number value) -> emitted.put(
                        name.safeName().substring("jvm.native.memory.tracking.".length())
                                + name.safeTags().getOrDefault("category", ""), value));
        // The first output is empty, so the only gauge emitted is a failure count of 1.
        runnable.run();
        assertThat(emitted).containsExactly(Map.entry("numConsecutiveFailures", 1));
        // The second output parses: 4194304 KB × 1024 = 4294967296 bytes, 2048 KB × 1024 =
        // 2097152, utilization 512 / 2048 = 0.25, and the failure count resets to 0.
        runnable.run();
        assertThat(emitted).containsEntry("numConsecutiveFailures", 0)
                .containsEntry("total.reserved", 4294967296L)
                .containsEntry("reservedJava Heap", 2097152L)
                .containsEntry("utilizationJava Heap", 0.25);
        // Output without a summary counts as a failure, so the count is back at 1.
        runnable.run();
        assertThat(emitted).containsEntry("numConsecutiveFailures", 1);
        // A second failure in a row throws, but the count of 2 is still emitted before the
        // exception.
        assertThatThrownBy(runnable::run).hasMessageContaining("jcmd output was empty");
        assertThat(emitted).containsEntry("numConsecutiveFailures", 2);
    }
}
