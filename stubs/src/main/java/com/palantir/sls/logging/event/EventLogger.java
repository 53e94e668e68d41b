// Stand-in for an outside library: writes event log records as JSON lines to the "event" logger.
package com.palantir.sls.logging.event;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.palantir.sls.spec.logging.EventLogV2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventLogger {
    private static final Logger stream = LoggerFactory.getLogger("event");
    private static final Logger log = LoggerFactory.getLogger(EventLogger.class);
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new Jdk8Module())
            .addModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    /** Never throws: a record that cannot be written is reported on this class's logger instead. */
    public static void event(EventLogV2 record) {
        try {
            if (stream.isInfoEnabled()) {
                stream.info(MAPPER.writeValueAsString(record));
            }
        } catch (JsonProcessingException | RuntimeException e) {
            log.warn("Failed to write an event log line", e);
        }
    }

    private EventLogger() {}
}
