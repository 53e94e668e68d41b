/*
 * Checks that log records built with their builders come back unchanged after Jackson writes them
 * to JSON and reads them again, and that reading JSON without a required field fails. One shared
 * mapper with the JDK 8 and Java time modules serves both tests, and the string wrappers appear
 * inside the records.
 */
package com.palantir.witchcraft.api.logging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class LogRecordJsonTest {
    /**
     * Date adjustment is off so a parsed OffsetDateTime keeps the offset written in the JSON
     * instead of being converted to the mapper's time zone.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new Jdk8Module())
            .addModule(new JavaTimeModule())
            .disable(com.fasterxml.jackson.databind.DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .build();
    /**
     * A fixed UTC time keeps the written and parsed times comparable with isEqualTo.
     */
    private static final OffsetDateTime TIME = OffsetDateTime.of(2026, 12, 17, 12, 0, 0, 0, ZoneOffset.UTC);

    @Test
    void audit_and_metric_records_round_trip_through_json() throws Exception {
        AuditLogV3 audit = AuditLogV3.builder()
                .type("audit.3")
                .product("product")
                .productVersion("1.0.0")
                .producerType(AuditProducer.SERVER)
                .eventId(UUID.randomUUID())
                .time(TIME)
                .name("LOGIN")
                .result(AuditResult.SUCCESS)
                .uid(UserId.of("user"))
                .traceId(TraceId.of("trace"))
                .organizations(Organization.of("org", "member"))
                .categories("authentication")
                .requestParams("param", SensitivityTaggedValue.of(List.of("safe"), "value"))
                .build();
        // Writing to a string and reading back, then comparing whole values, shows that every set
        // field survived, including the wrappers, enums and nested values.
        assertThat(MAPPER.readValue(MAPPER.writeValueAsString(audit), AuditLogV3.class)).isEqualTo(audit);

        MetricLogV1 metric = MetricLogV1.builder()
                .type("metric.1")
                .time(TIME)
                .metricName("server.requests")
                .metricType("meter")
                .values(Map.of("count", 3))
                .tags(Map.of("endpoint", "ping"))
                .samples(List.of(Sample.builder().values("value", 7).build()))
                .uid(UserId.of("user"))
                .build();
        String json = MAPPER.writeValueAsString(metric);
        // The uid is written as a bare JSON string, not an object, as @JsonValue on UserId gives.
        assertThat(json).contains("\"uid\":\"user\"");
        assertThat(MAPPER.readValue(json, MetricLogV1.class)).isEqualTo(metric);
    }

    @Test
    void record_without_a_required_field_fails_to_build() {
        // The JSON omits metricName; the assertion looks past Jackson's wrapping exception to its
        // root cause, which must be an IllegalArgumentException naming that field.
        assertThatThrownBy(() -> MAPPER.readValue(
                        "{\"type\":\"metric.1\",\"time\":\"2026-12-17T12:00:00Z\",\"metricType\":\"gauge\"}",
                        MetricLogV1.class))
                .hasRootCauseInstanceOf(IllegalArgumentException.class)
                .rootCause()
                .hasMessageContaining("metricName");
    }
}
