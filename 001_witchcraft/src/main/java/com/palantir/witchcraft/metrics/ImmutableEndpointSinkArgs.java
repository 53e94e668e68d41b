package com.palantir.witchcraft.metrics;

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

/**
 * Immutable implementation of {@link EndpointMetricsSink.EndpointSinkArgs}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableEndpointSinkArgs.builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "EndpointMetricsSink.EndpointSinkArgs", generator = "Immutables")
@Immutable
final class ImmutableEndpointSinkArgs
        implements EndpointMetricsSink.EndpointSinkArgs {
    private final String service;
    private final String endpoint;
    private final EndpointMetricsSink.LifecycleStage lifecycleStage;

    private ImmutableEndpointSinkArgs(
            String service,
            String endpoint,
            EndpointMetricsSink.LifecycleStage lifecycleStage) {
        this.service = service;
        this.endpoint = endpoint;
        this.lifecycleStage = lifecycleStage;
    }

    /**
     * @return The value of the {@code service} attribute
     */
    @Override
    public String service() {
        return service;
    }

    /**
     * @return The value of the {@code endpoint} attribute
     */
    @Override
    public String endpoint() {
        return endpoint;
    }

    /**
     * @return The value of the {@code lifecycleStage} attribute
     */
    @Override
    public EndpointMetricsSink.LifecycleStage lifecycleStage() {
        return lifecycleStage;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link EndpointMetricsSink.EndpointSinkArgs#service() service} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for service
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableEndpointSinkArgs withService(String value) {
        String newValue = Objects.requireNonNull(value, "service");
        if (this.service.equals(newValue)) return this;
        return new ImmutableEndpointSinkArgs(newValue, this.endpoint, this.lifecycleStage);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link EndpointMetricsSink.EndpointSinkArgs#endpoint() endpoint} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for endpoint
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableEndpointSinkArgs withEndpoint(String value) {
        String newValue = Objects.requireNonNull(value, "endpoint");
        if (this.endpoint.equals(newValue)) return this;
        return new ImmutableEndpointSinkArgs(this.service, newValue, this.lifecycleStage);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link EndpointMetricsSink.EndpointSinkArgs#lifecycleStage() lifecycleStage} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for lifecycleStage
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableEndpointSinkArgs withLifecycleStage(EndpointMetricsSink.LifecycleStage value) {
        EndpointMetricsSink.LifecycleStage newValue = Objects.requireNonNull(value, "lifecycleStage");
        if (this.lifecycleStage == newValue) return this;
        return new ImmutableEndpointSinkArgs(this.service, this.endpoint, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableEndpointSinkArgs} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableEndpointSinkArgs
                && equalTo(0, (ImmutableEndpointSinkArgs) another);
    }

    private boolean equalTo(int synthetic, ImmutableEndpointSinkArgs another) {
        return service.equals(another.service)
                && endpoint.equals(another.endpoint)
                && lifecycleStage.equals(another.lifecycleStage);
    }

    /**
     * Computes a hash code from attributes: {@code service}, {@code endpoint}, {@code lifecycleStage}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + service.hashCode();
        h += (h << 5) + endpoint.hashCode();
        h += (h << 5) + lifecycleStage.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code EndpointSinkArgs} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "EndpointSinkArgs{"
                + "service=" + service
                + ", endpoint=" + endpoint
                + ", lifecycleStage=" + lifecycleStage
                + "}";
    }

    /**
     * Creates an immutable copy of a {@link EndpointMetricsSink.EndpointSinkArgs} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable EndpointSinkArgs instance
     */
    public static EndpointMetricsSink.EndpointSinkArgs copyOf(EndpointMetricsSink.EndpointSinkArgs instance) {
        if (instance instanceof ImmutableEndpointSinkArgs) {
            return (ImmutableEndpointSinkArgs) instance;
        }
        return ImmutableEndpointSinkArgs.builder()
                .service(instance.service())
                .endpoint(instance.endpoint())
                .lifecycleStage(instance.lifecycleStage())
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableEndpointSinkArgs ImmutableEndpointSinkArgs}.
     * <pre>
     * ImmutableEndpointSinkArgs.builder()
     *    .service(String) // required {@link EndpointMetricsSink.EndpointSinkArgs#service() service}
     *    .endpoint(String) // required {@link EndpointMetricsSink.EndpointSinkArgs#endpoint() endpoint}
     *    .lifecycleStage(com.palantir.witchcraft.metrics.EndpointMetricsSink.LifecycleStage) // required {@link EndpointMetricsSink.EndpointSinkArgs#lifecycleStage() lifecycleStage}
     *    .build();
     * </pre>
     * @return A new ImmutableEndpointSinkArgs builder
     */
    public static ImmutableEndpointSinkArgs.ServiceBuildStage builder() {
        return new ImmutableEndpointSinkArgs.Builder();
    }

    /**
     * Builds instances of type {@link EndpointMetricsSink.EndpointSinkArgs EndpointSinkArgs}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "EndpointMetricsSink.EndpointSinkArgs", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder
            implements ServiceBuildStage, EndpointBuildStage, LifecycleStageBuildStage, BuildFinal {
        private static final long INIT_BIT_SERVICE = 0x1L;
        private static final long INIT_BIT_ENDPOINT = 0x2L;
        private static final long INIT_BIT_LIFECYCLE_STAGE = 0x4L;
        private long initBits = 0x7L;

        private @Nullable String service;
        private @Nullable String endpoint;
        private @Nullable EndpointMetricsSink.LifecycleStage lifecycleStage;

        private Builder() {}

        /**
         * Initializes the value for the {@link EndpointMetricsSink.EndpointSinkArgs#service() service} attribute.
         * @param service The value for service 
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @CanIgnoreReturnValue 
        public final Builder service(String service) {
            checkNotIsSet(serviceIsSet(), "service");
            this.service = Objects.requireNonNull(service, "service");
            initBits &= ~INIT_BIT_SERVICE;
            return this;
        }

        /**
         * Initializes the value for the {@link EndpointMetricsSink.EndpointSinkArgs#endpoint() endpoint} attribute.
         * @param endpoint The value for endpoint 
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @CanIgnoreReturnValue 
        public final Builder endpoint(String endpoint) {
            checkNotIsSet(endpointIsSet(), "endpoint");
            this.endpoint = Objects.requireNonNull(endpoint, "endpoint");
            initBits &= ~INIT_BIT_ENDPOINT;
            return this;
        }

        /**
         * Initializes the value for the {@link EndpointMetricsSink.EndpointSinkArgs#lifecycleStage() lifecycleStage} attribute.
         * @param lifecycleStage The value for lifecycleStage 
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @CanIgnoreReturnValue 
        public final Builder lifecycleStage(EndpointMetricsSink.LifecycleStage lifecycleStage) {
            checkNotIsSet(lifecycleStageIsSet(), "lifecycleStage");
            this.lifecycleStage = Objects.requireNonNull(lifecycleStage, "lifecycleStage");
            initBits &= ~INIT_BIT_LIFECYCLE_STAGE;
            return this;
        }

        /**
         * Builds a new {@link ImmutableEndpointSinkArgs ImmutableEndpointSinkArgs}.
         * @return An immutable instance of EndpointSinkArgs
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        @Override
        public EndpointMetricsSink.EndpointSinkArgs build() {
            checkRequiredAttributes();
            return new ImmutableEndpointSinkArgs(service, endpoint, lifecycleStage);
        }

        private boolean serviceIsSet() {
            return (initBits & INIT_BIT_SERVICE) == 0;
        }

        private boolean endpointIsSet() {
            return (initBits & INIT_BIT_ENDPOINT) == 0;
        }

        private boolean lifecycleStageIsSet() {
            return (initBits & INIT_BIT_LIFECYCLE_STAGE) == 0;
        }

        private static void checkNotIsSet(boolean isSet, String name) {
            if (isSet) throw new IllegalStateException(
                    "Builder of EndpointSinkArgs is strict, attribute is already set: ".concat(name));
        }

        private void checkRequiredAttributes() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if (!serviceIsSet()) attributes.add("service");
            if (!endpointIsSet()) attributes.add("endpoint");
            if (!lifecycleStageIsSet()) attributes.add("lifecycleStage");
            return "Cannot build EndpointSinkArgs, some of required attributes are not set " + attributes;
        }
    }

    @Generated(from = "EndpointMetricsSink.EndpointSinkArgs", generator = "Immutables")
    public interface ServiceBuildStage {

        /**
         * Initializes the value for the {@link EndpointMetricsSink.EndpointSinkArgs#service() service} attribute.
         * @param service The value for service 
         * @return {@code this} builder for use in a chained invocation
         */
        EndpointBuildStage service(String service);
    }

    @Generated(from = "EndpointMetricsSink.EndpointSinkArgs", generator = "Immutables")
    public interface EndpointBuildStage {

        /**
         * Initializes the value for the {@link EndpointMetricsSink.EndpointSinkArgs#endpoint() endpoint} attribute.
         * @param endpoint The value for endpoint 
         * @return {@code this} builder for use in a chained invocation
         */
        LifecycleStageBuildStage endpoint(String endpoint);
    }

    @Generated(from = "EndpointMetricsSink.EndpointSinkArgs", generator = "Immutables")
    public interface LifecycleStageBuildStage {

        /**
         * Initializes the value for the {@link EndpointMetricsSink.EndpointSinkArgs#lifecycleStage() lifecycleStage} attribute.
         * @param lifecycleStage The value for lifecycleStage 
         * @return {@code this} builder for use in a chained invocation
         */
        BuildFinal lifecycleStage(EndpointMetricsSink.LifecycleStage lifecycleStage);
    }

    @Generated(from = "EndpointMetricsSink.EndpointSinkArgs", generator = "Immutables")
    public interface BuildFinal {

        /**
         * Builds a new {@link ImmutableEndpointSinkArgs ImmutableEndpointSinkArgs}.
         * @return An immutable instance of EndpointSinkArgs
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        EndpointMetricsSink.EndpointSinkArgs build();
    }
}
