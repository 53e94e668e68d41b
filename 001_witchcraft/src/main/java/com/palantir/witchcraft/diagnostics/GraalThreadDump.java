/*
 * Captures thread dumps of the running JVM from Thread.getAllStackTraces(), either as a structured
 * diagnostic log entry or as jstack-style plain text written to a stream. getThreadDump maps each
 * thread to a ThreadInfoV1, using convert to turn stack elements into frames, and moves thread
 * names into unsafe parameters when they are not known to be safe. printJstackThreadDump formats
 * the same kind of snapshot by hand and does not close the stream it writes to.
 */
package com.palantir.witchcraft.diagnostics;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.sls.spec.logging.Diagnostic;
import com.palantir.sls.spec.logging.DiagnosticLogV1;
import com.palantir.sls.spec.logging.StackFrameV1;
import com.palantir.sls.spec.logging.ThreadDumpV1;
import com.palantir.sls.spec.logging.ThreadInfoV1;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Creation of thread dumps from {@link Thread#getAllStackTraces()}.
 */
final class GraalThreadDump {
    private GraalThreadDump() {}

    /**
     * Each call takes a fresh snapshot. When threadNamesSafe is false, a thread with id 42 named
     * worker-1 gets the name "{threadName42}" and the unsafe parameter threadName42 = worker-1.
     * buildOrThrow would fail on a duplicate key, but live threads in one snapshot have distinct
     * ids.
     */
    public static DiagnosticLogV1 getThreadDump(boolean threadNamesSafe) {
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        ImmutableMap.Builder<String, Object> unsafeParams =
                ImmutableMap.builderWithExpectedSize(allStackTraces.size());
        ImmutableList.Builder<ThreadInfoV1> threadInfos =
                ImmutableList.builderWithExpectedSize(allStackTraces.size());
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            Thread thread = entry.getKey();
            StackTraceElement[] stackTrace = entry.getValue();
            ThreadInfoV1.Builder threadInfoV1 = ThreadInfoV1.builder()
                    .id(SafeLong.of(thread.getId()))
                    .addAllStackTrace(convert(stackTrace))
                    .params("threadState", thread.getState());
            if (threadNamesSafe) {
                threadInfoV1.name(thread.getName());
            } else {
                threadInfoV1.name("{threadName" + thread.getId() + "}");
                unsafeParams.put("threadName" + thread.getId(), thread.getName());
            }
            threadInfos.add(threadInfoV1.build());
        }
        // The unsafe parameters go into the same log entry as the thread infos, so each name
        // placeholder can be resolved against that entry's map.
        Diagnostic diagnostic = Diagnostic.threadDump(ThreadDumpV1.of(threadInfos.build()));
        return DiagnosticLogV1.builder()
                .type("diagnostic.1")
                .time(OffsetDateTime.now(Clock.systemUTC()))
                .diagnostic(diagnostic)
                .unsafeParams(unsafeParams.buildOrThrow())
                .build();
    }

    @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
    public static void printJstackThreadDump(OutputStream outputStream) {
        // This code's formatting is based heavily on JDK's thread dump, e.g. jstack's thread dump
        PrintWriter writer = new PrintWriter(outputStream, /* autoFlush */ false, StandardCharsets.UTF_8);
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        // ISO-8601 formatted
        writer.println(Instant.now().toString());
        writer.println("Thread dump follows:");
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            writer.println();
            Thread thread = entry.getKey();
            StackTraceElement[] stackTrace = entry.getValue();
            // Each thread gets a header line such as "main" #1 prio=5, with daemon inserted before
            // prio only for daemon threads.
            writer.print('"');
            writer.print(thread.getName());
            writer.print("\" #");
            writer.print(thread.getId());
            writer.print(" ");
            if (thread.isDaemon()) {
                writer.print("daemon ");
            }
            writer.print("prio=");
            writer.println(thread.getPriority());
            writer.print("   java.lang.thread.State: ");
            writer.println(thread.getState()); // java lang thread state, e.g. RUNNABLE, TIMED_WAITING etc.
            for (StackTraceElement stackTraceElement : stackTrace) {
                writer.print("\tat ");
                writer.print(stackTraceElement.getClassName());
                writer.print('.');
                writer.print(stackTraceElement.getMethodName());
                writer.print('(');
                String fileName = stackTraceElement.getFileName();
                // Frames without a file print as (unknown source). The line number is appended
                // only when positive, so unknown (-1) and native (-2) lines are left out.
                writer.print((fileName == null) ? "unknown source" : fileName);
                int lineNumber = stackTraceElement.getLineNumber();
                if (lineNumber > 0) {
                    writer.print(':');
                    writer.print(lineNumber);
                }
                writer.println(')');
            }
        }
        writer.flush();
    }

    /**
     * Maps each element to a frame named class.method. A line is set for any value of zero or
     * more, so negative ones (unknown or native) are omitted, and native methods carry an isNative
     * parameter instead. An empty array yields an empty list.
     */
    private static List<StackFrameV1> convert(StackTraceElement[] stackTraceElements) {
        ImmutableList.Builder<StackFrameV1> stackFrames =
                ImmutableList.builderWithExpectedSize(stackTraceElements.length);
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];
            StackFrameV1.Builder stackFrame = StackFrameV1.builder()
                    .procedure(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName())
                    .file(Optional.ofNullable(stackTraceElement.getFileName()));
            if (stackTraceElement.getLineNumber() >= 0) {
                stackFrame.line(stackTraceElement.getLineNumber());
            }
            if (stackTraceElement.isNativeMethod()) {
                stackFrame.params("isNative", true);
            }
            stackFrames.add(stackFrame.build());
        }
        return stackFrames.build();
    }
}
