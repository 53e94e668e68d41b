// Stand-in for an outside library: writes each completed span as a JSON line to the "trace" logger.
package com.palantir.sls.logging;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.collect.ImmutableMap;
import com.palantir.tracing.Span;
import com.palantir.tracing.SpanObserver;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One line per span: {@code {"type":"trace.1","time":...,"span":{"traceId","id","name","parentId",
 * "timestamp","duration","tags","endpoint":{"serviceName"}}}}, with timestamp and duration in
 * microseconds.
 */
public final class TraceLoggerSpanObserver implements SpanObserver {
    private static final Logger stream = LoggerFactory.getLogger("trace");
    private static final Logger log = LoggerFactory.getLogger(TraceLoggerSpanObserver.class);
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new Jdk8Module())
            .addModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    private final Map<String, String> endpoint;

    public TraceLoggerSpanObserver(String serviceName) {
        this.endpoint = ImmutableMap.of("serviceName", serviceName);
    }

    @Override
    public void consume(Span span) {
        if (!stream.isInfoEnabled()) {
            return;
        }
        Map<String, Object> spanJson = new LinkedHashMap<>();
        spanJson.put("traceId", span.getTraceId());
        spanJson.put("id", span.getSpanId());
        spanJson.put("name", span.getOperation());
        span.getParentSpanId().ifPresent(parentId -> spanJson.put("parentId", parentId));
        spanJson.put("timestamp", span.getStartTimeMicroSeconds());
        spanJson.put("duration", TimeUnit.NANOSECONDS.toMicros(span.getDurationNanoSeconds()));
        spanJson.put("tags", span.getMetadata());
        spanJson.put("endpoint", endpoint);
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("type", "trace.1");
        line.put("time", OffsetDateTime.now(Clock.systemUTC()));
        line.put("span", spanJson);
        try {
            stream.info(MAPPER.writeValueAsString(line));
        } catch (JsonProcessingException | RuntimeException e) {
            log.warn("Failed to write a trace log line", e);
        }
    }
}
