/*
 * Builds, without starting them, ProcessBuilder commands that run JDK tools against this JVM's own
 * process id: a heap class histogram through jmap or else jcmd, a jstack thread dump, and a jcmd
 * native memory report. Every builder finds its tool with getExecutablePath. When the tool is
 * missing it logs a warning and returns an empty Optional, so callers must handle absence and
 * start the process themselves.
 */
package com.palantir.witchcraft.diagnostics;

import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Optional;
import java.util.stream.Stream;

final class DiagnosticsProcessBuilderFactory {
    private static final SafeLogger log = SafeLoggerFactory.get(DiagnosticsProcessBuilderFactory.class);
    private static final RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

    private DiagnosticsProcessBuilderFactory() {}

    /**
     * Optional.or takes a supplier, so the jcmd lookup happens only when jmap was not found; the
     * result is empty only if neither tool exists.
     */
    public static Optional<ProcessBuilder> create() {
        // Try jmap first, falling back to a jcmd class histogram.
        return createProcessBuilderWithJmap().or(DiagnosticsProcessBuilderFactory::createProcessBuilderWithJcmdHisto);
    }

    static Optional<ProcessBuilder> createJstack() {
        long pid = getPid();
        Optional<String> maybeJstackPath = getExecutablePath("jstack");
        if (maybeJstackPath.isEmpty()) {
            log.warn("Unable to determine path of jstack executable when trying to fetch a thread dump");
            return Optional.empty();
        }
        String jstackExecutablePath = maybeJstackPath.get();

        ProcessBuilder processBuilder = new ProcessBuilder(jstackExecutablePath, "-l", "-e", Long.toString(pid));
        return Optional.of(processBuilder);
    }

    private static Optional<ProcessBuilder> createProcessBuilderWithJmap() {
        long pid = getPid();
        Optional<String> maybeJmapExecutablePath = getExecutablePath("jmap");
        if (maybeJmapExecutablePath.isEmpty()) {
            log.warn("Unable to determine path of jmap executable when trying to fetch memory histogram");
            return Optional.empty();
        }
        String jmapExecutablePath = maybeJmapExecutablePath.get();

        // The :live option makes jmap count only reachable objects, which triggers a full garbage
        // collection in this JVM first.
        ProcessBuilder processBuilder = new ProcessBuilder(jmapExecutablePath, "-histo:live", Long.toString(pid));
        return Optional.of(processBuilder);
    }

    /**
     * Produces a heap histogram like {@link #createProcessBuilderWithJmap()}, using jcmd instead.
     */
    static Optional<ProcessBuilder> createProcessBuilderWithJcmdHisto() {
        return createProcessBuilderWithJcmd("GC.class_histogram");
    }

    static Optional<ProcessBuilder> createProcessBuilderWithJcmdNativeMemory() {
        return createProcessBuilderWithJcmd("VM.native_memory");
    }

    /**
     * The command line is the tool, the pid, then the command, e.g. jcmd 1234 GC.class_histogram.
     */
    private static Optional<ProcessBuilder> createProcessBuilderWithJcmd(String command) {
        long pid = getPid();
        Optional<String> maybeJcmdExecutablePath = getExecutablePath("jcmd");
        if (maybeJcmdExecutablePath.isEmpty()) {
            log.warn("Unable to determine path of jcmd executable");
            return Optional.empty();
        }
        String jcmdExecutablePath = maybeJcmdExecutablePath.get();

        ProcessBuilder processBuilder = new ProcessBuilder(
                jcmdExecutablePath, Long.toString(pid), command);
        return Optional.of(processBuilder);
    }

    /**
     * Returns the path of a Java binary if it can find it.
     *
     * <p>Searches the bin directories under java.home and JAVA_HOME, and their parent directories.
     */
    private static Optional<String> getExecutablePath(String executable) {
        // Candidates are tested in order and the first existing file wins, so java.home beats
        // JAVA_HOME and each bin directory beats its parent's. An unset JAVA_HOME becomes the text
        // "null" through string concatenation, and that path is tested like the others.
        return Stream.of(
                        System.getProperty("java.home") + "/bin/" + executable,
                        System.getenv("JAVA_HOME") + "/bin/" + executable,
                        System.getProperty("java.home") + "/../bin/" + executable,
                        System.getenv("JAVA_HOME") + "/../bin/" + executable)
                .filter(path -> new File(path).exists())
                .findFirst();
    }

    private static long getPid() {
        return runtimeMXBean.getPid();
    }
}
