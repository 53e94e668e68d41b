// Stand-in for an outside library: builds diagnostic log records, including a JVM thread dump.
package com.palantir.sls.logging.diagnostic;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.sls.spec.logging.Diagnostic;
import com.palantir.sls.spec.logging.DiagnosticLogV1;
import com.palantir.sls.spec.logging.StackFrameV1;
import com.palantir.sls.spec.logging.ThreadDumpV1;
import com.palantir.sls.spec.logging.ThreadInfoV1;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class DiagnosticLogs {
    public static DiagnosticLogV1 v1(Diagnostic diagnostic) {
        return DiagnosticLogV1.builder()
                .type("diagnostic.1")
                .time(OffsetDateTime.now(Clock.systemUTC()))
                .diagnostic(diagnostic)
                .build();
    }

    public static ThreadDumpBuilder v1threadDump() {
        return new ThreadDumpBuilder();
    }

    /**
     * A thread dump of this JVM from {@link ThreadMXBean#dumpAllThreads}. Thread names are treated
     * as unsafe: each is logged as "{threadName<id>}" and its real name goes to unsafeParams.
     */
    public static final class ThreadDumpBuilder {
        private boolean lockedMonitors;
        private boolean lockedSynchronizers;

        private ThreadDumpBuilder() {}

        public ThreadDumpBuilder includeLockedMonitors(boolean value) {
            this.lockedMonitors = value;
            return this;
        }

        public ThreadDumpBuilder includeLockedSynchronizers(boolean value) {
            this.lockedSynchronizers = value;
            return this;
        }

        public DiagnosticLogV1 build() {
            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            ThreadInfo[] infos = threads.dumpAllThreads(
                    lockedMonitors && threads.isObjectMonitorUsageSupported(),
                    lockedSynchronizers && threads.isSynchronizerUsageSupported());
            Map<String, Object> unsafeParams = new LinkedHashMap<>();
            List<ThreadInfoV1> threadInfos = new ArrayList<>(infos.length);
            for (ThreadInfo info : infos) {
                String nameKey = "threadName" + info.getThreadId();
                unsafeParams.put(nameKey, info.getThreadName());
                ThreadInfoV1.Builder thread = ThreadInfoV1.builder()
                        .id(SafeLong.of(info.getThreadId()))
                        .name("{" + nameKey + "}")
                        .addAllStackTrace(frames(info))
                        .params("threadState", info.getThreadState())
                        .params("daemon", info.isDaemon())
                        .params("priority", info.getPriority());
                if (info.getLockName() != null) {
                    thread.params("waitingOn", info.getLockName());
                }
                if (info.getLockOwnerId() >= 0) {
                    thread.params("lockOwnerId", info.getLockOwnerId());
                }
                if (info.getLockedSynchronizers().length > 0) {
                    List<String> synchronizers = new ArrayList<>();
                    for (LockInfo lock : info.getLockedSynchronizers()) {
                        synchronizers.add(lock.toString());
                    }
                    thread.params("lockedSynchronizers", synchronizers);
                }
                threadInfos.add(thread.build());
            }
            return DiagnosticLogV1.builder()
                    .type("diagnostic.1")
                    .time(OffsetDateTime.now(Clock.systemUTC()))
                    .diagnostic(Diagnostic.threadDump(ThreadDumpV1.of(threadInfos)))
                    .unsafeParams(unsafeParams)
                    .build();
        }

        private static List<StackFrameV1> frames(ThreadInfo info) {
            StackTraceElement[] elements = info.getStackTrace();
            List<StackFrameV1> frames = new ArrayList<>(elements.length);
            for (int depth = 0; depth < elements.length; depth++) {
                StackTraceElement element = elements[depth];
                StackFrameV1.Builder frame = StackFrameV1.builder()
                        .procedure(element.getClassName() + "." + element.getMethodName())
                        .file(Optional.ofNullable(element.getFileName()));
                if (element.getLineNumber() >= 0) {
                    frame.line(element.getLineNumber());
                }
                if (element.isNativeMethod()) {
                    frame.params("isNative", true);
                }
                List<String> monitors = new ArrayList<>();
                for (MonitorInfo monitor : info.getLockedMonitors()) {
                    if (monitor.getLockedStackDepth() == depth) {
                        monitors.add(monitor.toString());
                    }
                }
                if (!monitors.isEmpty()) {
                    frame.params("lockedMonitors", monitors);
                }
                frames.add(frame.build());
            }
            return frames;
        }
    }

    private DiagnosticLogs() {}
}
