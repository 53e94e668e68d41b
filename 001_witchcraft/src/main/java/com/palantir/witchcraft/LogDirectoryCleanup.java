/*
 * Runs a background sweep of a log directory that deletes regular files last modified more than 31
 * days before the current clock reading. start schedules run on the given executor, first after
 * one minute and then every six hours. Each run lists the directory once, shows each eligible file
 * to a fresh LogDirectoryCleanupMetrics recorder so empty gzip files get counted, and hands old
 * files to cleanup, which deletes and logs them. stop cancels the schedule and does nothing if
 * start was never called.
 */
package com.palantir.witchcraft;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Periodically deletes files in the log directory that have not been modified for longer than {@link #MAX_AGE}.
 */
final class LogDirectoryCleanup implements ManagedLifeCycle {
    private static final SafeLogger log = SafeLoggerFactory.get(LogDirectoryCleanup.class);
    /**
     * The cutoff is now minus this duration, and a file is deleted only if its last-modified time
     * is strictly earlier. With the clock at 40 days after epoch, the cutoff is 9 days: a file at
     * 8 days is deleted, and one at exactly 9 days is kept.
     */
    static final Duration MAX_AGE = Duration.ofDays(31);
    private static final Duration INITIAL_CHECK_DELAY = Duration.ofMinutes(1);
    private static final Duration CHECK_FREQUENCY = Duration.ofHours(6);

    private static final Path LOG_DIRECTORY = Paths.get("var", "log");

    private final ScheduledExecutorService executorService;
    private final Clock clock;
    private final Path logDirectory;
    private final LoggingMetrics metrics;

    /**
     * Stays null until start assigns it.
     */
    @Nullable
    private ScheduledFuture<?> scheduledFuture = null;

    LogDirectoryCleanup(ScheduledExecutorService executorService, LoggingMetrics metrics) {
        this(executorService, LOG_DIRECTORY, Clock.systemUTC(), metrics);
    }

    @VisibleForTesting
    LogDirectoryCleanup(
            ScheduledExecutorService executorService, Path logDirectory, Clock clock, LoggingMetrics metrics) {
        this.executorService = executorService;
        this.logDirectory = logDirectory;
        this.clock = clock;
        this.metrics = metrics;
    }

    @Override
    public void start() {
        scheduledFuture = executorService.scheduleAtFixedRate(
                this::run, INITIAL_CHECK_DELAY.toNanos(), CHECK_FREQUENCY.toNanos(), TimeUnit.NANOSECONDS);
    }

    private void run() {
        // A missing directory ends this sweep quietly, and the next scheduled run checks again.
        if (!Files.exists(logDirectory)) {
            return;
        }

        // Computed once per sweep, so every file is compared against the same cutoff.
        long deleteDeadlineEpochMs = clock.instant().minus(MAX_AGE).toEpochMilli();
        LogDirectoryCleanupMetrics cleanupMetrics = new LogDirectoryCleanupMetrics(metrics, clock);
        try (Stream<Path> files = Files.list(logDirectory)) {
            // Directories are dropped, and so are files whose lastModified is 0, which File
            // returns when the file is gone or its time cannot be read. Each remaining file
            // reaches the accumulator before the age filter, so an empty gzip file is counted
            // whether or not it is old enough to delete. An old file is visited just before it is
            // deleted.
            cleanupMetrics.record(accumulator -> files.map(Path::toFile)
                    .filter(f -> !f.isDirectory())
                    .filter(f -> f.lastModified() != 0)
                    .peek(accumulator::visit)
                    .filter(f -> f.lastModified() < deleteDeadlineEpochMs)
                    .forEach(f -> cleanup(f, deleteDeadlineEpochMs)));
        } catch (IOException e) {
            // A failure to list the directory is logged here instead of being thrown out of the
            // scheduled task.
            log.error("Unable to clean up log directory", SafeArg.of("logDirectory", logDirectory), e);
        }
    }

    private void cleanup(File file, long deleteDeadlineEpochMs) {
        // size and modification time are no longer available once the file is deleted
        long fileSize = file.length();
        long lastModified = file.lastModified();
        // File.delete signals failure by returning false rather than throwing, so both outcomes
        // are logged with the same fields.
        if (file.delete()) {
            log.info(
                    "Deleting file from logDirectory",
                    SafeArg.of("logDirectory", logDirectory),
                    SafeArg.of("fileSize", fileSize),
                    SafeArg.of("timeSinceLastChangeMs", deleteDeadlineEpochMs - lastModified),
                    UnsafeArg.of("file", file.getPath()),
                    SafeArg.of("maxAge", MAX_AGE));
        } else {
            log.error(
                    "Unable to delete file from logDirectory",
                    SafeArg.of("logDirectory", logDirectory),
                    SafeArg.of("fileSize", fileSize),
                    SafeArg.of("timeSinceLastChangeMs", deleteDeadlineEpochMs - lastModified),
                    UnsafeArg.of("file", file.getPath()),
                    SafeArg.of("maxAge", MAX_AGE));
        }
    }

    @Override
    public void stop() {
        if (scheduledFuture != null) {
            // Passing true also interrupts a sweep that is running at that moment.
            scheduledFuture.cancel(true);
        }
    }
}
