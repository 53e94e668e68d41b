package com.palantir.witchcraft;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(
        from = "NetworkDiagnostics.NetworkStatusDiagnosticForService",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
final class ImmutableNetworkStatusDiagnosticForService
        implements NetworkDiagnostics.NetworkStatusDiagnosticForService {

    private final String service;
    private final ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris;

    private ImmutableNetworkStatusDiagnosticForService(
            String service, ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris) {
        this.service = service;
        this.uris = uris;
    }

    /**
     * @return The value of the {@code service} attribute
     */
    @JsonProperty("service")
    @Override
    public String service() {
        return service;
    }

    /**
     * @return The value of the {@code uris} attribute
     */
    @JsonProperty("uris")
    @Override
    public ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris() {
        return uris;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#service() service} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for service
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForService withService(String value) {
        String newValue = Objects.requireNonNull(value, "service");
        if (this.service.equals(newValue)) return this;
        return new ImmutableNetworkStatusDiagnosticForService(newValue, this.uris);
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris}.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForService withUris(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri... elements) {
        ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> newValue = ImmutableList.copyOf(elements);
        return new ImmutableNetworkStatusDiagnosticForService(this.service, newValue);
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris}.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param elements An iterable of uris elements to set
     * @return A modified copy of {@code this} object
     */
    public final ImmutableNetworkStatusDiagnosticForService withUris(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> elements) {
        if (this.uris == elements) return this;
        ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> newValue = ImmutableList.copyOf(elements);
        return new ImmutableNetworkStatusDiagnosticForService(this.service, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableNetworkStatusDiagnosticForService} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableNetworkStatusDiagnosticForService
                && equalTo(0, (ImmutableNetworkStatusDiagnosticForService) another);
    }

    private boolean equalTo(int synthetic, ImmutableNetworkStatusDiagnosticForService another) {
        return service.equals(another.service)
                && uris.equals(another.uris);
    }

    /**
     * Computes a hash code from attributes: {@code service}, {@code uris}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + service.hashCode();
        h += (h << 5) + uris.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code NetworkStatusDiagnosticForService} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("NetworkStatusDiagnosticForService")
                .omitNullValues()
                .add("service", service)
                .add("uris", uris)
                .toString();
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForService", generator = "Immutables")
    static final class Json implements NetworkDiagnostics.NetworkStatusDiagnosticForService {
        @Nullable
        String service;
        @Nullable
        List<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris = ImmutableList.of();
        @JsonProperty("service")
        public void setService(String service) {
            this.service = service;
        }
        @JsonProperty("uris")
        public void setUris(List<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris) {
            this.uris = uris;
        }
        @Override
        public String service() { throw new UnsupportedOperationException(); }
        @Override
        public List<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableNetworkStatusDiagnosticForService fromJson(Json json) {
        ImmutableNetworkStatusDiagnosticForService.Builder builder = ImmutableNetworkStatusDiagnosticForService.builder();
        if (json.service != null) {
            builder.service(json.service);
        }
        if (json.uris != null) {
            builder.addAllUris(json.uris);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link NetworkDiagnostics.NetworkStatusDiagnosticForService} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable NetworkStatusDiagnosticForService instance
     */
    public static ImmutableNetworkStatusDiagnosticForService copyOf(NetworkDiagnostics.NetworkStatusDiagnosticForService instance) {
        if (instance instanceof ImmutableNetworkStatusDiagnosticForService) {
            return (ImmutableNetworkStatusDiagnosticForService) instance;
        }
        return ImmutableNetworkStatusDiagnosticForService.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableNetworkStatusDiagnosticForService ImmutableNetworkStatusDiagnosticForService}.
     * <pre>
     * ImmutableNetworkStatusDiagnosticForService.builder()
     *    .service(String) // required {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#service() service}
     *    .addUris|addAllUris(com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri) // {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris} elements
     *    .build();
     * </pre>
     * @return A new ImmutableNetworkStatusDiagnosticForService builder
     */
    public static ImmutableNetworkStatusDiagnosticForService.Builder builder() {
        return new ImmutableNetworkStatusDiagnosticForService.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableNetworkStatusDiagnosticForService ImmutableNetworkStatusDiagnosticForService}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForService", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_SERVICE = 0x1L;
        private long initBits = 0x1L;

        @Nullable
        private String service;
        private ImmutableList.Builder<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> uris = ImmutableList.builder();

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForService} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder from(NetworkDiagnostics.NetworkStatusDiagnosticForService instance) {
            Objects.requireNonNull(instance, "instance");
            service(instance.service());
            addAllUris(instance.uris());
            return this;
        }

        /**
         * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#service() service} attribute.
         * @param service The value for service 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        @JsonProperty("service")
        public final Builder service(String service) {
            this.service = Objects.requireNonNull(service, "service");
            initBits &= ~INIT_BIT_SERVICE;
            return this;
        }

        /**
         * Adds one element to {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris} list.
         * @param element A uris element
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder addUris(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri element) {
            uris.add(element);
            return this;
        }

        /**
         * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris} list.
         * @param elements An array of uris elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder addUris(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri... elements) {
            uris.add(elements);
            return this;
        }


        /**
         * Sets or replaces all elements for {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris} list.
         * @param elements An iterable of uris elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        @JsonProperty("uris")
        public final Builder uris(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> elements) {
            uris = ImmutableList.builder();
            return addAllUris(elements);
        }

        /**
         * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnosticForService#uris() uris} list.
         * @param elements An iterable of uris elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder addAllUris(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri> elements) {
            this.uris.addAll(elements);
            return this;
        }

        /**
         * Builds a new {@link ImmutableNetworkStatusDiagnosticForService ImmutableNetworkStatusDiagnosticForService}.
         * @return An immutable instance of NetworkStatusDiagnosticForService
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableNetworkStatusDiagnosticForService build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableNetworkStatusDiagnosticForService(service, uris.build());
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_SERVICE) != 0) attributes.add("service");
            return "Cannot build NetworkStatusDiagnosticForService, some of required attributes are not set " + attributes;
        }
    }
}
