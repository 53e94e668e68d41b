// Stand-in for an outside library: one event log record (type "event.2"): a named event with safe values.
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.palantir.logsafe.Preconditions;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventLogV2 {
    @JsonProperty("type")
    private final String type = "event.2";

    @JsonProperty("time")
    private final OffsetDateTime time;

    @JsonProperty("eventName")
    private final String eventName;

    @JsonProperty("values")
    private final Map<String, Object> values;

    @JsonProperty("unsafeParams")
    private final Map<String, Object> unsafeParams;

    private EventLogV2(
            OffsetDateTime time, String eventName, Map<String, Object> values, Map<String, Object> unsafeParams) {
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
        this.eventName = Preconditions.checkNotNull(eventName, "eventName cannot be null");
        // Copies that allow null values, since a logged arg may hold null.
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.unsafeParams = Collections.unmodifiableMap(new LinkedHashMap<>(unsafeParams));
    }

    public static EventLogV2 of(
            OffsetDateTime time, String eventName, Map<String, Object> values, Map<String, Object> unsafeParams) {
        return new EventLogV2(time, eventName, values, unsafeParams);
    }

    @Override
    public String toString() {
        return "EventLogV2{eventName: " + eventName + ", time: " + time + ", values: " + values + "}";
    }
}
