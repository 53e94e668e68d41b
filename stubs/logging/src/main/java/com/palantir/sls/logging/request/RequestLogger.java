// Stand-in for an outside library: writes request log records as JSON lines to the "request" logger.
package com.palantir.sls.logging.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.palantir.sls.spec.logging.RequestLogV2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestLogger {
    private static final Logger stream = LoggerFactory.getLogger("request");
    private static final Logger log = LoggerFactory.getLogger(RequestLogger.class);
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new Jdk8Module())
            .addModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    /** Never throws: a record that cannot be written is reported on this class's logger instead. */
    public static void request(RequestLogV2 record) {
        try {
            if (stream.isInfoEnabled()) {
                stream.info(MAPPER.writeValueAsString(record));
            }
        } catch (JsonProcessingException | RuntimeException e) {
            log.warn("Failed to write a request log line", e);
        }
    }

    private RequestLogger() {}
}
