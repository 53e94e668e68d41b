/*
 * Finds JVM crash files under the relative directory var/log/, counts them for metrics, and turns
 * the newest hs_err_pid file into filtered text plus a crash classification. All reading goes
 * through mostRecentJvmCrashLog, which caps input at 8 MiB and keeps only -XX:, -Xms and -Xmx
 * values on jvm_args and Command Line lines. It also replaces the whole text when class names are
 * disallowed or a listed password property appears. Two callers consume that result: the startup
 * check, which logs an error, emits an event and writes a diagnostic log entry, and the registered
 * diagnostic task, which writes the text to an output stream on demand.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.google.common.io.ByteStreams;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.debug.annotations.AutoDiagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticTask;
import com.palantir.sls.logging.diagnostic.DiagnosticLogger;
import com.palantir.sls.logging.diagnostic.DiagnosticLogs;
import com.palantir.sls.logging.event.EventLogger;
import com.palantir.sls.logging.event.EventLogs;
import com.palantir.sls.spec.logging.Diagnostic;
import com.palantir.sls.spec.logging.DiagnosticLogV1;
import com.palantir.sls.spec.logging.GenericDiagnostic;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;
import com.palantir.witchcraft.metrics.JvmMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.immutables.value.Value;

final class JvmCrashLogs {

    private static final SafeLogger log = SafeLoggerFactory.get(JvmCrashLogs.class);
    /**
     * 8 MiB cap applied through ByteStreams.limit, so a longer file is cut off mid-read; a
     * sentinel that lies only past the cap is never seen, and the type becomes UNKNOWN.
     */
    private static final int DIAGNOSTIC_LOG_LIMIT = 8 * 1024 * 1024; // In bytes
    /**
     * Type string of the generic diagnostic written by mostRecentHsErrPidDiagnostic.
     */
    private static final String JVM_CRASH_LOG_DIAGNOSTIC_TYPE = "JVM_CRASH_LOG";

    /**
     * Crash logs containing any of these Java system properties are redacted before being logged.
     */
    private static final ImmutableSet<String> BANNED_CRASH_LOG_PROPERTIES = ImmutableSet.of(
            "javax.net.ssl.keyStorePassword",
            "javax.net.ssl.trustStorePassword",
            "java.net.socks.password");

    /**
     * Lines starting with either of these two prefixes carry JVM arguments and are rewritten
     * rather than copied as they are.
     */
    private static final String CRASH_LOG_ARG_PREFIX = "jvm_args:";
    private static final String CRASH_LOG_COMMAND_LINE_PREFIX = "Command Line:";
    /**
     * Splits on any run of whitespace and drops empties, e.g. "  -Xmx4g   -Dk=v " gives ["-Xmx4g",
     * "-Dk=v"].
     */
    private static final Splitter JVM_ARG_SPLITTER =
            Splitter.on(CharMatcher.whitespace()).trimResults().omitEmptyStrings();

    /**
     * The count only includes files from the last day, but the crash type comes from the newest
     * hs_err_pid file of any age; the diagnostic log is written as a side effect of that lookup.
     */
    static void logIfJvmCrashLogsArePresent(boolean allowClassNames) {
        long numJvmErrorLogs = countRecentHsErrPidLogs();
        if (numJvmErrorLogs > 0) {
            SafeArg<Long> numJvmErrorLogsArg = SafeArg.of("numJvmErrorLogs", numJvmErrorLogs);
            CrashType crashType = mostRecentHsErrPidDiagnostic(Paths.get("var/log/"), allowClassNames);
            SafeArg<CrashType> crashTypeArg = SafeArg.of("crashType", crashType);
            log.error("JVM crash logs present in log directory", numJvmErrorLogsArg, crashTypeArg);
            EventLogger.event(EventLogs.v2("com.palantir.witchcraft.jvm.crash", numJvmErrorLogsArg, crashTypeArg));
        }
    }

    /**
     * Hands over the counting methods themselves rather than counts taken now.
     */
    static void installJvmCrashLogCountMetric(TaggedMetricRegistry registry) {
        JvmMetrics jvmMetrics = JvmMetrics.of(registry);
        jvmMetrics.hprof(JvmCrashLogs::countHprofLogs);
        jvmMetrics.hsErrPid(JvmCrashLogs::countRecentHsErrPidLogs);
    }

    /**
     * Files which were created or modified in the last day are counted as 'recent'. If the last modified time is
     * unavailable, the file is treated as recent.
     */
    private static boolean recentlyCreatedOrModified(File file, long currentTimeEpochMillis) {
        long lastModifiedEpochMillis = file.lastModified();
        // File.lastModified returns 0 when the time cannot be read or the file is gone; such files
        // count as recent.
        if (lastModifiedEpochMillis == 0) {
            return true;
        }
        // Example: now = 100,000,000 ms, one day = 86,400,000 ms, so the cutoff is 13,600,000 ms;
        // a file stamped exactly 13,600,000 still counts because the test is >=.
        return lastModifiedEpochMillis >= currentTimeEpochMillis - TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Counts the hs_err_pid files in the log directory which were created or modified in the last day.
     */
    private static long countRecentHsErrPidLogs() {
        // The time is read once, so every file in one scan is compared against the same cutoff.
        long currentTimeEpochMillis = System.currentTimeMillis();
        return countJvmErrorLogs(
                file -> !file.isDirectory()
                        && file.getName().startsWith("hs_err_pid")
                        && recentlyCreatedOrModified(file, currentTimeEpochMillis));
    }

    private static long countHprofLogs() {
        // Unlike hs_err_pid files, heap dumps are counted regardless of age.
        return countJvmErrorLogs(file -> !file.isDirectory() && file.getName().endsWith(".hprof"));
    }

    /**
     * Counts the files in the log directory which match the given filter.
     */
    private static long countJvmErrorLogs(Predicate<File> filter) {
        // Relative path, resolved against the process working directory.
        Path errorLogsDirPath = Paths.get("var/log/");
        return countJvmErrorLogs(errorLogsDirPath, filter);
    }

    static long countJvmErrorLogs(Path errorLogsDirPath, Predicate<File> filter) {
        // A missing path or a plain file yields 0 without opening a stream.
        if (!Files.exists(errorLogsDirPath) || !Files.isDirectory(errorLogsDirPath)) {
            return 0;
        }

        try (DirectoryStream<Path> stream =
                Files.newDirectoryStream(errorLogsDirPath, path -> filter.test(path.toFile()))) {
            // The filter runs while Iterables.size walks the stream, so each entry is tested
            // exactly once.
            return Iterables.size(stream);
        } catch (IOException e) {
            log.warn("Unable to check var/log/ directory for hs_err_pid files", e);

            // A listing failure is reported as zero files, the same as an empty directory.
            return 0;
        }
    }

    private static Optional<JvmCrashLog> mostRecentJvmCrashLog(Path errorLogsDirPath, boolean allowClassNames) {
        // Returning null from inside Optional.map yields an empty Optional, so a read failure
        // looks the same as no file and ends as UNKNOWN.
        return mostRecentHsErrPidFile(errorLogsDirPath).map(hsErrPidFile -> {
            try (InputStream fileStream = Files.newInputStream(hsErrPidFile);
                    InputStream limited = ByteStreams.limit(fileStream, DIAGNOSTIC_LOG_LIMIT);
                    InputStreamReader isReader = new InputStreamReader(limited, StandardCharsets.UTF_8);
                    BufferedReader reader = new BufferedReader(isReader)) {
                StringBuilder contents = new StringBuilder();
                // Each kept line gets '\n' appended, so the original line endings are normalised.
                reader.lines().forEach(line -> {
                    // Only safe JVM arguments are kept on argument and command line declarations
                    boolean argsDeclaration = line.startsWith(CRASH_LOG_ARG_PREFIX);
                    boolean commandLineDeclaration = line.startsWith(CRASH_LOG_COMMAND_LINE_PREFIX);

                    // Example: "jvm_args: -Xmx4g -Dk=v -XX:+UseG1GC" becomes "jvm_args: -Xmx4g
                    // -XX:+UseG1GC".
                    if (argsDeclaration || commandLineDeclaration) {
                        String prefix = argsDeclaration ? CRASH_LOG_ARG_PREFIX : CRASH_LOG_COMMAND_LINE_PREFIX;
                        // The space after the prefix is left in and removed by the splitter; when
                        // no value passes, the line ends as the prefix followed by a single space.
                        String lineContents = line.substring(prefix.length());
                        String safeValues = JVM_ARG_SPLITTER
                                .splitToStream(lineContents)
                                .filter(JvmArgs::isSafeJvmArg)
                                .collect(Collectors.joining(" "));
                        contents.append(prefix).append(' ').append(safeValues).append('\n');
                    } else {
                        contents.append(line).append('\n');
                    }
                });

                String original = contents.toString();
                String valueToLog = original;
                // With class names disallowed, nothing from the file is kept in the contents,
                // though the crash type is still derived.
                if (!allowClassNames) {
                    valueToLog = "Crash logs are not supported when a stack frame redactor is present";
                } else {
                    // Plain substring search over the rewritten text, in which argument lines
                    // already hold only -XX:, -Xms and -Xmx values.
                    var bannedPropertiesInCrashLog = BANNED_CRASH_LOG_PROPERTIES.stream()
                            .filter(original::contains)
                            .collect(ImmutableSet.toImmutableSet());
                    if (!bannedPropertiesInCrashLog.isEmpty()) {
                        // Only the matched property names appear in this message, never the file
                        // text.
                        valueToLog = "The crash log has been redacted due to the following properties: "
                                + bannedPropertiesInCrashLog;
                    }
                }
                // Staged builder: contents must be given before crashType.
                return JvmCrashLog.builder()
                        .contents(valueToLog)
                        // Determine the crash type on the unredacted contents
                        .crashType(CrashType.determineType(original))
                        .build();
            } catch (IOException e) {
                log.warn("Unable to read bytes of hs_err_pid file", SafeArg.of("file", hsErrPidFile), e);
                return null;
            }
        });
    }

    @VisibleForTesting
    static CrashType mostRecentHsErrPidDiagnostic(Path errorLogsDirPath, boolean allowClassNames) {
        return mostRecentJvmCrashLog(errorLogsDirPath, allowClassNames)
                .map(crashLog -> {
                    // Already filtered or replaced text from mostRecentJvmCrashLog, never the raw
                    // file.
                    @Safe String safeContents = crashLog.contents();

                    DiagnosticLogV1 diagnostic = DiagnosticLogs.v1(
                            Diagnostic.generic(
                                    GenericDiagnostic.of(JVM_CRASH_LOG_DIAGNOSTIC_TYPE, safeContents)));
                    DiagnosticLogger.diagnostic(diagnostic); // Record contents to the diagnostic log.
                    return crashLog.crashType();
                })
                .orElse(CrashType.UNKNOWN);
    }

    /**
     * determineType returns the first constant in declaration order whose sentinel occurs, so text
     * containing both the OutOfMemory and SIGSEGV sentinels is classed OUT_OF_MEMORY; reordering
     * constants changes results.
     */
    enum CrashType {
        OUT_OF_MEMORY("fatal error: OutOfMemory "),
        OUT_OF_PHYSICAL_MEMORY("# There is insufficient memory for "),
        SIGSEGV(" SIGSEGV (0xb) at"),
        SIGBUS(" SIGBUS (0x7) at"),
        SIGILL(" SIGILL (0x4) at"),
        /**
         * Has no sentinels, so matches is always false for it, and determineType reaches it only
         * through its final return.
         */
        UNKNOWN; // match none of the above, or file could not be read

        private final ImmutableList<String> sentinels;

        CrashType(String... sentinels) {
            this.sentinels = ImmutableList.copyOf(sentinels);
        }

        /**
         * Case-sensitive substring test; the leading and trailing spaces in the sentinels are part
         * of the match.
         */
        private boolean matches(String hsErrPidContents) {
            for (String sentinel : sentinels) {
                if (hsErrPidContents.contains(sentinel)) {
                    return true;
                }
            }
            return false;
        }

        private static CrashType determineType(String hsErrPidContents) {
            for (CrashType type : CrashType.values()) {
                if (type.matches(hsErrPidContents)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Selects by file name only, with no age or directory check, and picks the greatest
     * last-modified time; no match gives an empty result.
     */
    private static Optional<Path> mostRecentHsErrPidFile(Path errorLogsDirPath) {
        if (!Files.exists(errorLogsDirPath) || !Files.isDirectory(errorLogsDirPath)) {
            return Optional.empty();
        }

        try (DirectoryStream<Path> hsErrPidFiles = Files.newDirectoryStream(
                errorLogsDirPath, path -> path.getFileName().toString().startsWith("hs_err_pid"))) {
            return Streams.stream(hsErrPidFiles).max(Comparator.comparingLong(JvmCrashLogs::lastModified));
        } catch (IOException e) {
            log.warn("Unable to find most recent hs_err_pid file", e);
            return Optional.empty();
        }
    }

    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            log.warn("Unable to getLastModifiedTime for file", SafeArg.of("file", path), e);
            // A file whose time cannot be read sorts as oldest.
            return 0;
        }
    }

    /**
     * Immutables generates ImmutableJvmCrashLog with a staged builder from this interface.
     */
    @Value.Immutable
    interface JvmCrashLog {
        @Safe
        String contents();

        CrashType crashType();

        static ImmutableJvmCrashLog.ContentsBuildStage builder() {
            return ImmutableJvmCrashLog.builder();
        }
    }

    static void registerDiagnostics(
            DiagnosticRegistry registry, Optional<StackFrameRedactionConfiguration> redactionConfig) {
        // Any redaction configuration, whatever its settings, selects NO_CLASS_NAMES, whose output
        // is the fixed replacement message.
        JavaCrashLogDiagnostic diagnosticTask = redactionConfig.isPresent()
                ? JavaCrashLogDiagnostic.NO_CLASS_NAMES
                : JavaCrashLogDiagnostic.ALLOW_CLASS_NAMES;
        registry.register(AutoJavaCrashLogDiagnostic.of(diagnosticTask));
    }

    /**
     * {@link AutoDiagnostic} for the most recent JVM crash log.
     */
    @Safe
    @AutoDiagnostic(
            type = "java.crash.log.v1",
            contentType = "text/plain",
            docs = "This diagnostic prints the most recent jvm crash log (hs_err_pid) contents.")
    enum JavaCrashLogDiagnostic implements DiagnosticTask {
        ALLOW_CLASS_NAMES,
        NO_CLASS_NAMES;

        /**
         * Rereads the newest file on each call and writes only its text; unlike the startup check,
         * it logs no diagnostic and ignores the crash type.
         */
        @Override
        public void record(OutputStream output) throws IOException {
            @Safe
            String safeContents = mostRecentJvmCrashLog(Paths.get("var/log/"), allowClassNames())
                    .map(JvmCrashLog::contents)
                    .orElse("No crash logs found");
            output.write(safeContents.getBytes(StandardCharsets.UTF_8));
        }

        private boolean allowClassNames() {
            // The only switch between the two constants: NO_CLASS_NAMES passes false into the
            // crash log read.
            return this == ALLOW_CLASS_NAMES;
        }
    }

    private JvmCrashLogs() {}
}
