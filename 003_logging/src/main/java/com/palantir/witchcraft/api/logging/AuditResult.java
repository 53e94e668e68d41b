/*
 * Models the outcome recorded on an audit-log entry as an open enum. There are four shared
 * instances for the known results, and any other text becomes a new instance holding that text
 * upper-cased. Jackson converts a JSON string through valueOf and writes it back through toString.
 * Code reacts to a result either by switching on get() or by handing accept a Visitor. The staged
 * VisitorBuilder makes that visitor from one lambda per known result, in the order success, error,
 * unauthorized, partial, then an unknown handler or throwOnUnknown, before build becomes
 * available.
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

@Safe
@Immutable
@SuppressWarnings({"checkstyle:FinalClass", "HideUtilityClassConstructor"})
public final class AuditResult {

    /** Successful operation indicator. */
    public static final AuditResult SUCCESS = new AuditResult(Value.SUCCESS, "SUCCESS");

    /** Failed operation indicator. */
    public static final AuditResult ERROR = new AuditResult(Value.ERROR, "ERROR");

    /** Failed operation indicator. */
    public static final AuditResult UNAUTHORIZED = new AuditResult(Value.UNAUTHORIZED, "UNAUTHORIZED");

    /** Operation currently being processed or valid results unknown. */
    public static final AuditResult PARTIAL = new AuditResult(Value.PARTIAL, "PARTIAL");

    // Holds the four known results in declaration order. Unknown results made by valueOf are never
    // in it, and it cannot be modified.
    private static final List<AuditResult> values =
            Collections.unmodifiableList(Arrays.asList(SUCCESS, ERROR, UNAUTHORIZED, PARTIAL));

    // UNKNOWN marks an instance created from unrecognized text; a known instance carries its own
    // constant, which accept switches on.
    private final Value value;
    // Backs toString, JSON output and hashCode; for an unknown instance it is the upper-cased text
    // that was passed to valueOf.
    private final String string;

    // Private, so outside code cannot create a second copy of a known result or pair a known Value
    // with a different name.
    private AuditResult(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /** Returns an enum representing known and unknown variants. */
    public Value get() {
        // Callers who switch on this see every unrecognized result as UNKNOWN and must read its
        // text from toString.
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        // Jackson writes this string because of JsonValue, so PARTIAL becomes "PARTIAL" in JSON.
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Each known result exists once, so identity decides its equality. Unknown results are
        // equal when their upper-cased text matches, so valueOf("retry") equals valueOf("Retry").
        return (this == other)
                || (value == Value.UNKNOWN && other instanceof AuditResult && string.equals(((AuditResult) other).string));
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal unknown results carry the same text and each known
        // result has a fixed one.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static AuditResult valueOf(@Nonnull @Safe String value) {
        // A null input fails here with a clear message instead of at the toUpperCase call below.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Upper-casing under Locale.ROOT makes matching ignore case and the default locale:
        // "unauthorized" returns the UNAUTHORIZED constant itself.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "SUCCESS":
                return SUCCESS;
            case "ERROR":
                return ERROR;
            case "UNAUTHORIZED":
                return UNAUTHORIZED;
            case "PARTIAL":
                return PARTIAL;
            default:
                // Builds a new object on each call and keeps the upper-cased text; "retry" gives
                // an UNKNOWN result whose toString is "RETRY".
                return new AuditResult(Value.UNKNOWN, upperCasedValue);
        }
    }

    /** Dispatches execution based on whether this instance is known or unknown. */
    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN and the default branch both hand the stored text to visitUnknown, so every value
        // leads to exactly one handler call.
        switch (value) {
            case SUCCESS:
                return visitor.visitSuccess();
            case ERROR:
                return visitor.visitError();
            case UNAUTHORIZED:
                return visitor.visitUnauthorized();
            case PARTIAL:
                return visitor.visitPartial();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    // Returns the same shared list on every call; results seen only at runtime never appear in it.
    public static List<AuditResult> values() {
        return values;
    }

    public enum Value {
        /** Successful operation indicator. */
        SUCCESS,

        /** Failed operation indicator. */
        ERROR,

        /** Failed operation indicator. */
        UNAUTHORIZED,

        /** Operation currently being processed or valid results unknown. */
        PARTIAL,

        /**
         * An enum constant unknown to the version of this library used at compile time. If, at runtime, an unexpected
         * response is deserialized, the raw value of the response will be available from {@link #toString()}.
         */
        UNKNOWN,
    }

    // One method per known result plus visitUnknown. A constant added to Value without a case in
    // accept would reach visitUnknown through the default branch.
    public interface Visitor<T> {
        T visitSuccess();

        T visitError();

        T visitUnauthorized();

        T visitPartial();

        /**
         * An enum constant unknown to the version of this library used at compile time. If, at runtime, an unexpected
         * response is deserialized, the raw value of the response will be available from {@code unknownType}.
         */
        T visitUnknown(String unknownType);

        /**
         * Entry point of the staged builder; the first stage accepts only the success handler.
         */
        static <T> SuccessStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    // A single mutable object plays every stage. Each method records its handler and returns this
    // under the next stage's type, so code using the interfaces supplies all handlers in a fixed
    // order.
    private static final class VisitorBuilder<T>
            implements SuccessStageVisitorBuilder<T>,
                    ErrorStageVisitorBuilder<T>,
                    UnauthorizedStageVisitorBuilder<T>,
                    PartialStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> successVisitor;

        private Supplier<T> errorVisitor;

        private Supplier<T> unauthorizedVisitor;

        private Supplier<T> partialVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ErrorStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> successVisitor) {
            // Rejects a null handler when it is registered, before any visitor exists.
            Preconditions.checkNotNull(successVisitor, "successVisitor cannot be null");
            this.successVisitor = successVisitor;
            return this;
        }

        @Override
        public UnauthorizedStageVisitorBuilder<T> visitError(@Nonnull Supplier<T> errorVisitor) {
            Preconditions.checkNotNull(errorVisitor, "errorVisitor cannot be null");
            this.errorVisitor = errorVisitor;
            return this;
        }

        @Override
        public PartialStageVisitorBuilder<T> visitUnauthorized(@Nonnull Supplier<T> unauthorizedVisitor) {
            Preconditions.checkNotNull(unauthorizedVisitor, "unauthorizedVisitor cannot be null");
            this.unauthorizedVisitor = unauthorizedVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitPartial(@Nonnull Supplier<T> partialVisitor) {
            Preconditions.checkNotNull(partialVisitor, "partialVisitor cannot be null");
            this.partialVisitor = partialVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The stored lambda forwards to the caller's function, and the built visitor calls it
            // with the unknown text.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Defers the failure: the exception, with the unknown text as a safe argument, is
            // thrown only when accept meets an unknown result, not during build.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the \'AuditResult\' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Reading the fields into locals fixes which handlers the returned visitor uses, even
            // if the builder object is changed after build.
            Supplier<T> successVisitor = this.successVisitor;
            Supplier<T> errorVisitor = this.errorVisitor;
            Supplier<T> unauthorizedVisitor = this.unauthorizedVisitor;
            Supplier<T> partialVisitor = this.partialVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitSuccess() {
                    return successVisitor.get();
                }

                @Override
                public T visitError() {
                    return errorVisitor.get();
                }

                @Override
                public T visitUnauthorized() {
                    return unauthorizedVisitor.get();
                }

                @Override
                public T visitPartial() {
                    return partialVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    // Together these stage interfaces set the order visitSuccess, visitError, visitUnauthorized,
    // visitPartial, then visitUnknown or throwOnUnknown, then build.
    public interface SuccessStageVisitorBuilder<T> {
        ErrorStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> successVisitor);
    }

    public interface ErrorStageVisitorBuilder<T> {
        UnauthorizedStageVisitorBuilder<T> visitError(@Nonnull Supplier<T> errorVisitor);
    }

    public interface UnauthorizedStageVisitorBuilder<T> {
        PartialStageVisitorBuilder<T> visitUnauthorized(@Nonnull Supplier<T> unauthorizedVisitor);
    }

    public interface PartialStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitPartial(@Nonnull Supplier<T> partialVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
