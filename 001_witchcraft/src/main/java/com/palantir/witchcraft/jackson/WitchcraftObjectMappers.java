package com.palantir.witchcraft.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactoryBuilder;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.lang.reflect.InvocationTargetException;

import org.yaml.snakeyaml.LoaderOptions;

public final class WitchcraftObjectMappers {
    private static final SafeLogger log = SafeLoggerFactory.get(WitchcraftObjectMappers.class);

    private WitchcraftObjectMappers() {}

    /**
     * Creates a standard JSON object mapper as defined by
     * {@link ObjectMappers#newServerJsonMapper()} with optional Scala support.
     *
     * @param scalaEnabled Enable conjure-java Scala support
     * @return The created JSON mapper
     */
    public static JsonMapper createDefaultJsonMapper(boolean scalaEnabled) {
        // Without Scala, no reflection happens and the plain conjure server mapper is returned.
        if (!scalaEnabled) {
            return ObjectMappers.newServerJsonMapper();
        }
        try {
            // Loaded by name, so the Scala support jar is needed only when enabled. If it is
            // absent, this call throws SafeRuntimeException.
            Class<?> scalaObjectMapperClass =
                    Class.forName("com.palantir.conjure.java.serialization.ScalaObjectMappers");
            // invoke(null) calls a static method, and the cast assumes the result is a JsonMapper.
            return (JsonMapper) scalaObjectMapperClass.getMethod("newServerJsonMapper").invoke(null);
        } catch (IllegalAccessException
                | InvocationTargetException
                | NoSuchMethodException
                | ClassNotFoundException e) {
            throw new SafeRuntimeException("Error initializing Scala-enabled object mapper (is jar in classpath?)", e,
                    new Arg[0]);
        }
    }

    /**
     * Creates a standard JSON object mapper as defined by
     * {@link ObjectMappers#newServerJsonMapper()} with optional Scala support.
     *
     * @param scalaEnabled Enable conjure-java Scala support
     * @return The created JSON mapper
     */
    public static ObjectMapper createDefaultJsonObjectMapper(boolean scalaEnabled) {
        // This returns the same mapper as createDefaultJsonMapper, typed as ObjectMapper.
        return createDefaultJsonMapper(scalaEnabled);
    }

    /**
     * Creates a standard YAML object mapper as defined by
     * {@link ObjectMappers#withDefaultModules(ObjectMapper)}.
     *
     * @return The created YAML mapper
     */
    public static YAMLMapper createDefaultYamlMapper() {
        // A code point limit of Integer.MAX_VALUE lifts SnakeYAML's default input-size cap, so
        // large config files load. DiscoveredModule lets YAML fields typed Discovered<T> bind.
        // Kebab case maps a Java property fooBar to the key foo-bar. Scalar coercion lets a quoted
        // "8080" bind to a numeric field. Type ids are written as properties, not YAML tags, and
        // no "---" start marker is emitted.
        return ObjectMappers.withDefaultModules(YAMLMapper.builder(yamlFactory(Integer.MAX_VALUE)))
                .addModule(new DiscoveredModule())
                .disable(YAMLGenerator.Feature.USE_NATIVE_TYPE_ID)
                .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
                .propertyNamingStrategy(PropertyNamingStrategies.KEBAB_CASE)
                .enable(MapperFeature.ALLOW_COERCION_OF_SCALARS)
                .build();
    }

    /**
     * The limit is a parameter so tests can pass a small value and exercise the rejection path.
     */
    @VisibleForTesting
    static YAMLFactory yamlFactory(int codePointLimit) {
        LoaderOptions loaderOptions = new LoaderOptions();
        // A document longer than this many code points fails to parse.
        loaderOptions.setCodePointLimit(codePointLimit);
        // Disable interning of field names
        return YAMLFactory.builder()
                .loaderOptions(loaderOptions)
                .disable(JsonFactory.Feature.INTERN_FIELD_NAMES)
                .build();
    }

    /**
     * Creates a standard YAML object mapper as defined by
     * {@link ObjectMappers#withDefaultModules(ObjectMapper)}.
     *
     * @return The created YAML mapper
     */
    public static ObjectMapper createDefaultYamlObjectMapper() {
        // This returns the same mapper as createDefaultYamlMapper, typed as ObjectMapper.
        return createDefaultYamlMapper();
    }
}
