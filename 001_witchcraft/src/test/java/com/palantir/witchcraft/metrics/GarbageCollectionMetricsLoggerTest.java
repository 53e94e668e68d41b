/*
 * Registers the GC metric loggers against a fresh registry and lifecycle, forces collections with
 * System.gc(), and waits for the results in var/log/metric.log, var/log/event.log and the
 * registry's jvm.gc.bytes.collected meters. The configuration supplier reads an AtomicBoolean, so
 * the test turns GC event logging on between two collections without registering again. Stopping
 * the lifecycle must end the logging, so a final collection adds no events. The records and await
 * helpers are shared with HiccupMeterTest.
 */
package com.palantir.witchcraft.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Meter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;
import com.palantir.witchcraft.logging.Logging;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class GarbageCollectionMetricsLoggerTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Job 59: a forced GC writes jvm.gc and jvm.heap records and meters bytes; the event only when enabled. */
    @Test
    void forcedGcWritesRecordsMetersBytesAndLogsEventWhenEnabled() throws Exception {
        Logging.configureDefault(false);
        AtomicBoolean gcLogging = new AtomicBoolean();
        TaggedMetricRegistry registry = new DefaultTaggedMetricRegistry();
        LifeCycleManager lifeCycle = new LifeCycleManager();
        GarbageCollectionMetricsLogger.registerGcMetricLoggers(
                () -> DiagnosticsConfiguration.builder().enableGcLogging(gcLogging.get()).build(),
                lifeCycle,
                registry);
        // The event baseline is taken before any forced collection because earlier tests may have
        // left events in the file.
        int events = gcEvents().size();
        try {
            int gcs = systemGcRecords().size();
            System.gc();
            // Filtering on the cause "System.gc()" ignores collections the JVM starts on its own.
            await(() -> systemGcRecords().size() > gcs);
            JsonNode gc = systemGcRecords().get(gcs);
            assertThat(gc.path("metricType").asText()).isEqualTo("gauge");
            assertThat(gc.path("values").path("duration").isNumber()).isTrue();
            // The one-minute margin on each side only checks that the time is a parseable offset
            // timestamp close to now.
            assertThat(OffsetDateTime.parse(gc.path("time").asText()))
                    .isBetween(OffsetDateTime.now().minusMinutes(1), OffsetDateTime.now().plusMinutes(1));
            // Heap snapshots are expected on both sides of the collection, tagged when=before and
            // when=after.
            assertThat(records("metric").stream()
                            .filter(r -> r.path("metricName").asText().equals("jvm.heap"))
                            .map(r -> r.path("tags").path("when").asText()))
                    .contains("before", "after");
            // Besides a nonzero count, the memoryPool tag on at least one meter is expected to
            // contain no spaces.
            await(() -> registry.getMetrics().entrySet().stream()
                    .anyMatch(e -> e.getKey().safeName().equals("jvm.gc.bytes.collected")
                            && !e.getKey().safeTags().get("memoryPool").contains(" ")
                            && ((Meter) e.getValue()).getCount() > 0));
            // Event logging is still off here, so the event count must not have grown.
            assertThat(gcEvents()).hasSize(events);

            gcLogging.set(true);
            System.gc();
            await(() -> gcEvents().size() > events);
            assertThat(gcEvents().get(events).path("values").path("cause").asText()).isEqualTo("System.gc()");
        } finally {
            lifeCycle.stop();
        }
        // stop removes the listener
        int after = gcEvents().size();
        System.gc();
        // A fixed wait is used because the expected outcome is that nothing happens, so there is
        // no condition to await.
        Thread.sleep(1000);
        assertThat(gcEvents()).hasSize(after);
    }

    private static List<JsonNode> systemGcRecords() {
        return records("metric").stream()
                .filter(r -> r.path("metricName").asText().equals("jvm.gc")
                        && r.path("tags").path("cause").asText().equals("System.gc()"))
                .collect(Collectors.toList());
    }

    private static List<JsonNode> gcEvents() {
        return records("event").stream()
                .filter(r -> r.path("eventName").asText().equals("com.palantir.witchcraft.jvm.gc"))
                .collect(Collectors.toList());
    }

    /** The stream as Witchcraft's logging writes it, under the working directory. */
    static List<JsonNode> records(String stream) {
        // The stream name picks the file, for example "metric" gives var/log/metric.log.
        Path file = Path.of("var/log", stream + ".log");
        try {
            List<JsonNode> records = new ArrayList<>();
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                records.add(MAPPER.readTree(line));
            }
            return records;
        } catch (IOException e) {
            // The exception is rethrown unchecked because records is called inside BooleanSupplier
            // lambdas, which cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // 20_000_000_000 ns is 20 s. nanoTime gives a monotonic deadline that clock changes cannot
        // shift.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            // Once the deadline passes, this assertion fails the test from inside the loop; until
            // then the condition is polled every 50 ms.
            assertThat(System.nanoTime()).as("condition met within 20 s").isLessThan(deadline);
            Thread.sleep(50);
        }
    }
}
