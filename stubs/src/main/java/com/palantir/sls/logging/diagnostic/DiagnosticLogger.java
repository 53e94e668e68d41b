// Stand-in for an outside library: writes diagnostic log records as JSON lines to the "diagnostic" logger.
package com.palantir.sls.logging.diagnostic;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.palantir.sls.logging.Entity;
import com.palantir.sls.spec.logging.DiagnosticLogV1;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DiagnosticLogger {
    private static final Logger stream = LoggerFactory.getLogger("diagnostic");
    private static final Logger log = LoggerFactory.getLogger(DiagnosticLogger.class);
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new Jdk8Module())
            .addModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    public static void diagnostic(DiagnosticLogV1 record) {
        write(record, null);
    }

    /** Same as {@link #diagnostic(DiagnosticLogV1)}, with the product added as field "entity". */
    public static void diagnostic(Entity entity, DiagnosticLogV1 record) {
        write(record, entity);
    }

    // Never throws: a record that cannot be written is reported on this class's logger instead.
    private static void write(DiagnosticLogV1 record, @Nullable Entity entity) {
        try {
            if (stream.isInfoEnabled()) {
                ObjectNode node = MAPPER.valueToTree(record);
                if (entity != null) {
                    node.set("entity", MAPPER.valueToTree(entity));
                }
                stream.info(MAPPER.writeValueAsString(node));
            }
        } catch (JsonProcessingException | RuntimeException e) {
            log.warn("Failed to write a diagnostic log line", e);
        }
    }

    private DiagnosticLogger() {}
}
