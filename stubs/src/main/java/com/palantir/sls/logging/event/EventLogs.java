// Stand-in for an outside library: builds event log records from an event name and log args.
package com.palantir.sls.logging.event;

import com.palantir.logsafe.Arg;
import com.palantir.sls.spec.logging.EventLogV2;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventLogs {
    /** Safe args become the event's values, unsafe args its unsafeParams. */
    public static EventLogV2 v2(String eventName, Arg<?>... args) {
        Map<String, Object> values = new LinkedHashMap<>();
        Map<String, Object> unsafeParams = new LinkedHashMap<>();
        for (Arg<?> arg : args) {
            (arg.isSafeForLogging() ? values : unsafeParams).put(arg.getName(), arg.getValue());
        }
        return EventLogV2.of(OffsetDateTime.now(Clock.systemUTC()), eventName, values, unsafeParams);
    }

    private EventLogs() {}
}
