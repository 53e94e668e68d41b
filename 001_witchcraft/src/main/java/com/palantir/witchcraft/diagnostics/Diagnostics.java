/*
 * Captures JVM and host diagnostics and either writes them to logs or streams them to callers.
 * Thread dumps and memory histograms go to the diagnostic log or, for histograms, to the service
 * log in chunks. External tools start from DiagnosticsProcessBuilderFactory builders, and
 * readProcessOutput copies their merged output. registerBuiltInDiagnostics wires the
 * DiagnosticTask implementations into a registry. When stack frame redaction is configured, it
 * swaps the class-name-bearing tasks for variants that always throw. The other tasks report disk
 * space, the clock, the registered types, and a timer gauge shared with DiagnosticsMetrics.
 */
package com.palantir.witchcraft.diagnostics;

import static com.palantir.witchcraft.diagnostics.HumanReadableByteApproximations.approx;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.debug.annotations.AutoDiagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.logging.Entity;
import com.palantir.sls.logging.diagnostic.DiagnosticLogger;
import com.palantir.sls.logging.diagnostic.DiagnosticLogs;
import com.palantir.sls.spec.logging.Diagnostic;
import com.palantir.sls.spec.logging.DiagnosticLogV1;
import com.palantir.sls.spec.logging.GenericDiagnostic;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;
import com.palantir.witchcraft.graal.GraalImageInfo;
import com.palantir.witchcraft.lifecycle.LifeCycleManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class Diagnostics {

    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private Diagnostics() {}

    private static final String MEMORY_HISTOGRAM_DIAGNOSTIC_TYPE = "MEMORY_HISTOGRAM";
    /**
     * Seconds readProcessOutput waits for a process to exit after its output ends; on expiry the
     * process is destroyed and the call reports failure.
     */
    private static final int PROCESS_WAIT_SECONDS = 60;
    /**
     * Maximum characters per service-log line when a histogram is split, so a 20000-character
     * histogram becomes three lines.
     */
    private static final int MAX_MEMORY_HISTOGRAM_SERVICE_LOG_SIZE = 8000;

    /**
     * Relative entries resolve against the working directory; fileStoreRoots drops missing ones
     * and reports each underlying file system once.
     */
    private static final ImmutableSet<Path> PATHS_OF_INTEREST = ImmutableSet.of(
            Paths.get("/tmp"),
            Paths.get("."),
            Paths.get("var/data"),
            Paths.get("var/log"),
            Paths.get("var/tmp")
    );

    private static final SafeLogger log = SafeLoggerFactory.get(Diagnostics.class);
    /**
     * Message and argument names for each histogram chunk in service-log mode, exposed so tests
     * can match the emitted lines.
     */
    @VisibleForTesting static final String DIAGNOSTIC_LOG_MESSAGE = "diagnostic";
    @VisibleForTesting static final String DIAGNOSTIC_TYPE_PARAM = "MEMORY_HISTOGRAM_DIAGNOSTIC_TYPE";
    @VisibleForTesting static final String DIAGNOSTIC_PART_PARAM = "MEMORY_HISTOGRAM_PART";
    @VisibleForTesting static final String DIAGNOSTIC_IDENTIFIER_PARAM = "MEMORY_HISTOGRAM_IDENTIFIER";

    /**
     * Builds a thread dump and writes it to the diagnostic log under the given entity; origin only
     * appears in the debug timing line.
     */
    public static void logThreadDump(Entity entity, @Safe Class<?> origin) {
        DiagnosticLogger.diagnostic(entity, buildDiagnosticThreadDump(origin));
    }

    public static void logThreadDump(Class<?> origin) {
        DiagnosticLogger.diagnostic(buildDiagnosticThreadDump(origin));
    }

    /** @deprecated Use {@link #logThreadDump(Entity, Class)} and pass the class that triggered thread dump. */
    @Deprecated
    public static void logThreadDump(Entity entity) {
        DiagnosticLogger.diagnostic(entity, buildDiagnosticThreadDump(null));
    }

    /** @deprecated Use {@link #logThreadDump(Class)} and pass the class that triggered thread dump. */
    @Deprecated
    public static void logThreadDump() {
        DiagnosticLogger.diagnostic(buildDiagnosticThreadDump(null));
    }

    /**
     * Runs the builder from DiagnosticsProcessBuilderFactory.create and routes the captured text
     * to the target the supplier names once output exists; nothing is logged if no builder is
     * available or the process fails.
     */
    public static void logMemoryHistogram(
            Entity entity, Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier) {
        Optional<ProcessBuilder> maybeProcessBuilder = DiagnosticsProcessBuilderFactory.create();
        maybeProcessBuilder.ifPresent(processBuilder -> {
            Optional<String> maybeDiagnostic = buildDiagnosticMemoryHistogram(processBuilder);
            maybeDiagnostic.ifPresent(histogram -> {
                // The supplier is read per call, so a configuration change takes effect on the
                // next run without rebuilding callers.
                switch (logTargetSupplier.get()) {
                    case DIAGNOSTIC:
                        DiagnosticLogger.diagnostic(entity, memoryHistogramDiagnosticLog(histogram));
                        break;
                    case SERVICE:
                        // One random identifier shared by all chunks of this histogram lets
                        // readers regroup them, and the part index gives their order.
                        String identifier = UUID.randomUUID().toString();
                        // Chunks start at multiples of the size limit: for 20000 characters, i is
                        // 0, 1 and 2, giving 0–7999, 8000–15999 and 16000–19999; at exactly 16000
                        // characters the loop stops after i = 1, and an empty histogram logs
                        // nothing.
                        for (int i = 0; i * MAX_MEMORY_HISTOGRAM_SERVICE_LOG_SIZE < histogram.length(); i++) {
                            String histogramPart =
                                    StringUtils.truncate(
                                            histogram,
                                            i * MAX_MEMORY_HISTOGRAM_SERVICE_LOG_SIZE,
                                            MAX_MEMORY_HISTOGRAM_SERVICE_LOG_SIZE);
                            log.info(
                                    DIAGNOSTIC_LOG_MESSAGE,
                                    SafeArg.of(DIAGNOSTIC_TYPE_PARAM, histogramPart),
                                    SafeArg.of(DIAGNOSTIC_PART_PARAM, i),
                                    SafeArg.of(DIAGNOSTIC_IDENTIFIER_PARAM, identifier));
                        }
                        break;
                    // Any other target drops the histogram silently.
                    default:
                        break;
                }
            });
        });
    }

    /**
     * A native image takes the dump through GraalThreadDump, while a JVM uses the SLS builder with
     * locked monitors and synchronizers excluded; origin may be null from the deprecated
     * overloads.
     */
    private static DiagnosticLogV1 buildDiagnosticThreadDump(@Nullable Class<?> origin) {
        long startTime = System.nanoTime();
        DiagnosticLogV1 result;
        if (GraalImageInfo.NATIVE) {
            result = GraalThreadDump.getThreadDump(false);
        } else {
            result = DiagnosticLogs.v1threadDump()
                    .includeLockedMonitors(false)
                    .includeLockedSynchronizers(false)
                    .build();
        }
        // Elapsed nanoseconds cover only building the dump, not writing it to the log.
        log.debug(
                "Created a diagnostic thread dump",
                SafeArg.of("durationNanos", System.nanoTime() - startTime),
                SafeArg.of("origin", origin));
        return result;
    }

    @VisibleForTesting
    static Optional<String> buildDiagnosticMemoryHistogram(ProcessBuilder processBuilder) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            if (readProcessOutput(processBuilder, baos)) {
                return Optional.of(baos.toString(StandardCharsets.UTF_8));
            }

            return Optional.empty();
        } catch (IOException e) {
            log.warn("Unable to fetch memory histogram", e);
            return Optional.empty();
        }
    }

    /**
     * Starts the process, copies its output into target and reports whether it exited within
     * PROCESS_WAIT_SECONDS; a false result can still leave partial or full output in target.
     */
    static boolean readProcessOutput(ProcessBuilder processBuilder, OutputStream target) throws IOException {
        // Error output is merged into the same stream, so tool errors land in target alongside
        // normal output.
        Process process = processBuilder.redirectErrorStream(true).start();
        try (InputStream inputStream = process.getInputStream()) {
            // transferTo blocks until the process closes its output, so the timed wait below only
            // begins once all output has been copied.
            inputStream.transferTo(target);
            boolean exited = process.waitFor(PROCESS_WAIT_SECONDS, TimeUnit.SECONDS);

            if (!exited) {
                process.destroy();
                log.warn("Timed out when trying to fetch process results");
                return false;
            }

            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by waitFor so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            process.destroy();
            log.warn("Interrupted waiting for process", e);
            return false;
        } finally {
            process.destroy();
        }
    }

    /**
     * Wraps the histogram text as a generic MEMORY_HISTOGRAM diagnostic of log type diagnostic.1,
     * stamped with the current UTC time.
     */
    private static DiagnosticLogV1 memoryHistogramDiagnosticLog(String value) {
        return DiagnosticLogV1.builder()
                .type("diagnostic.1")
                .time(OffsetDateTime.now(Clock.systemUTC()))
                .diagnostic(Diagnostic.generic(GenericDiagnostic.of(MEMORY_HISTOGRAM_DIAGNOSTIC_TYPE, value)))
                .build();
    }

    /**
     * Registers every built-in diagnostic; the thread dump and heap histogram tasks depend on
     * whether stack frame redaction is configured, and the native memory task only exists on a
     * regular JVM.
     */
    public static void registerBuiltInDiagnostics(
            DiagnosticRegistry registry,
            LifeCycleManager lifeCycleManager,
            TaggedMetricRegistry taggedMetricRegistry,
            Optional<StackFrameRedactionConfiguration> stackFrameRedactionConfiguration) {

        // Class names may appear in output only when no redaction configuration is present;
        // otherwise the throwing UNAVAILABLE variants are registered.
        boolean allowClassNames = stackFrameRedactionConfiguration.isEmpty();

        registry.register(AutoHeapHistogramDiagnostic.of(
                allowClassNames ? HeapHistogramDiagnostic.ENABLED : HeapHistogramDiagnostic.UNAVAILABLE));
        registry.register(AutoThreadDumpDiagnostic.of(
                allowClassNames ? ThreadDumpDiagnostic.ENABLED : ThreadDumpDiagnostic.UNAVAILABLE));
        // Native memory tracking relies on an external jcmd-style builder and is skipped in a
        // native image.
        if (!GraalImageInfo.NATIVE) {
            registry.register(AutoNativeMemoryTrackingDiagnostic.of(NativeMemoryTrackingDiagnostic.INSTANCE));
        }
        // The task keeps the registry itself, so its listing is computed at record time and
        // includes registrations made after this line.
        registry.register(AutoDiagnosticTypesDiagnostic.of(new DiagnosticTypesDiagnostic(registry)));
        registry.register(AutoDiskDiagnostic.of(DiskDiagnostic.INSTANCE));
        // JFR diagnostics receive the same redaction flag.
        JfrDiagnostics.register(registry, lifeCycleManager, taggedMetricRegistry, allowClassNames);
        registry.register(AutoCurrentSystemTimeDiagnostic.of(CurrentSystemTimeDiagnostic.INSTANCE));
        // Constructing this task registers its gauge as a side effect.
        registry.register(AutoDiagnosticHyperionEte.of(new DiagnosticHyperionEte(taggedMetricRegistry)));
    }

    @Safe
    @AutoDiagnostic(
            type = "java.heap.histogram.v1",
            contentType = "text/plain",
            docs =
                    "Take a heap histogram of the service process using `jmap -histo:live <PID>`. "
                            + "Note that this forces a full GC which impacts service performance.")
    enum HeapHistogramDiagnostic implements DiagnosticTask {
        /**
         * Runs the same builder as logMemoryHistogram and streams its output straight to the
         * caller; a missing builder or a failed run becomes an INTERNAL ServiceException, possibly
         * after partial output was written.
         */
        ENABLED {
            @Override
            public void record(OutputStream output) throws IOException {
                ProcessBuilder processBuilder = DiagnosticsProcessBuilderFactory.create()
                        .orElseThrow(() -> new ServiceException(ErrorType.create(
                                ErrorType.Code.INTERNAL, "Diagnostics:NoDiagnosticsProcessBuilderFactory")));

                if (!readProcessOutput(processBuilder, output)) {
                    throw new ServiceException(
                            ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostics:JmapHistogramFailed"));
                }
            }
        },
        /**
         * Registered under redaction so the type still exists but every request fails with an
         * INTERNAL error.
         */
        UNAVAILABLE {
            @Override
            public void record(OutputStream _output) {
                throw new ServiceException(
                        ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostic:HeapHistogramDiagnosticNotSupported"),
                        new SafeRuntimeException("Diagnostics which include class names are not supported when stack frame redaction is enabled"));
            }
        }
    }

    @Safe
    @AutoDiagnostic(
            type = "java.thread.dump.v1",
            contentType = "text/plain",
            docs =
                    "Take a thread dump of the service process using `jstack -l -e <PID>`. "
                            + "Note that this is an expensive operation which requires a safepoint and may impact service"
                            + " performance")
    enum ThreadDumpDiagnostic implements DiagnosticTask {
        ENABLED {
            @Override
            public void record(OutputStream output) throws IOException {
                // A native image prints the dump in-process; a JVM runs the jstack builder and
                // fails with INTERNAL if it is missing or the run fails.
                if (GraalImageInfo.NATIVE) {
                    GraalThreadDump.printJstackThreadDump(output);
                } else {
                    ProcessBuilder processBuilder = DiagnosticsProcessBuilderFactory.createJstack()
                            .orElseThrow(() -> new ServiceException(ErrorType.create(
                                    ErrorType.Code.INTERNAL, "Diagnostics:NoDiagnosticsProcessBuilderFactory")));

                    if (!readProcessOutput(processBuilder, output)) {
                        throw new ServiceException(
                                ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostics:ThreadDumpFailed"));
                    }
                }
            }
        },
        UNAVAILABLE {
            @Override
            public void record(OutputStream output) {
                throw new ServiceException(
                        ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostic:ThreadDumpDiagnosticNotSupported"),
                        new SafeRuntimeException("Diagnostics which include class names are not supported when stack frame redaction is enabled"));
            }
        }
    }

    @Safe
    @AutoDiagnostic(
            type = "java.native.memory.summary.v1",
            contentType = "text/plain",
            docs =
                    "This diagnostic produces a java native memory tracking summary "
                            + "equivalent to `jcmd PID VM.native_memory`. "
                            + "Note that this does not produce any data unless the JVM was started with "
                            + "`-XX:NativeMemoryTracking=summary`.")
    enum NativeMemoryTrackingDiagnostic implements DiagnosticTask {
        INSTANCE;

        /**
         * Fails with INTERNAL when no jcmd builder is available or the process does not finish;
         * output is empty of tracking data unless the JVM enabled it.
         */
        @Override
        public void record(OutputStream output) throws IOException {
            ProcessBuilder processBuilder = DiagnosticsProcessBuilderFactory.createProcessBuilderWithJcmdNativeMemory()
                    .orElseThrow(() -> new ServiceException(ErrorType.create(
                            ErrorType.Code.INTERNAL, "Diagnostics:NoDiagnosticsProcessBuilderFactory")));

            if (!readProcessOutput(processBuilder, output)) {
                throw new ServiceException(
                        ErrorType.create(ErrorType.Code.INTERNAL, "Diagnostics:NativeMemorySummaryFailed"));
            }
        }
    }

    @Safe
    @AutoDiagnostic(
            type = "os.disk.space.v1",
            contentType = "text/plain",
            docs =
                    "This diagnostic produces basic disk statistics about the filesystem containing the working directory.")
    enum DiskDiagnostic implements DiagnosticTask {
        INSTANCE;

        @Override
        public void record(OutputStream output) throws IOException {
            // Closing the writer also closes the caller's output stream once every file system has
            // been printed.
            try (PrintWriter writer = new PrintWriter(output, true /* autoflush */, StandardCharsets.UTF_8)) {
                for (Path root : fileStoreRoots()) {
                    FileStore store = Files.getFileStore(root);

                    long total = store.getTotalSpace();
                    // Used counts everything not unallocated, while available uses usable space,
                    // which can be smaller than the unallocated space, so used plus available need
                    // not equal total.
                    long used = store.getTotalSpace() - store.getUnallocatedSpace();
                    long available = store.getUsableSpace();

                    writer.println(root.toAbsolutePath());
                    // Each line pairs the approx rendering with the raw byte count in parentheses,
                    // formatted with Locale.ROOT so output does not vary by locale.
                    writer.println(String.format(Locale.ROOT, "  Total: %s (%d)", approx(total), total));
                    writer.println(String.format(Locale.ROOT, "  Used: %s (%d)", approx(used), used));
                    writer.println(String.format(Locale.ROOT, "  Available: %s (%d)", approx(available), available));
                }
            }
        }
    }

    @Safe
    @AutoDiagnostic(
            type = "os.system.clock.v1",
            contentType = "text/plain",
            docs = "This diagnostic prints the current system timestamp as observed by the service. "
                    + "This could be useful for diagnosing clock skew.")
    enum CurrentSystemTimeDiagnostic implements DiagnosticTask {
        INSTANCE;

        @Override
        public void record(OutputStream output) {
            try (PrintWriter writer = new PrintWriter(output, true /* autoflush */, StandardCharsets.UTF_8)) {
                OffsetDateTime now = OffsetDateTime.now(Clock.systemUTC());
                writer.println(now);
            }
        }
    }

    /**
     * Maps each existing path of interest to its mount point and drops paths whose store could not
     * be read; the Set merges paths sharing one file system.
     */
    private static Set<Path> fileStoreRoots() {
        return PATHS_OF_INTEREST.stream()
                .filter(path -> Files.exists(path))
                .map(Path::toAbsolutePath)
                .map(Diagnostics::getFileSystemRoot)
                .<Path>mapMulti(Optional::ifPresent)
                .collect(Collectors.toSet());
    }

    /**
     * Climbs parent directories while they stay on the same file store and returns the highest
     * such ancestor. If /var/data and /var share a store but / does not, the result is /var. Any
     * IOException yields empty.
     */
    private static Optional<Path> getFileSystemRoot(Path path) {
        try {
            FileStore fs = Files.getFileStore(path);
            Path tmpPath = path.toAbsolutePath();
            Path mountPath = tmpPath;
            while ((tmpPath = tmpPath.getParent()) != null) {
                if (fs.equals(Files.getFileStore(tmpPath))) {
                    mountPath = tmpPath;
                } else {
                    break;
                }
            }
            return Optional.of(mountPath);
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /**
     * Returns the jcmd native memory output as UTF-8 text, or empty when no builder exists or the
     * process times out or is interrupted; an IOException is rethrown unchecked.
     */
    public static Optional<String> jcmdNativeMemoryTracking() {
        return DiagnosticsProcessBuilderFactory.createProcessBuilderWithJcmdNativeMemory()
                .flatMap(processBuilder -> {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    try {
                        boolean success = readProcessOutput(processBuilder, output);
                        return success ? Optional.of(output.toString(StandardCharsets.UTF_8)) : Optional.empty();
                    } catch (IOException e) {
                        throw new SafeRuntimeException("Failed to read jcmd native memory", e);
                    }
                });
    }

    /**
     * Only the last NativeMemoryTracking flag counts, as the JVM applies it. With summary followed
     * by detail the result is false, and with no flag it is false.
     */
    public static boolean nativeMemoryTrackingEnabled() {
        List<String> nativeMemoryTracking = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(s -> s.startsWith("-XX:NativeMemoryTracking="))
                .collect(Collectors.toList());

        return Optional.ofNullable(Iterables.getLast(nativeMemoryTracking, null))
                .filter("-XX:NativeMemoryTracking=summary"::equals)
                .isPresent();
    }

    /**
     * Diagnostic which reports whichever debug diagnostic types are registered with the registry.
     */
    @Safe
    @AutoDiagnostic(
            type = "diagnostic.types.v1",
            contentType = "application/json",
            docs = "Lists all registered debug diagnostic types, for example `[\"diagnostic.types.v1\"]`.")
    static final class DiagnosticTypesDiagnostic implements DiagnosticTask {
        /**
         * Server JSON mapper shared across instances, used to write the type list as a JSON array.
         */
        private static final JsonMapper mapper = ObjectMappers.newServerJsonMapper();
        private final DiagnosticRegistry registry;

        private DiagnosticTypesDiagnostic(DiagnosticRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void record(OutputStream output) throws IOException {
            mapper.writeValue(
                    output,
                    Lists.transform(
                            registry.diagnostics(), registered -> registered.diagnosticType().toString()));
        }
    }

    /**
     * Reports, through a gauge, the time since this diagnostic was last recorded.
     */
    @Safe
    @AutoDiagnostic(
            type = "diagnostic.hyperion.ete.v1",
            contentType = "text/plain",
            docs = "Report a metric that will trigger a hyperion monitor to collect a different diagnostic.")
    static final class DiagnosticHyperionEte implements DiagnosticTask {
        /**
         * Starting two hours in the past makes the gauge read at least 7,200,000 ms until the
         * first record call. It is volatile because the metrics reporter reads it on another
         * thread.
         */
        private volatile long lastTrigger = System.currentTimeMillis() - Duration.ofHours(2).toMillis();

        private DiagnosticHyperionEte(TaggedMetricRegistry metrics) {
            // The gauge reads lastTrigger at each sample, and registerWithReplacement means a
            // newer instance's gauge displaces an older one.
            DiagnosticsMetrics.of(metrics).diagnosticHyperionEte(() -> System.currentTimeMillis() - lastTrigger);
        }

        @Override
        public void record(OutputStream output) {
            // record the last time we saw this diagnostic being called
            // bigger number means longer time since it was last seen
            long now = System.currentTimeMillis();
            // Prints the gap since the previous call and resets the timer; calls at 1000 ms and
            // then 5000 ms print 4000 for the second.
            long elapsed = now - lastTrigger;
            lastTrigger = now;
            try (PrintWriter writer = new PrintWriter(output, true /* autoflush */, StandardCharsets.UTF_8)) {
                writer.println(elapsed);
            }
        }
    }
}
