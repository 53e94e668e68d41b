package com.palantir.witchcraft.graal.reflection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link FieldReflectionInfo}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableFieldReflectionInfo.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "FieldReflectionInfo", generator = "Immutables")
@Immutable
public final class ImmutableFieldReflectionInfo implements FieldReflectionInfo {
    private final String name;
    private final boolean allowWrite;
    private final boolean allowUnsafeAccess;

    private ImmutableFieldReflectionInfo(ImmutableFieldReflectionInfo.Builder builder) {
        this.name = builder.name;
        if (builder.allowWriteIsSet()) {
            initShim.allowWrite(builder.allowWrite);
        }
        if (builder.allowUnsafeAccessIsSet()) {
            initShim.allowUnsafeAccess(builder.allowUnsafeAccess);
        }
        this.allowWrite = initShim.allowWrite();
        this.allowUnsafeAccess = initShim.allowUnsafeAccess();
        this.initShim = null;
    }

    private ImmutableFieldReflectionInfo(
            String name,
            boolean allowWrite,
            boolean allowUnsafeAccess) {
        this.name = name;
        this.allowWrite = allowWrite;
        this.allowUnsafeAccess = allowUnsafeAccess;
        this.initShim = null;
    }

    private static final byte STAGE_INITIALIZING = -1;
    private static final byte STAGE_UNINITIALIZED = 0;
    private static final byte STAGE_INITIALIZED = 1;
    private transient volatile InitShim initShim = new InitShim();

    @Generated(from = "FieldReflectionInfo", generator = "Immutables")
    private final class InitShim {
        private byte allowWriteBuildStage = STAGE_UNINITIALIZED;
        private boolean allowWrite;

        boolean allowWrite() {
            if (allowWriteBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (allowWriteBuildStage == STAGE_UNINITIALIZED) {
                allowWriteBuildStage = STAGE_INITIALIZING;
                this.allowWrite = allowWriteInitialize();
                allowWriteBuildStage = STAGE_INITIALIZED;
            }
            return this.allowWrite;
        }

        void allowWrite(boolean allowWrite) {
            this.allowWrite = allowWrite;
            allowWriteBuildStage = STAGE_INITIALIZED;
        }

        private byte allowUnsafeAccessBuildStage = STAGE_UNINITIALIZED;
        private boolean allowUnsafeAccess;

        boolean allowUnsafeAccess() {
            if (allowUnsafeAccessBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
            if (allowUnsafeAccessBuildStage == STAGE_UNINITIALIZED) {
                allowUnsafeAccessBuildStage = STAGE_INITIALIZING;
                this.allowUnsafeAccess = allowUnsafeAccessInitialize();
                allowUnsafeAccessBuildStage = STAGE_INITIALIZED;
            }
            return this.allowUnsafeAccess;
        }

        void allowUnsafeAccess(boolean allowUnsafeAccess) {
            this.allowUnsafeAccess = allowUnsafeAccess;
            allowUnsafeAccessBuildStage = STAGE_INITIALIZED;
        }

        private String formatInitCycleMessage() {
            List<String> attributes = new ArrayList<>();
            if (allowWriteBuildStage == STAGE_INITIALIZING) attributes.add("allowWrite");
            if (allowUnsafeAccessBuildStage == STAGE_INITIALIZING) attributes.add("allowUnsafeAccess");
            return "Cannot build FieldReflectionInfo, attribute initializers form cycle " + attributes;
        }
    }

    private boolean allowWriteInitialize() {
        return FieldReflectionInfo.super.allowWrite();
    }

    private boolean allowUnsafeAccessInitialize() {
        return FieldReflectionInfo.super.allowUnsafeAccess();
    }

    /**
     * @return The value of the {@code name} attribute
     */
    @Override
    public String name() {
        return name;
    }

    /**
     * @return The value of the {@code allowWrite} attribute
     */
    @Override
    public boolean allowWrite() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.allowWrite()
                : this.allowWrite;
    }

