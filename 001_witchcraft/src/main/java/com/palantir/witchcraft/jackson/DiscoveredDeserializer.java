/*
 * Deserializes Discovered<T> so that a value which fails to map becomes a failure result instead
 * of aborting the surrounding parse. Jackson first uses the no-arg instance, then calls
 * createContextual to get a copy holding the declared T. deserialize reads the value as a tree and
 * converts it to T. On error, it records T's simple name and a log-safe message.
 */
package com.palantir.witchcraft.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.SafeLoggable;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.io.IOException;

public final class DiscoveredDeserializer extends JsonDeserializer<Discovered<?>> implements ContextualDeserializer {
    private static final SafeLogger log = SafeLoggerFactory.get(DiscoveredDeserializer.class);

    /**
     * This field is null in the registration instance; only instances from createContextual carry
     * a type that deserialize can use.
     */
    private JavaType type;

    /**
     * Constructor without a contextual type, used when registering the deserializer.
     */
    DiscoveredDeserializer() {

    }

    /**
     * Constructor for the contextual value type.
     */
    private DiscoveredDeserializer(JavaType type) {
        this.type = type;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
        // For a declared Discovered<Foo>, the first type argument is Foo.
        return new DiscoveredDeserializer(ctxt.getContextualType().containedType(0));
    }

    @Override
    public Discovered<?> deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        // The whole value is consumed before conversion, so the parser already stands past it if
        // conversion fails and parsing of the enclosing document can continue.
        JsonNode node = parser.readValueAsTree();
        try {
            // Only the raw class of T is passed, so type arguments inside T play no part in the
            // conversion.
            return Discovered.ofSuccess(parser.getCodec().treeToValue(node, type.getRawClass()));
        } catch (JsonProcessingException | RuntimeException e) {
            if (log.isDebugEnabled()) {
                log.debug(
                        "Failed to deserialize value. Ignoring and moving on.",
                        SafeArg.of("lineNumber", parser.currentLocation().getLineNr()),
                        SafeArg.of("colNumber", parser.currentLocation().getColumnNr()),
                        e);
            }
            return Discovered.ofFailure(type.getRawClass().getSimpleName(), safeMessage(e));
        }
    }

    @Safe
    private static String safeMessage(Throwable throwable) {
        if (throwable instanceof SafeLoggable) {
            return ((SafeLoggable) throwable).getLogMessage();
        }

        return throwable.getClass().getSimpleName();
    }
}
