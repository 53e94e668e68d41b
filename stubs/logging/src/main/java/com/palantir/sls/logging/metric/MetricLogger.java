// Stand-in for an outside library: writes metric log records as JSON lines to the "metric" logger.
package com.palantir.sls.logging.metric;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.palantir.witchcraft.api.logging.MetricLogV1;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MetricLogger {
    private static final Logger stream = LoggerFactory.getLogger("metric");
    private static final Logger log = LoggerFactory.getLogger(MetricLogger.class);
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new Jdk8Module())
            .addModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    /**
     * Never throws (it also runs in shutdown hooks and before logging is set up): a record that
     * cannot be written is reported on this class's logger instead.
     */
    public static void metric(MetricLogV1 record) {
        try {
            if (stream.isInfoEnabled()) {
                stream.info(MAPPER.writeValueAsString(record));
            }
        } catch (JsonProcessingException | RuntimeException e) {
            log.warn("Failed to write a metric log line", e);
        }
    }

    private MetricLogger() {}
}