    /**
     * @return The value of the {@code allowUnsafeAccess} attribute
     */
    @Override
    public boolean allowUnsafeAccess() {
        InitShim shim = this.initShim;
        return shim != null
                ? shim.allowUnsafeAccess()
                : this.allowUnsafeAccess;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link FieldReflectionInfo#name() name} attribute.
     * An equals check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for name
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableFieldReflectionInfo withName(String value) {
        String newValue = Objects.requireNonNull(value, "name");
        if (this.name.equals(newValue)) return this;
        return new ImmutableFieldReflectionInfo(newValue, this.allowWrite, this.allowUnsafeAccess);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link FieldReflectionInfo#allowWrite() allowWrite} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for allowWrite
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableFieldReflectionInfo withAllowWrite(boolean value) {
        if (this.allowWrite == value) return this;
        return new ImmutableFieldReflectionInfo(this.name, value, this.allowUnsafeAccess);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link FieldReflectionInfo#allowUnsafeAccess() allowUnsafeAccess} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for allowUnsafeAccess
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableFieldReflectionInfo withAllowUnsafeAccess(boolean value) {
        if (this.allowUnsafeAccess == value) return this;
        return new ImmutableFieldReflectionInfo(this.name, this.allowWrite, value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableFieldReflectionInfo} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableFieldReflectionInfo
                && equalTo(0, (ImmutableFieldReflectionInfo) another);
    }

    private boolean equalTo(int synthetic, ImmutableFieldReflectionInfo another) {
        return name.equals(another.name)
                && allowWrite == another.allowWrite
                && allowUnsafeAccess == another.allowUnsafeAccess;
    }

    /**
     * Computes a hash code from attributes: {@code name}, {@code allowWrite}, {@code allowUnsafeAccess}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + name.hashCode();
        h += (h << 5) + Boolean.hashCode(allowWrite);
        h += (h << 5) + Boolean.hashCode(allowUnsafeAccess);
        return h;
    }

    /**
     * Prints the immutable value {@code FieldReflectionInfo} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "FieldReflectionInfo{"
                + "name=" + name
                + ", allowWrite=" + allowWrite
                + ", allowUnsafeAccess=" + allowUnsafeAccess
                + "}";
    }

    /**
     * Creates an immutable copy of a {@link FieldReflectionInfo} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable FieldReflectionInfo instance
     */
    public static ImmutableFieldReflectionInfo copyOf(FieldReflectionInfo instance) {
        if (instance instanceof ImmutableFieldReflectionInfo) {
            return (ImmutableFieldReflectionInfo) instance;
        }
        return ImmutableFieldReflectionInfo.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableFieldReflectionInfo ImmutableFieldReflectionInfo}.
     * <pre>
     * ImmutableFieldReflectionInfo.builder()
     *    .name(String) // required {@link FieldReflectionInfo#name() name}
     *    .allowWrite(boolean) // optional {@link FieldReflectionInfo#allowWrite() allowWrite}
     *    .allowUnsafeAccess(boolean) // optional {@link FieldReflectionInfo#allowUnsafeAccess() allowUnsafeAccess}
     *    .build();
     * </pre>
     * @return A new ImmutableFieldReflectionInfo builder
     */
    public static ImmutableFieldReflectionInfo.Builder builder() {
        return new ImmutableFieldReflectionInfo.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableFieldReflectionInfo ImmutableFieldReflectionInfo}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "FieldReflectionInfo", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_NAME = 0x1L;
        private static final long OPT_BIT_ALLOW_WRITE = 0x1L;
        private static final long OPT_BIT_ALLOW_UNSAFE_ACCESS = 0x2L;
        private long initBits = 0x1L;
        private long optBits;

        private @Nullable String name;
        private boolean allowWrite;
        private boolean allowUnsafeAccess;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code FieldReflectionInfo} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(FieldReflectionInfo instance) {
            Objects.requireNonNull(instance, "instance");
            name(instance.name());
            allowWrite(instance.allowWrite());
            allowUnsafeAccess(instance.allowUnsafeAccess());
            return this;
        }

        /**
         * Initializes the value for the {@link FieldReflectionInfo#name() name} attribute.
         * @param name The value for name 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder name(String name) {
            this.name = Objects.requireNonNull(name, "name");
            initBits &= ~INIT_BIT_NAME;
            return this;
        }

        /**
         * Initializes the value for the {@link FieldReflectionInfo#allowWrite() allowWrite} attribute.
         * @param allowWrite The value for allowWrite 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder allowWrite(boolean allowWrite) {
            this.allowWrite = allowWrite;
            optBits |= OPT_BIT_ALLOW_WRITE;
            return this;
        }

        /**
         * Initializes the value for the {@link FieldReflectionInfo#allowUnsafeAccess() allowUnsafeAccess} attribute.
         * @param allowUnsafeAccess The value for allowUnsafeAccess 
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder allowUnsafeAccess(boolean allowUnsafeAccess) {
            this.allowUnsafeAccess = allowUnsafeAccess;
            optBits |= OPT_BIT_ALLOW_UNSAFE_ACCESS;
            return this;
        }

        /**
         * Builds a new {@link ImmutableFieldReflectionInfo ImmutableFieldReflectionInfo}.
         * @return An immutable instance of FieldReflectionInfo
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableFieldReflectionInfo build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableFieldReflectionInfo(this);
        }

        private boolean allowWriteIsSet() {
            return (optBits & OPT_BIT_ALLOW_WRITE) != 0;
        }

        private boolean allowUnsafeAccessIsSet() {
            return (optBits & OPT_BIT_ALLOW_UNSAFE_ACCESS) != 0;
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
            return "Cannot build FieldReflectionInfo, some of required attributes are not set " + attributes;
        }
    }
}
