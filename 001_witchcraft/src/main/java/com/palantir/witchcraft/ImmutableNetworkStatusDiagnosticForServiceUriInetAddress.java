package com.palantir.witchcraft;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.witchcraft.NetworkDiagnostics.AddressType;
import com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress",
        generator = "Immutables")
@Immutable
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
final class ImmutableNetworkStatusDiagnosticForServiceUriInetAddress
        implements NetworkStatusDiagnosticForServiceUriInetAddress {
    @Nullable
    private final String safeAddress;
    private final boolean success;
    @Nullable
    private final String failureMessage;
    private final AddressType addressType;

    private ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(
            @Nullable String safeAddress,
            boolean success,
            @Nullable String failureMessage,
            AddressType addressType) {
        this.safeAddress = safeAddress;
        this.success = success;
        this.failureMessage = failureMessage;
        this.addressType = addressType;
    }

    /**
     * @return The value of the {@code safeAddress} attribute
     */
    @JsonProperty("safeAddress")
    @Override
    public Optional<String> safeAddress() {
        return Optional.ofNullable(safeAddress);
    }

    /**
     * @return The value of the {@code success} attribute
     */
    @JsonProperty("success")
    @Override
    public boolean success() {
        return success;
    }

    /**
     * @return The value of the {@code failureMessage} attribute
     */
    @JsonProperty("failureMessage")
    @Override
    public Optional<String> failureMessage() {
        return Optional.ofNullable(failureMessage);
    }

    /**
     * @return The value of the {@code addressType} attribute
     */
    @JsonProperty("addressType")
    @Override
    public AddressType addressType() {
        return addressType;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#safeAddress() safeAddress} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for safeAddress
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForServiceUriInetAddress withSafeAddress(String value) {
        @Nullable String newValue = Objects.requireNonNull(value, "safeAddress");
        if (Objects.equals(this.safeAddress, newValue)) return this;
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(newValue, this.success, this.failureMessage, this.addressType);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#safeAddress() safeAddress} attribute.
     * @param optional A value for safeAddress
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForServiceUriInetAddress withSafeAddress(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.safeAddress, value)) return this;
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(value, this.success, this.failureMessage, this.addressType);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#success() success} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for success
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForServiceUriInetAddress withSuccess(boolean value) {
        if (this.success == value) return this;
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(this.safeAddress, value, this.failureMessage, this.addressType);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#failureMessage() failureMessage} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for failureMessage
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForServiceUriInetAddress withFailureMessage(String value) {
        @Nullable String newValue = Objects.requireNonNull(value, "failureMessage");
        if (Objects.equals(this.failureMessage, newValue)) return this;
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(this.safeAddress, this.success, newValue, this.addressType);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#failureMessage() failureMessage} attribute.
     * @param optional A value for failureMessage
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForServiceUriInetAddress withFailureMessage(Optional<String> optional) {
        @Nullable String value = optional.orElse(null);
        if (Objects.equals(this.failureMessage, value)) return this;
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(this.safeAddress, this.success, value, this.addressType);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#addressType() addressType} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value The value for addressType
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForServiceUriInetAddress withAddressType(AddressType value) {
        AddressType newValue = Objects.requireNonNull(value, "addressType");
        if (this.addressType == newValue) return this;
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(this.safeAddress, this.success, this.failureMessage, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableNetworkStatusDiagnosticForServiceUriInetAddress} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableNetworkStatusDiagnosticForServiceUriInetAddress
                && equalTo(0, (ImmutableNetworkStatusDiagnosticForServiceUriInetAddress) another);
    }

    private boolean equalTo(int synthetic, ImmutableNetworkStatusDiagnosticForServiceUriInetAddress another) {
        return Objects.equals(safeAddress, another.safeAddress)
                && success == another.success
                && Objects.equals(failureMessage, another.failureMessage)
                && addressType.equals(another.addressType);
    }

    /**
     * Computes a hash code from attributes: {@code safeAddress}, {@code success}, {@code failureMessage}, {@code addressType}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Objects.hashCode(safeAddress);
        h += (h << 5) + Booleans.hashCode(success);
        h += (h << 5) + Objects.hashCode(failureMessage);
        h += (h << 5) + addressType.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code NetworkStatusDiagnosticForServiceUriInetAddress} with attribute values.
     * Omits null elements.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("NetworkStatusDiagnosticForServiceUriInetAddress")
                .omitNullValues()
                .add("safeAddress", safeAddress)
                .add("success", success)
                .add("failureMessage", failureMessage)
                .add("addressType", addressType)
                .toString();
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress", generator = "Immutables")
    static final class Json implements NetworkStatusDiagnosticForServiceUriInetAddress {
        @Nullable Optional<String> safeAddress = Optional.empty();
        boolean success;
        boolean successIsSet;
        @Nullable Optional<String> failureMessage = Optional.empty();
        @Nullable AddressType addressType;
        @JsonProperty("safeAddress")
        public void setSafeAddress(Optional<String> safeAddress) {
            this.safeAddress = safeAddress;
        }
        @JsonProperty("success")
        public void setSuccess(boolean success) {
            this.success = success;
            this.successIsSet = true;
        }
        @JsonProperty("failureMessage")
        public void setFailureMessage(Optional<String> failureMessage) {
            this.failureMessage = failureMessage;
        }
        @JsonProperty("addressType")
        public void setAddressType(AddressType addressType) {
            this.addressType = addressType;
        }
        @Override
        public Optional<String> safeAddress() { throw new UnsupportedOperationException(); }
        @Override
        public boolean success() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<String> failureMessage() { throw new UnsupportedOperationException(); }
        @Override
        public AddressType addressType() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableNetworkStatusDiagnosticForServiceUriInetAddress fromJson(Json json) {
        ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.Builder builder = ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.builder();
        if (json.safeAddress != null) {
            builder.safeAddress(json.safeAddress);
        }
        if (json.successIsSet) {
            builder.success(json.success);
        }
        if (json.failureMessage != null) {
            builder.failureMessage(json.failureMessage);
        }
        if (json.addressType != null) {
            builder.addressType(json.addressType);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link NetworkStatusDiagnosticForServiceUriInetAddress} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable NetworkStatusDiagnosticForServiceUriInetAddress instance
     */
    public static ImmutableNetworkStatusDiagnosticForServiceUriInetAddress copyOf(NetworkStatusDiagnosticForServiceUriInetAddress instance) {
        if (instance instanceof ImmutableNetworkStatusDiagnosticForServiceUriInetAddress) {
            return (ImmutableNetworkStatusDiagnosticForServiceUriInetAddress) instance;
        }
        return ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableNetworkStatusDiagnosticForServiceUriInetAddress ImmutableNetworkStatusDiagnosticForServiceUriInetAddress}.
     * <pre>
     * ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.builder()
     *    .safeAddress(String) // optional {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#safeAddress() safeAddress}
     *    .success(boolean) // required {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#success() success}
     *    .failureMessage(String) // optional {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#failureMessage() failureMessage}
     *    .addressType(com.palantir.witchcraft.NetworkDiagnostics.AddressType) // required {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#addressType() addressType}
     *    .build();
     * </pre>
     * @return A new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress builder
     */
    public static ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.Builder builder() {
        return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableNetworkStatusDiagnosticForServiceUriInetAddress ImmutableNetworkStatusDiagnosticForServiceUriInetAddress}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_SUCCESS = 0x1L;
        private static final long INIT_BIT_ADDRESS_TYPE = 0x2L;
        private long initBits = 0x3L;

        private @Nullable String safeAddress;
        private boolean success;
        private @Nullable String failureMessage;
        private @Nullable AddressType addressType;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code NetworkStatusDiagnosticForServiceUriInetAddress} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(NetworkStatusDiagnosticForServiceUriInetAddress instance) {
            Objects.requireNonNull(instance, "instance");
            Optional<String> safeAddressOptional = instance.safeAddress();
            if (safeAddressOptional.isPresent()) {
                safeAddress(safeAddressOptional);
            }
            success(instance.success());
            Optional<String> failureMessageOptional = instance.failureMessage();
            if (failureMessageOptional.isPresent()) {
                failureMessage(failureMessageOptional);
            }
            addressType(instance.addressType());
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#safeAddress() safeAddress} attribute.
         * @param safeAddress The value for safeAddress
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder safeAddress(String safeAddress) {
            this.safeAddress = Objects.requireNonNull(safeAddress, "safeAddress");
            return this;
        }

        /**
         * Initializes the optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#safeAddress() safeAddress} attribute.
         * @param safeAddress The value for safeAddress
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("safeAddress")
        @CanIgnoreReturnValue 
        public final Builder safeAddress(Optional<String> safeAddress) {
            this.safeAddress = safeAddress.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#success() success} attribute.
         * @param success The value for success 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("success")
        @CanIgnoreReturnValue 
        public final Builder success(boolean success) {
            this.success = success;
            initBits &= ~INIT_BIT_SUCCESS;
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#failureMessage() failureMessage} attribute.
         * @param failureMessage The value for failureMessage
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder failureMessage(String failureMessage) {
            this.failureMessage = Objects.requireNonNull(failureMessage, "failureMessage");
            return this;
        }

        /**
         * Initializes the optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#failureMessage() failureMessage} attribute.
         * @param failureMessage The value for failureMessage
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("failureMessage")
        @CanIgnoreReturnValue 
        public final Builder failureMessage(Optional<String> failureMessage) {
            this.failureMessage = failureMessage.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress#addressType() addressType} attribute.
         * @param addressType The value for addressType
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("addressType")
        @CanIgnoreReturnValue 
        public final Builder addressType(AddressType addressType) {
            this.addressType = Objects.requireNonNull(addressType, "addressType");
            initBits &= ~INIT_BIT_ADDRESS_TYPE;
            return this;
        }

        /**
         * Builds a new {@link ImmutableNetworkStatusDiagnosticForServiceUriInetAddress ImmutableNetworkStatusDiagnosticForServiceUriInetAddress}.
         * @return An immutable instance of NetworkStatusDiagnosticForServiceUriInetAddress
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableNetworkStatusDiagnosticForServiceUriInetAddress build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableNetworkStatusDiagnosticForServiceUriInetAddress(safeAddress, success, failureMessage, addressType);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_SUCCESS) != 0) attributes.add("success");
            if ((initBits & INIT_BIT_ADDRESS_TYPE) != 0) attributes.add("addressType");
            return "Cannot build NetworkStatusDiagnosticForServiceUriInetAddress, some of required attributes are not set " + attributes;
        }
    }
}
