/*
 * Represents the producer of an audit-log message as an open enum. Each known variant is a single
 * shared instance, and any other text becomes a new instance holding that text upper-cased, so
 * unexpected values are kept rather than rejected. Jackson reads a JSON string through valueOf and
 * writes one through toString. Callers branch on a value either by switching on get() or by
 * passing a Visitor to accept. The staged VisitorBuilder builds such a visitor from lambdas and
 * requires a handler for each variant, in the order server, client, then unknown or
 * throwOnUnknown, before build can be reached.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** The actor that produced an audit-log message. */
@Safe
@Immutable
@SuppressWarnings({"checkstyle:FinalClass", "HideUtilityClassConstructor"})
public final class AuditProducer {

    /** The service that received the request externally. */
    public static final AuditProducer SERVER = new AuditProducer(Value.SERVER, "SERVER");

    /** The service that made the request externally. */
    public static final AuditProducer CLIENT = new AuditProducer(Value.CLIENT, "CLIENT");

    // Lists only the known singletons, in declaration order. Unknown instances made by valueOf are
    // never added, and callers cannot modify the list.
    private static final List<AuditProducer> values =
            Collections.unmodifiableList(Arrays.asList(SERVER, CLIENT));

    // UNKNOWN for an instance made from unrecognized text; otherwise the matching known constant,
    // which accept switches on and equals tests.
    private final Value value;
    // Text used for toString, JSON output and hashing; for an unknown instance it is the
    // upper-cased input that was given to valueOf.
    private final String string;

    // Private, so instances come only from the two constants and from valueOf, which keeps each
    // known Value paired with its own name.
    private AuditProducer(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /** Returns an enum representing known and unknown variants. */
    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        // Because of JsonValue, this string is what Jackson writes, so SERVER serializes as
        // "SERVER".
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known variants are singletons, so identity alone decides their equality. Unknown
        // instances compare by their upper-cased text, so valueOf("foo") equals valueOf("FOO"). A
        // known constant never equals an unknown instance, because valueOf never builds an unknown
        // one whose text is a known name.
        return (this == other)
                || (value == Value.UNKNOWN && other instanceof AuditProducer && string.equals(((AuditProducer) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the text agrees with equals: equal unknown instances carry the same string, and
        // each known constant has a fixed one.
        return string.hashCode();
    }

    // Jackson passes the JSON string here on deserialization, so parsing ignores case and
    // unrecognized values become unknown instances instead of failing.
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static AuditProducer valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT gives the same case mapping under every default locale, so "client" maps to
        // "CLIENT" and returns the CLIENT constant itself.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "SERVER":
                return SERVER;
            case "CLIENT":
                return CLIENT;
            default:
                // Each call makes a new object, and equals and hashCode make two such objects with
                // the same text interchangeable. Example: "Proxy" gives an UNKNOWN instance whose
                // toString is "PROXY".
                return new AuditProducer(Value.UNKNOWN, upperCasedValue);
        }
    }

    /** Dispatches execution based on whether this instance is known or unknown. */
    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN and the default branch both pass the stored text to visitUnknown, so a visitor
        // still sees the value it did not recognize.
        switch (value) {
            case SERVER:
                return visitor.visitServer();
            case CLIENT:
                return visitor.visitClient();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<AuditProducer> values() {
        return values;
    }

    public enum Value {
        /** The service that received the request externally. */
        SERVER,

        /** The service that made the request externally. */
        CLIENT,

        /**
         * An enum constant unknown to the version of this library used at compile time. If, at runtime, an unexpected
         * response is deserialized, the raw value of the response will be available from {@link #toString()}.
         */
        UNKNOWN,
    }

    // Has one method per known variant plus one for unknown text. A new constant in Value without
    // a case in accept would reach visitUnknown through the default branch.
    public interface Visitor<T> {
        T visitServer();

        T visitClient();

        /**
         * An enum constant unknown to the version of this library used at compile time. If, at runtime, an unexpected
         * response is deserialized, the raw value of the response will be available from {@code unknownType}.
         */
        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder at its first stage, whose type only exposes visitServer.
         */
        static <T> ServerStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    // One mutable object implements every stage interface. Each stage method stores its handler
    // and returns this, typed as the next stage, so code using the interfaces must supply handlers
    // in order and cannot reach build early.
    private static final class VisitorBuilder<T>
            implements ServerStageVisitorBuilder<T>,
                    ClientStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> serverVisitor;

        private Supplier<T> clientVisitor;

        /**
         * Holds either the caller's function or the throwing one from throwOnUnknown, whichever
         * was set last.
         */
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ClientStageVisitorBuilder<T> visitServer(@Nonnull Supplier<T> serverVisitor) {
            // A null handler is rejected when it is registered, not later when the visitor runs.
            Preconditions.checkNotNull(serverVisitor, "serverVisitor cannot be null");
            this.serverVisitor = serverVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitClient(@Nonnull Supplier<T> clientVisitor) {
            Preconditions.checkNotNull(clientVisitor, "clientVisitor cannot be null");
            this.clientVisitor = clientVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The exception is thrown only when the built visitor meets an unknown instance, not
            // when build runs. It carries the unknown text as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the \'AuditProducer\' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying the fields into locals fixes the handlers the returned visitor uses, even if
            // the same builder object changes afterwards.
            Supplier<T> serverVisitor = this.serverVisitor;
            Supplier<T> clientVisitor = this.clientVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitServer() {
                    return serverVisitor.get();
                }

                @Override
                public T visitClient() {
                    return clientVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface ServerStageVisitorBuilder<T> {
        ClientStageVisitorBuilder<T> visitServer(@Nonnull Supplier<T> serverVisitor);
    }

    public interface ClientStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitClient(@Nonnull Supplier<T> clientVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
