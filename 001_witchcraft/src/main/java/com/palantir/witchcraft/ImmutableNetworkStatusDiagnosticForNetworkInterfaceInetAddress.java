package com.palantir.witchcraft;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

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

@Generated(
        from = "NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
final class ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress
        implements NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress {

    @Nullable
    private final String safeAddress;
    private final NetworkDiagnostics.AddressType addressType;

    private ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress(
            @Nullable String safeAddress, NetworkDiagnostics.AddressType addressType) {
        this.safeAddress = safeAddress;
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
     * @return The value of the {@code addressType} attribute
     */
    @JsonProperty("addressType")
    @Override
    public NetworkDiagnostics.AddressType addressType() {
        return addressType;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#safeAddress() safeAddress} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for safeAddress
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress withSafeAddress(String value) {
        String newValue = Objects.requireNonNull(value, "safeAddress");
        if (Objects.equals(this.safeAddress, newValue)) {
            return this;
        }

        return new ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress(
                newValue, this.addressType);

    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#safeAddress() safeAddress} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for safeAddress
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress withSafeAddress(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.safeAddress, value)) {
            return this;
        }

        return new ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress(value, this.addressType);

    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#addressType() addressType} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for addressType
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress withAddressType(NetworkDiagnostics.AddressType value) {
        NetworkDiagnostics.AddressType newValue = Objects.requireNonNull(value, "addressType");
        if (this.addressType == newValue) {
            return this;
        }

        return new ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress(this.safeAddress, newValue);

    }

    /**
     * This instance is equal to all instances of {@code ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress
                && equalTo(0, (ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress) another);
    }

    private boolean equalTo(int synthetic, ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress another) {
        return Objects.equals(safeAddress, another.safeAddress)
                && addressType.equals(another.addressType);
    }

    /**
     * Computes a hash code from attributes: {@code safeAddress}, {@code addressType}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Objects.hashCode(safeAddress);
        h += (h << 5) + addressType.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code NetworkStatusDiagnosticForNetworkInterfaceInetAddress} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("NetworkStatusDiagnosticForNetworkInterfaceInetAddress")
                .omitNullValues()
                .add("safeAddress", safeAddress)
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
    @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress", generator = "Immutables")
    static final class Json implements NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress {
        @Nullable
        Optional<String> safeAddress = Optional.empty();
        @Nullable
        NetworkDiagnostics.AddressType addressType;
        @JsonProperty("safeAddress")
        public void setSafeAddress(Optional<String> safeAddress) {
            this.safeAddress = safeAddress;
        }
        @JsonProperty("addressType")
        public void setAddressType(NetworkDiagnostics.AddressType addressType) {
            this.addressType = addressType;
        }
        @Override
        public Optional<String> safeAddress() { throw new UnsupportedOperationException(); }
        @Override
        public NetworkDiagnostics.AddressType addressType() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress fromJson(Json json) {
        Builder builder = ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.builder();
        if (json.safeAddress != null) {
            builder.safeAddress(json.safeAddress);
        }
        if (json.addressType != null) {
            builder.addressType(json.addressType);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable NetworkStatusDiagnosticForNetworkInterfaceInetAddress instance
     */
    public static ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress copyOf(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress instance) {
        if (instance instanceof ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress) {
            return (ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress) instance;
        }
        return ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress}.
     * <pre>
     * ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.builder()
     *    .safeAddress(String) // optional {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#safeAddress() safeAddress}
     *    .addressType(com.palantir.witchcraft.NetworkDiagnostics.AddressType) // required {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#addressType() addressType}
     *    .build();
     * </pre>
     * @return A new ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress builder
     */
    public static ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.Builder builder() {
        return new ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_ADDRESS_TYPE = 0x1L;
        private long initBits = 0x1L;

        @Nullable
        private String safeAddress;
        @Nullable
        private NetworkDiagnostics.AddressType addressType;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder from(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress instance) {
            Objects.requireNonNull(instance, "instance");
            Optional<String> safeAddressOptional = instance.safeAddress();
            if (safeAddressOptional.isPresent()) {
                safeAddress(safeAddressOptional);
            }
            addressType(instance.addressType());
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#safeAddress() safeAddress} attribute.
         * @param safeAddress The value for safeAddress
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder safeAddress(String safeAddress) {
            this.safeAddress = Objects.requireNonNull(safeAddress, "safeAddress");
            return this;
        }

        /**
         * Initializes the optional value {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#safeAddress() safeAddress} to safeAddress.
         * @param safeAddress The value for safeAddress
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        @JsonProperty("safeAddress")
        public final Builder safeAddress(Optional<String> safeAddress) {
            this.safeAddress = safeAddress.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress#addressType() addressType} attribute.
         * @param addressType The value for addressType 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        @JsonProperty("addressType")
        public final Builder addressType(NetworkDiagnostics.AddressType addressType) {
            this.addressType = Objects.requireNonNull(addressType, "addressType");
            initBits &= ~INIT_BIT_ADDRESS_TYPE;
            return this;
        }

        /**
         * Builds a new {@link ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress}.
         * @return An immutable instance of NetworkStatusDiagnosticForNetworkInterfaceInetAddress
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableNetworkStatusDiagnosticForNetworkInterfaceInetAddress(
                    safeAddress, addressType);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_ADDRESS_TYPE) != 0) attributes.add("addressType");
            return "Cannot build NetworkStatusDiagnosticForNetworkInterfaceInetAddress, some of required attributes are not set " + attributes;
        }
    }
}
