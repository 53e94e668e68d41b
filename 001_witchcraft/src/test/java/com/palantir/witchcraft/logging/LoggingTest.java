/*
 * Drives the logging setup end to end in one JVM. configureDefault is checked for console output,
 * and configure for file output under var/log in the service, metric, trace and diagnostic
 * streams. A separate class loader reaches the startup failure cases. Most tests reconfigure
 * through configureFileLogging, note a stream file's byte size, log, then parse only the JSON
 * lines added since that size, filtered to the records the test made. Because the configuration is
 * global, restoreDefaults undoes it after all tests, along with the tracer subscription, the
 * sampler and the default uncaught exception handler.
 */
package com.palantir.witchcraft.logging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.palantir.sls.logging.Entity;
import com.palantir.sls.logging.metric.IncludeGauges;
import com.palantir.sls.logging.metric.ScheduledTaggedMetricLogReporter;
import com.palantir.tracing.Tracer;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.DefaultRefreshable;
import com.palantir.witchcraft.config.DiagnosticsConfiguration.LogTarget;
import com.palantir.witchcraft.config.LogLevel;
import com.palantir.witchcraft.config.LoggingConfiguration;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;
import com.palantir.witchcraft.diagnostics.DiagnosticsLoggerMemoryHistogramRunnable;
import com.palantir.witchcraft.diagnostics.DiagnosticsLoggerRunnable;
import com.palantir.witchcraft.lifecycle.ManagedScheduledTaggedMetricReporter;
import com.palantir.witchcraft.logging.spi.LoggingFramework;
import com.palantir.witchcraft.logging.spi.LoggingInitializationArgs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Log4j is configured once per JVM, so every test that reconfigures logging lives here. */
class LoggingTest {
    /**
     * Parses log lines read back from the files; logs are never written through it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Logger log = LoggerFactory.getLogger(LoggingTest.class);
    private static final Entity ENTITY = Entity.of("logging-test", "1.0.0");
    /**
     * Captured at class load, before any test configures logging, so restoreDefaults can put it
     * back.
     */
    private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @AfterAll
    static void restoreDefaults() {
        Logging.shutdown();
        // Drops the "witchcraft" tracer subscriber and turns sampling off, so later tests in this
        // JVM neither sample nor write spans.
        Tracer.unsubscribe("witchcraft");
        Tracer.setSampler(() -> false);
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    void configureDefaultWritesEveryStreamToTheConsole() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Swapped before configureDefault, since the console output is set up there; autoflush
        // makes each line land at once.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            Logging.configureDefault(true);
            log.info("to the console");
            // "metric" is a stream logger; its message is already a whole JSON record.
            LoggerFactory.getLogger("metric").info("{\"type\":\"metric.1\"}");
        } finally {
            System.setOut(stdout);
        }
        // Stream loggers write their message as is, the others write service.1 records.
        assertThat(captured.toString(StandardCharsets.UTF_8).lines())
                .contains("{\"type\":\"metric.1\"}")
                .anySatisfy(line -> assertThat(line).contains("\"type\":\"service.1\"", "to the console"));
    }

    @Test
    void configureWritesTheServiceLogAndFollowsLevelChanges() throws IOException {
        DefaultRefreshable<LoggingConfiguration> config = configureFileLogging();
        // The service log's size before this test, so records reads only what follows it.
        long start = size("service");
        Logger other = LoggerFactory.getLogger("com.example.Other");
        log.info("info at the default level");
        // Dropped, since the default level is INFO.
        log.debug("debug at the default level");
        // Root WARN with this class at DEBUG: this class's debug passes, Other's info is dropped
        // and its warn passes.
        config.update(LoggingConfiguration.builder()
                .level(LogLevel.WARN)
                .loggers(Map.of(LoggingTest.class.getName(), LogLevel.DEBUG))
                .build());
        log.debug("debug for a configured logger");
        other.info("info below the root level");
        other.warn("warn at the root level");
        // Loggers left out of a reload go back to the root level.
        config.update(LoggingConfiguration.of());
        // Dropped: this class is back at the default level.
        log.debug("debug after the logger was dropped");

        // Origins ending in Test or Other keep only records from this test's two loggers.
        List<JsonNode> records = records("service", start, r -> r.get("origin").asText().matches(".*(Test|Other)"));
        assertThat(records).extracting(r -> r.get("level").asText() + " " + r.get("message").asText()).containsExactly(
                "INFO info at the default level", "DEBUG debug for a configured logger", "WARN warn at the root level");
        assertThat(records).allSatisfy(r -> assertThat(r.get("type").asText()).isEqualTo("service.1"));
    }

    @Test
    void wrappedLogsHoldEachEntryWithTheServiceNameAndVersion() throws IOException {
        // Wrapped logs put each record under payload, with the service name and version beside it.
        configureFileLogging(args -> args.produceWrappedLogs(true));
        long start = size("service");
        long metricStart = size("metric");
        log.info("wrapped entry");
        LoggerFactory.getLogger("metric").info("{\"type\":\"metric.1\"}");
        // Reconfiguring without wrapping switches the very next record back to plain.
        configureFileLogging(args -> args.produceWrappedLogs(false));
        log.info("plain entry");

        String wrapper = "{\"type\":\"wrapped.1\",\"entityName\":\"logging-test\",\"entityVersion\":\"1.0.0\"";
        List<JsonNode> records = records("service", start, r -> r.toString().contains(" entry"));
        // Removing payload leaves just the wrapper fields, which must then match exactly.
        JsonNode payload = ((ObjectNode) records.get(0)).remove("payload");
        // The wrapper has no top-level message, and path gives a missing node whose text is empty,
        // hence "wrapped.1 ".
        assertThat(records).extracting(r -> r.path("type").asText() + " " + r.path("message").asText())
                .containsExactly("wrapped.1 ", "service.1 plain entry");
        assertThat(records.get(0)).isEqualTo(MAPPER.readTree(wrapper + "}"));
        assertThat(payload.get("type").asText() + " " + payload.get("message").asText())
                .isEqualTo("service.1 wrapped entry");
        // The metric message is embedded under payload as parsed JSON, not as a string.
        assertThat(records("metric", metricStart, r -> true))
                .containsExactly(MAPPER.readTree(wrapper + ",\"payload\":{\"type\":\"metric.1\"}}"));
    }

    @Test
    void stackFramesAreRedactedWhenBlacklistedOrOutsideTheWhitelist() throws IOException {
        Exception error = new Exception("failure");
        // One frame to keep, one under the blacklisted prefix, one outside the whitelist, and one
        // with a module name.
        error.setStackTrace(new StackTraceElement[] {
            new StackTraceElement("com.example.Kept", "run", "Kept.java", 1),
            new StackTraceElement("com.example.secret.Blacklisted", "run", "Blacklisted.java", 2),
            new StackTraceElement("org.other.NotWhitelisted", "run", "NotWhitelisted.java", 3),
            new StackTraceElement(null, "java.base", null, "java.lang.Thread", "run", "Thread.java", 4)
        });
        StackFrameRedactionConfiguration.Builder redaction =
                StackFrameRedactionConfiguration.builder().addPrefixBlacklist("com.example.secret");
        String kept = "\tat com.example.Kept.run(Kept.java:1)\n";
        // A frame with a module prints the module before a slash.
        String thread = "\tat java.base/java.lang.Thread.run(Thread.java:4)\n";
        String redacted = "\tat [redacted]\n";

        // Blacklisted is redacted even though its prefix is whitelisted, NotWhitelisted falls
        // outside the whitelist, and the java.base frame is kept through its class name "java.".
        assertThat(loggedStackTrace(error, Optional.of(redaction.addPrefixWhitelist("com.example", "java.").build())))
                .endsWith(kept + redacted + redacted + thread);
        // With an empty whitelist only the blacklist redacts; without a configuration every frame stays.
        assertThat(loggedStackTrace(error, Optional.of(redaction.prefixWhitelist(List.of()).build())))
                .endsWith(kept + redacted + "\tat org.other.NotWhitelisted.run(NotWhitelisted.java:3)\n" + thread);
        assertThat(loggedStackTrace(error, Optional.empty()))
                .contains("\tat com.example.secret.Blacklisted.run(Blacklisted.java:2)");
    }

    @Test
    void loggedEventsMarkAMeterTaggedWithTheLevel() {
        TaggedMetricRegistry registry = new DefaultTaggedMetricRegistry();
        // Logging's meters go to the registry given in the init args.
        configureFileLogging(args -> args.taggedMetricRegistry(registry));
        log.warn("counted");
        log.debug("below the level, not counted");
        LoggerFactory.getLogger("event").warn("{\"type\":\"event.2\"}");

        MetricName.Builder name = MetricName.builder().safeName("logging.events");
        // Two WARN events, from this class and from the event stream, so stream loggers are
        // counted too; the debug line is below the level and never marks.
        assertThat(registry.meter(name.putSafeTags("level", "WARN").build()).getCount()).isEqualTo(2);
        // meter creates the meter when absent, so a zero count shows nothing marked it.
        assertThat(registry.meter(name.putSafeTags("level", "DEBUG").build()).getCount()).isZero();
    }

    @Test
    void metricReporterWritesEveryMetricToTheMetricLogAtStart() throws Exception {
        configureFileLogging();
        long start = size("metric");
        long serviceStart = size("service");
        // A random prefix keeps other metrics in the shared metric log out of these assertions.
        String prefix = "logging.test." + UUID.randomUUID();
        Predicate<JsonNode> ours = r -> r.get("metricName").asText().startsWith(prefix);
        TaggedMetricRegistry registry = new DefaultTaggedMetricRegistry();
        registry.counter(MetricName.builder().safeName(prefix + ".counter").build()).inc(3);
        registry.gauge(MetricName.builder().safeName(prefix + ".gauge").build(), () -> 7);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ExecutorService reporting = Executors.newCachedThreadPool();
        // As Witchcraft.Builder sets it up: at once, then every 30 seconds, gauges included.
        ManagedScheduledTaggedMetricReporter reporter = new ManagedScheduledTaggedMetricReporter(
                ScheduledTaggedMetricLogReporter.builder()
                        .registry(registry)
                        .scheduledExecutor(scheduler)
                        .reportingExecutor(reporting)
                        .includeGauges(IncludeGauges.YES)
                        .initialDelay(Duration.ZERO)
                        .reportingInterval(Duration.ofSeconds(30))
                        .build());
        try {
            reporter.start();
            // Polls for up to 10 seconds until both records appear; the zero initial delay makes
            // the first report come at once.
            for (int i = 0; i < 100 && records("metric", start, ours).size() < 2; i++) {
                Thread.sleep(100);
            }
        } finally {
            // Stopping the reporter and both executors in finally keeps their threads from
            // outliving the test.
            reporter.stop();
            scheduler.shutdownNow();
            reporting.shutdownNow();
        }

        assertThat(records("metric", start, ours))
                .extracting(r -> r.get("type").asText() + " " + r.get("metricName").asText() + " "
                        + r.get("metricType").asText() + " " + r.get("values"))
                .containsExactlyInAnyOrder(
                        "metric.1 " + prefix + ".counter counter {\"count\":3}",
                        "metric.1 " + prefix + ".gauge gauge {\"value\":7}");
        // Metric records go to the metric log only.
        assertThat(read("service", serviceStart)).doesNotContain(prefix);
    }

    @Test
    void sampledSpansReachTheTraceLog() throws IOException {
        DefaultRefreshable<LoggingConfiguration> config = configureFileLogging();
        long start = size("trace");
        // traceRate 1 samples every span started after the update, and 0 samples none.
        config.update(LoggingConfiguration.builder().traceRate(1).build());
        Tracer.fastStartSpan("sampled span");
        Tracer.fastCompleteSpan();
        config.update(LoggingConfiguration.builder().traceRate(0).build());
        Tracer.fastStartSpan("unsampled span");
        Tracer.fastCompleteSpan();

        // endsWith matches both span names, so the assertion can show that the unsampled one is
        // absent.
        List<JsonNode> records = records("trace", start, r -> r.at("/span/name").asText().endsWith("sampled span"));
        assertThat(records).extracting(r -> r.at("/span/name").asText()).containsExactly("sampled span");
        assertThat(records.get(0).get("type").asText()).isEqualTo("trace.1");
        // The span endpoint carries the service name from the init args.
        assertThat(records.get(0).at("/span/endpoint/serviceName").asText()).isEqualTo("logging-test");
    }

    @Test
    void scheduledDiagnosticsReachTheDiagnosticLogOrTheServiceLog() throws IOException {
        configureFileLogging();
        long start = size("diagnostic");
        // Run directly rather than on a schedule; the first writes a thread dump and the second a
        // memory histogram.
        new DiagnosticsLoggerRunnable(ENTITY).run();
        new DiagnosticsLoggerMemoryHistogramRunnable(ENTITY, () -> LogTarget.DIAGNOSTIC).run();

        // entity holds the name passed in ENTITY.
        List<JsonNode> records = records("diagnostic", start, r -> r.path("entity").toString().contains("logging"));
        assertThat(records).extracting(r -> r.get("type").asText() + " " + r.at("/diagnostic/type").asText())
                .containsExactly("diagnostic.1 threadDump", "diagnostic.1 generic");
        // The dump holds this thread, in this test.
        assertThat(records.get(0).toString()).contains(LoggingTest.class.getName() + ".scheduledDiagnostics");
        assertThat(records.get(1).at("/diagnostic/generic/diagnosticType").asText()).isEqualTo("MEMORY_HISTOGRAM");
        // String is expected among the histogram's classes on any JVM.
        assertThat(records.get(1).at("/diagnostic/generic/value").asText()).contains("java.lang.String");

        // In the service log the histogram comes in numbered parts of 8000 characters (the last one shorter).
        long serviceStart = size("service");
        new DiagnosticsLoggerMemoryHistogramRunnable(ENTITY, () -> LogTarget.SERVICE).run();
        // Captures each chunk's text, its part index and the identifier shared by all parts.
        Pattern pattern = Pattern.compile("diagnostic \\{MEMORY_HISTOGRAM_DIAGNOSTIC_TYPE=(.*), "
                + "MEMORY_HISTOGRAM_PART=(\\d+), MEMORY_HISTOGRAM_IDENTIFIER=([-0-9a-f]+)}", Pattern.DOTALL);
        List<Matcher> parts = records("service", serviceStart, r -> true).stream()
                .map(r -> pattern.matcher(r.get("message").asText()))
                .filter(Matcher::matches)
                .collect(Collectors.toList());
        assertThat(parts).hasSizeGreaterThan(1);
        for (int i = 0; i < parts.size(); i++) {
            // Parts are numbered from 0 in log order and all carry the first part's identifier.
            assertThat(parts.get(i).group(2)).isEqualTo(Integer.toString(i));
            assertThat(parts.get(i).group(3)).isEqualTo(parts.get(0).group(3));
            // Every part but the last holds exactly 8000 characters; the last holds between 1 and
            // 8000.
            assertThat(parts.get(i).group(1).length()).isBetween(i < parts.size() - 1 ? 8000 : 1, 8000);
        }
        // The parts joined in order hold the histogram's class names again.
        assertThat(parts.stream().map(m -> m.group(1)).collect(Collectors.joining())).contains("java.lang.String");
    }

    @Test
    void configureFailsUnlessThereIsExactlyOneFrameworkAndOneSlf4jBinding(@TempDir Path temp) throws Exception {
        // The service file that ServiceLoader reads to find LoggingFramework implementations.
        String services = "META-INF/services/" + LoggingFramework.class.getName();
        // log4j is the real service file on the test class path; other is a temporary one listing
        // OtherFramework.
        URL log4j = getClass().getClassLoader().getResource(services);
        URL other = Files.writeString(temp.resolve("other"), OtherFramework.class.getName()).toUri().toURL();

        // No service file means no framework, both files mean two frameworks, and no binder class
        // means no SLF4J binding.
        assertThat(configureDefaultFailure(services, List.of()))
                .hasMessageContaining("No logging framework implementations found on the classpath");
        assertThat(configureDefaultFailure(services, List.of(log4j, other)))
                .hasMessageContaining("Multiple logging frameworks exist on the classpath");
        assertThat(configureDefaultFailure("org/slf4j/impl/StaticLoggerBinder.class", List.of()))
                .hasMessageContaining("Expected exactly one Slf4j binding");
    }

    /** A second framework for the test above. */
    public static final class OtherFramework implements LoggingFramework {
        /**
         * Does nothing; it only has to be found alongside the real framework.
         */
        @Override
        public void initialize(LoggingInitializationArgs args) {}

        @Override
        public void configure(LoggingConfiguration config) {}

        @Override
        public void shutdown() {}
    }

    /** Runs Logging.configureDefault in a class loader of its own that finds {@code replacement} for a resource. */
    private static Throwable configureDefaultFailure(String resource, List<URL> replacement) throws Exception {
        // Rebuilds the test class path as URLs so the new loader can load the same classes.
        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(Path.of(entry).toUri().toURL());
        }
        try (URLClassLoader loader =
                new URLClassLoader(classPath.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
                    @Override
                    public Enumeration<URL> findResources(String name) throws IOException {
                        // getResources asks the parent, then findResources, and the platform
                        // parent has neither resource, so this override decides what the lookup
                        // finds.
                        return name.equals(resource) ? Collections.enumeration(replacement) : super.findResources(name);
                    }
                }) {
            // Found by reflection, since the class belongs to the new loader and not to the
            // test's.
            Method configureDefault =
                    loader.loadClass(Logging.class.getName()).getMethod("configureDefault", boolean.class);
            // Reflection wraps the thrown failure in InvocationTargetException; its cause holds
            // the message under test.
            return catchThrowableOfType(InvocationTargetException.class, () -> configureDefault.invoke(null, true))
                    .getCause();
        }
    }

    private static DefaultRefreshable<LoggingConfiguration> configureFileLogging() {
        return configureFileLogging(args -> {});
    }

    private static DefaultRefreshable<LoggingConfiguration> configureFileLogging(
            Consumer<LoggingInitializationArgs.Builder> customize) {
        // A fresh config on every call; tests update it to change levels and trace rate.
        DefaultRefreshable<LoggingConfiguration> config = new DefaultRefreshable<>(LoggingConfiguration.of());
        LoggingInitializationArgs.Builder args = LoggingInitializationArgs.builder()
                .useConsole(false)
                .serviceName("logging-test")
                .serviceVersion("1.0.0")
                .taggedMetricRegistry(new DefaultTaggedMetricRegistry());
        // Runs after the defaults are set, so a test can override them, such as the metric
        // registry.
        customize.accept(args);
        // Each call replaces the earlier configuration, which is how every test starts from its
        // own args.
        Logging.configure(args.build(), config);
        return config;
    }

    /** The stack trace of the service log record of {@code error}, logged with the given redaction. */
    private static String loggedStackTrace(Exception error, Optional<StackFrameRedactionConfiguration> redaction)
            throws IOException {
        configureFileLogging(args -> args.stackFrameRedaction(redaction));
        long start = size("service");
        log.error("stack trace", error);
        // The first record with this message; its stack trace is a separate field.
        return records("service", start, r -> r.get("message").asText().equals("stack trace"))
                .get(0).get("stacktrace").asText();
    }

    /** The stream's file under var/log (relative to the working directory, target/). */
    private static Path file(String stream) {
        // A relative path, so it resolves against the working directory.
        return Path.of("var", "log", stream + ".log");
    }

    private static long size(String stream) {
        // File.length is 0 for a missing file, so a stream not yet written starts at offset 0.
        return file(stream).toFile().length();
    }

    /** What the stream's file gained since it had {@code start} bytes. */
    private static String read(String stream, long start) throws IOException {
        byte[] bytes = Files.readAllBytes(file(stream));
        // Skips the first start bytes, so only what was appended after size was taken is decoded.
        return new String(bytes, (int) start, bytes.length - (int) start, StandardCharsets.UTF_8);
    }

    /** The records gained since {@code start} bytes, less those of other threads. */
    private static List<JsonNode> records(String stream, long start, Predicate<JsonNode> ours) throws IOException {
        List<JsonNode> records = new ArrayList<>();
        // One JSON record per line.
        for (String line : read(stream, start).split("\n")) {
            // An empty line, as split gives when nothing was appended, reads as a missing node and
            // is skipped below.
            JsonNode record = MAPPER.readTree(line);
            if (!record.isMissingNode() && ours.test(record)) {
                records.add(record);
            }
        }
        return records;
    }
}
