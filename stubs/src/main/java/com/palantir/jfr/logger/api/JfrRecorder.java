// Stand-in for an outside library: a continuous JDK Flight Recorder recording, dumpable, kept on disk for the next run.
package com.palantir.jfr.logger.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import jdk.jfr.Configuration;
import jdk.jfr.FlightRecorder;
import jdk.jfr.Recording;
import jdk.jfr.RecordingState;

public final class JfrRecorder {
    /**
     * Relative to the working directory (the service layout). The recording is written to
     * {@code <name>.jfr} here when it stops or the JVM exits; the next run moves that file to
     * {@code <name>-previous.jfr} before it starts its own recording.
     */
    private static final Path DIRECTORY = Path.of("var", "data", "tmp", "jfr");

    private final Recording recording;
    private final Path previousRun;

    private JfrRecorder(Recording recording, Path previousRun) {
        this.recording = recording;
        this.previousRun = previousRun;
    }

    /** Starts the recording. Empty when disabled or when this JVM has no flight recorder. */
    public static Optional<JfrRecorder> build(JfrConfiguration config) throws IOException, ParseException {
        if (!config.enabled() || !FlightRecorder.isAvailable()) {
            return Optional.empty();
        }
        Map<String, String> settings =
                new HashMap<>(Configuration.getConfiguration(config.baseConfiguration()).getSettings());
        config.additionalEvents().forEach((event, eventSettings) ->
                eventSettings.forEach((key, value) -> settings.put(event + "#" + key, value)));

        Files.createDirectories(DIRECTORY);
        Path current = DIRECTORY.resolve(config.name() + ".jfr");
        Path previous = DIRECTORY.resolve(config.name() + "-previous.jfr");
        if (Files.exists(current)) {
            Files.move(current, previous, StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Data older than the last run is not "the previous run".
            Files.deleteIfExists(previous);
        }

        Recording recording = new Recording(settings);
        recording.setName(config.name());
        recording.setToDisk(true);
        recording.setMaxSize(config.maxSize());
        recording.setMaxAge(config.maxAge());
        recording.setDestination(current);
        recording.setDumpOnExit(true);
        recording.start();
        return Optional.of(new JfrRecorder(recording, previous));
    }

    /**
     * Hands the consumer the data recorded between start and end (or up to now), at chunk
     * granularity, so it may include some data just outside the range.
     */
    public void consumeData(Instant start, Optional<Instant> end, JfrRecordingConsumer consumer) throws IOException {
        // A stopped copy flushes everything recorded so far without stopping the recording itself.
        try (Recording copy = recording.copy(true)) {
            InputStream stream = copy.getStream(start, end.orElse(null));
            if (stream == null) {
                consumer.noJfrDataAvailable();
                return;
            }
            try (InputStream data = stream) {
                consumer.acceptRecording(data::transferTo);
            }
        }
    }

    /** Hands the consumer the recording that the previous run of this service left on disk. */
    public void consumeDataFromPreviousRun(JfrRecordingConsumer consumer) throws IOException {
        if (!Files.isRegularFile(previousRun) || Files.size(previousRun) == 0) {
            consumer.noJfrDataAvailable();
            return;
        }
        consumer.acceptRecording(output -> Files.copy(previousRun, output));
    }

    /** Stops the recording, which writes its data for the next run, and releases it. */
    public void close() {
        if (recording.getState() == RecordingState.RUNNING) {
            recording.stop();
        }
        recording.close();
    }
}
