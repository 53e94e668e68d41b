/*
 * Counts empty gzip log files per log type during one directory sweep and publishes each count as
 * a gauge. record creates a MetricAccumulators, passes its visit method to the caller's function
 * as a FileAccumulator, and once that function returns it registers one gauge per log type that
 * got a count. visit keeps only .log.gz files of size zero last modified before the one-minute
 * buffer. recordMetric then sorts those files by name prefix into one AtomicLong per type.
 */
package com.palantir.witchcraft;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

final class LogDirectoryCleanupMetrics {
    private static final SafeLogger log = SafeLoggerFactory.get(LogDirectoryCleanupMetrics.class);
    private static final String AUDITV3 = "audit.3";
    private static final String AUDITV2 = "audit.";
    private static final String SERVICE = "service.";
    private static final String REQUEST = "request.";
    private static final String GZIP_FILE_EXTENSION = ".log.gz";
    private static final Duration ROLLING_BUFFER = Duration.ofMinutes(1);

    private final LoggingMetrics metrics;
    private final Clock clock;

    LogDirectoryCleanupMetrics(LoggingMetrics metrics, Clock clock) {
        this.metrics = metrics;
        this.clock = clock;
    }

    void record(Consumer<FileAccumulator> accumulationFunction) {
        // empty files in the log directory are only unexpected if they are not modified in essentially ROLLING_BUFFER
        long maximumLastModified = clock.instant().minus(ROLLING_BUFFER).toEpochMilli();
        MetricAccumulators accumulators = new MetricAccumulators(maximumLastModified);
        // The caller's function runs synchronously inside accept, so all files are visited before
        // any gauge is registered.
        accumulationFunction.accept(accumulators::visit);

        // Each gauge reads its AtomicLong when it is sampled. registerWithReplacement swaps out a
        // gauge left by an earlier sweep for the same log type. Only types counted in this sweep
        // are registered here.
        accumulators
                .allMetrics()
                .forEach((logType, count) -> metrics.emptyGzipFileInLogDirectory()
                        .logType(logType)
                        .build(count::get));
    }

    interface FileAccumulator {
        void visit(File file);
    }

    /**
     * Counters of empty gzip files per log type. A counter is only created once an empty file of that log type has
     * been seen, so gauges are only registered for log types that have empty files in the log directory.
     */
    static final class MetricAccumulators {
        /**
         * A Caffeine cache with no size or expiry limits, used as a concurrent map from log type
         * to counter.
         */
        private final Cache<LoggingMetrics.EmptyGzipFileInLogDirectory_LogType, AtomicLong> metrics =
                Caffeine.newBuilder().build();

        private final long maximumLastModified;

        private MetricAccumulators(long maximumLastModified) {
            this.maximumLastModified = maximumLastModified;
        }

        void visit(File file) {
            try {
                // Files.size throws on failure where File.length would return 0, so an unreadable
                // file is logged rather than mistaken for an empty one. With the minute buffer, a
                // file modified at 12:00:30 is skipped by a sweep at 12:01:00.
                if (file.getName().endsWith(GZIP_FILE_EXTENSION)
                        && Files.size(file.toPath()) == 0
                        && file.lastModified() < maximumLastModified) {
                    recordMetric(file.getName());
                }
            } catch (IOException e) {
                log.error(
                        "Unable to determine if file is empty",
                        SafeArg.of("fileSize", file.length()),
                        UnsafeArg.of("file", file.getPath()),
                        e);
            }
        }

        private void recordMetric(String fileName) {
            // The more specific prefix is tested first. A name such as audit.3.x.log.gz also
            // starts with audit., so it would count as AUDIT_V2 if checked the other way round.
            // Names that match no prefix count as UNKNOWN.
            if (fileName.startsWith(AUDITV3)) {
                getMetric(LoggingMetrics.EmptyGzipFileInLogDirectory_LogType.AUDIT_V3)
                        .getAndIncrement();
            } else if (fileName.startsWith(AUDITV2)) {
                getMetric(LoggingMetrics.EmptyGzipFileInLogDirectory_LogType.AUDIT_V2)
                        .getAndIncrement();
            } else if (fileName.startsWith(SERVICE)) {
                getMetric(LoggingMetrics.EmptyGzipFileInLogDirectory_LogType.SERVICE)
                        .getAndIncrement();
            } else if (fileName.startsWith(REQUEST)) {
                getMetric(LoggingMetrics.EmptyGzipFileInLogDirectory_LogType.REQUEST)
                        .getAndIncrement();
            } else {
                getMetric(LoggingMetrics.EmptyGzipFileInLogDirectory_LogType.UNKNOWN)
                        .getAndIncrement();
            }
        }

        /**
         * Cache.get creates a counter on the first call for a type and returns that same instance
         * on later calls, so all increments land on one counter.
         */
        private AtomicLong getMetric(LoggingMetrics.EmptyGzipFileInLogDirectory_LogType logType) {
            return metrics.get(
                    logType,
                    _logType -> {
                        return new AtomicLong();
                    });
        }

        /**
         * Returns a live view of the cache, not a copy; record iterates it after all visits are
         * done.
         */
        private Map<LoggingMetrics.EmptyGzipFileInLogDirectory_LogType, AtomicLong> allMetrics() {
            return metrics.asMap();
        }
    }
}
