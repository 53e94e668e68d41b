// Stand-in for an outside library: Jackson mappers (JSON, Smile, CBOR) with the Jdk8, JavaTime and Guava modules.
package com.palantir.conjure.java.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.MapperBuilder;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper;
import com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public final class ObjectMappers {
    private ObjectMappers() {}

    public static JsonMapper newServerJsonMapper() {
        return withServerDefaults(JsonMapper.builder()).build();
    }

    public static SmileMapper newServerSmileMapper() {
        return withServerDefaults(SmileMapper.builder()).build();
    }

    public static CBORMapper newServerCborMapper() {
        return withServerDefaults(CBORMapper.builder()).build();
    }

    /** Adds the modules and keeps Jackson's other defaults, so unknown properties still fail. */
    public static <M extends ObjectMapper, B extends MapperBuilder<M, B>> B withDefaultModules(B builder) {
        return builder.addModule(new Jdk8Module()).addModule(new JavaTimeModule()).addModule(new GuavaModule());
    }

    public static ObjectMapper withDefaultModules(ObjectMapper mapper) {
        return mapper.registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule())
                .registerModule(new GuavaModule());
    }

    /** Dates are written as ISO-8601 text rather than numbers. */
    private static <M extends ObjectMapper, B extends MapperBuilder<M, B>> B withServerDefaults(B builder) {
        return withDefaultModules(builder).disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }
}
