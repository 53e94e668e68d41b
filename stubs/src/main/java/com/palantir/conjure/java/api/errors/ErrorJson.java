// Stand-in for an outside library: writes the JSON body of a conjure error.
package com.palantir.conjure.java.api.errors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.palantir.logsafe.Arg;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ErrorJson {
    private static final JsonMapper MAPPER = JsonMapper.builder().build();

    private ErrorJson() {}

    /** Body: {"errorCode", "errorName", "errorInstanceId", "parameters"}, parameters as strings. */
    public static String of(ErrorType errorType, String errorInstanceId, List<? extends Arg<?>> args) {
        Map<String, String> parameters = new LinkedHashMap<>();
        args.forEach(arg -> parameters.put(arg.getName(), Objects.toString(arg.getValue())));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", errorType.code().name());
        body.put("errorName", errorType.name());
        body.put("errorInstanceId", errorInstanceId);
        body.put("parameters", parameters);
        try {
            return MAPPER.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Failed to write the error body", e);
        }
    }
}
