package com.palantir.witchcraft.client;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;
import com.palantir.conjure.java.client.config.ClientConfiguration;
import com.palantir.conjure.java.client.config.NodeSelectionStrategy;
import com.palantir.refreshable.Refreshable;

import java.time.Duration;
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
        from = "FluentFactory.PerClientParams",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
final class ImmutablePerClientParams implements FluentFactory.PerClientParams {
    private final Refreshable<ServicesConfigBlock> scb;
    private final @Nullable NodeSelectionStrategy nodeSelectionStrategy;
    private final @Nullable Duration failedUrlCooldown;
    private final @Nullable ClientConfiguration.ClientQoS clientQoS;
    private final @Nullable ClientConfiguration.ServerQoS serverQoS;
    private final @Nullable ClientConfiguration.RetryOnTimeout retryOnTimeout;
    private final @Nullable Integer maxNumRetries;

    private ImmutablePerClientParams(
            Refreshable<ServicesConfigBlock> scb,
            @Nullable NodeSelectionStrategy nodeSelectionStrategy,
            @Nullable Duration failedUrlCooldown,
            @Nullable ClientConfiguration.ClientQoS clientQoS,
            @Nullable ClientConfiguration.ServerQoS serverQoS,
            @Nullable ClientConfiguration.RetryOnTimeout retryOnTimeout,
            @Nullable Integer maxNumRetries) {
        this.scb = scb;
        this.nodeSelectionStrategy = nodeSelectionStrategy;
        this.failedUrlCooldown = failedUrlCooldown;
        this.clientQoS = clientQoS;
        this.serverQoS = serverQoS;
        this.retryOnTimeout = retryOnTimeout;
        this.maxNumRetries = maxNumRetries;
    }

    /**
     * @return The value of the {@code scb} attribute
     */
    @Override
    public Refreshable<ServicesConfigBlock> scb() {
        return scb;
    }

    /**
     * @return The value of the {@code nodeSelectionStrategy} attribute, if set
     */
    @Override
    public Optional<NodeSelectionStrategy> nodeSelectionStrategy() {
        return Optional.ofNullable(nodeSelectionStrategy);
    }

    /**
     * @return The value of the {@code failedUrlCooldown} attribute, if set
     */
    @Override
    public Optional<Duration> failedUrlCooldown() {
        return Optional.ofNullable(failedUrlCooldown);
    }

    /**
     * @return The value of the {@code clientQoS} attribute, if set
     */
    @Override
    public Optional<ClientConfiguration.ClientQoS> clientQoS() {
        return Optional.ofNullable(clientQoS);
    }

    /**
     * @return The value of the {@code serverQoS} attribute, if set
     */
    @Override
    public Optional<ClientConfiguration.ServerQoS> serverQoS() {
        return Optional.ofNullable(serverQoS);
    }

    /**
     * @return The value of the {@code retryOnTimeout} attribute, if set
     */
    @Override
    public Optional<ClientConfiguration.RetryOnTimeout> retryOnTimeout() {
        return Optional.ofNullable(retryOnTimeout);
    }

    /**
     * @return The value of the {@code maxNumRetries} attribute, if set
     */
    @Override
    public Optional<Integer> maxNumRetries() {
        return Optional.ofNullable(maxNumRetries);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link FluentFactory.PerClientParams#scb() scb}
     * attribute. A shallow reference equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value A new value for scb
     * @return A modified copy of the {@code this} object
     */
    public final ImmutablePerClientParams withScb(Refreshable<ServicesConfigBlock> value) {
        if (this.scb == value) {
            return this;
        }
        Refreshable<ServicesConfigBlock> newValue = Objects.requireNonNull(value, "scb");
        return new ImmutablePerClientParams(
                newValue,
                this.nodeSelectionStrategy,
                this.failedUrlCooldown,
                this.clientQoS,
                this.serverQoS,
                this.retryOnTimeout,
                this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with a value for the {@link FluentFactory.PerClientParams#nodeSelectionStrategy() nodeSelectionStrategy}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value The value for nodeSelectionStrategy
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withNodeSelectionStrategy(NodeSelectionStrategy value) {
        @Nullable NodeSelectionStrategy newValue = Objects.requireNonNull(value, "nodeSelectionStrategy");
        if (this.nodeSelectionStrategy == newValue) {
            return this;
        }
        return new ImmutablePerClientParams(
                this.scb,
                newValue,
                this.failedUrlCooldown,
                this.clientQoS,
                this.serverQoS,
                this.retryOnTimeout,
                this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with an optional value for the {@link FluentFactory.PerClientParams#nodeSelectionStrategy() nodeSelectionStrategy}
     * attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for nodeSelectionStrategy
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withNodeSelectionStrategy(Optional<? extends NodeSelectionStrategy> optional) {
        @Nullable NodeSelectionStrategy value = optional.orElse(null);
        if (this.nodeSelectionStrategy == value) {
            return this;
        }
        return new ImmutablePerClientParams(this.scb, value, this.failedUrlCooldown, this.clientQoS, this.serverQoS, this.retryOnTimeout, this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with a value for the {@link FluentFactory.PerClientParams#failedUrlCooldown() failedUrlCooldown}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value The value for failedUrlCooldown
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withFailedUrlCooldown(Duration value) {
        @Nullable Duration newValue = Objects.requireNonNull(value, "failedUrlCooldown");
        if (this.failedUrlCooldown == newValue) {
            return this;
        }
        return new ImmutablePerClientParams(
                this.scb,
                this.nodeSelectionStrategy,
                newValue,
                this.clientQoS,
                this.serverQoS,
                this.retryOnTimeout,
                this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with an optional value for the {@link FluentFactory.PerClientParams#failedUrlCooldown() failedUrlCooldown}
     * attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for failedUrlCooldown
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withFailedUrlCooldown(Optional<? extends Duration> optional) {
        @Nullable Duration value = optional.orElse(null);
        if (this.failedUrlCooldown == value) {
            return this;
        }
        return new ImmutablePerClientParams(this.scb, this.nodeSelectionStrategy, value, this.clientQoS, this.serverQoS, this.retryOnTimeout, this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with a value for the {@link FluentFactory.PerClientParams#clientQoS() clientQoS}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value The value for clientQoS
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withClientQoS(ClientConfiguration.ClientQoS value) {
        @Nullable ClientConfiguration.ClientQoS newValue = Objects.requireNonNull(value, "clientQoS");
        if (this.clientQoS == newValue) {
            return this;
        }
        return new ImmutablePerClientParams(
                this.scb,
                this.nodeSelectionStrategy,
                this.failedUrlCooldown,
                newValue,
                this.serverQoS,
                this.retryOnTimeout,
                this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with an optional value for the {@link FluentFactory.PerClientParams#clientQoS() clientQoS}
     * attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for clientQoS
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withClientQoS(Optional<? extends ClientConfiguration.ClientQoS> optional) {
        @Nullable ClientConfiguration.ClientQoS value = optional.orElse(null);
        if (this.clientQoS == value) {
            return this;
        }
        return new ImmutablePerClientParams(this.scb, this.nodeSelectionStrategy, this.failedUrlCooldown, value, this.serverQoS, this.retryOnTimeout, this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with a value for the {@link FluentFactory.PerClientParams#serverQoS() serverQoS}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value The value for serverQoS
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withServerQoS(ClientConfiguration.ServerQoS value) {
        @Nullable ClientConfiguration.ServerQoS newValue = Objects.requireNonNull(value, "serverQoS");
        if (this.serverQoS == newValue) {
            return this;
        }
        return new ImmutablePerClientParams(
                this.scb,
                this.nodeSelectionStrategy,
                this.failedUrlCooldown,
                this.clientQoS,
                newValue,
                this.retryOnTimeout,
                this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with an optional value for the {@link FluentFactory.PerClientParams#serverQoS() serverQoS}
     * attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for serverQoS
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withServerQoS(Optional<? extends ClientConfiguration.ServerQoS> optional) {
        @Nullable ClientConfiguration.ServerQoS value = optional.orElse(null);
        if (this.serverQoS == value) {
            return this;
        }
        return new ImmutablePerClientParams(this.scb, this.nodeSelectionStrategy, this.failedUrlCooldown, this.clientQoS, value, this.retryOnTimeout, this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with a value for the {@link FluentFactory.PerClientParams#retryOnTimeout() retryOnTimeout}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value The value for retryOnTimeout
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withRetryOnTimeout(ClientConfiguration.RetryOnTimeout value) {
        @Nullable ClientConfiguration.RetryOnTimeout newValue = Objects.requireNonNull(value, "retryOnTimeout");
        if (this.retryOnTimeout == newValue) {
            return this;
        }
        return new ImmutablePerClientParams(
                this.scb,
                this.nodeSelectionStrategy,
                this.failedUrlCooldown,
                this.clientQoS,
                this.serverQoS,
                newValue,
                this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with an optional value for the {@link FluentFactory.PerClientParams#retryOnTimeout() retryOnTimeout}
     * attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for retryOnTimeout
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withRetryOnTimeout(Optional<? extends ClientConfiguration.RetryOnTimeout> optional) {
        @Nullable ClientConfiguration.RetryOnTimeout value = optional.orElse(null);
        if (this.retryOnTimeout == value) {
            return this;
        }
        return new ImmutablePerClientParams(this.scb, this.nodeSelectionStrategy, this.failedUrlCooldown, this.clientQoS, this.serverQoS, value, this.maxNumRetries);
    }

    /**
     * Copy the current immutable object with a value for the {@link FluentFactory.PerClientParams#maxNumRetries() maxNumRetries}
     * attribute.
     * A primitive {@code value} is boxed to an {@link Integer} before being
     * assigned to the attribute.
     * An equality check is used to prevent copying of the same value by returning
     * {@code this}.
     * @param value The value for maxNumRetries
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withMaxNumRetries(int value) {
        @Nullable Integer newValue = value;
        if (Objects.equals(this.maxNumRetries, newValue)) {
            return this;
        }
        return new ImmutablePerClientParams(
                this.scb,
                this.nodeSelectionStrategy,
                this.failedUrlCooldown,
                this.clientQoS,
                this.serverQoS,
                this.retryOnTimeout,
                newValue);
    }

    /**
     * Copy the current immutable object with an optional value for the {@link FluentFactory.PerClientParams#maxNumRetries() maxNumRetries}
     * attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maxNumRetries
     * @return A modified copy of {@code this} object
     */
    public final ImmutablePerClientParams withMaxNumRetries(Optional<Integer> optional) {
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.maxNumRetries, value)) {
            return this;
        }
        return new ImmutablePerClientParams(this.scb, this.nodeSelectionStrategy, this.failedUrlCooldown, this.clientQoS, this.serverQoS, this.retryOnTimeout, value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutablePerClientParams} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ImmutablePerClientParams
                && equalTo(0, (ImmutablePerClientParams) another);
    }

    private boolean equalTo(int synthetic, ImmutablePerClientParams another) {
        return scb.equals(another.scb)
                && Objects.equals(nodeSelectionStrategy, another.nodeSelectionStrategy)
                && Objects.equals(failedUrlCooldown, another.failedUrlCooldown)
                && Objects.equals(clientQoS, another.clientQoS)
                && Objects.equals(serverQoS, another.serverQoS)
                && Objects.equals(retryOnTimeout, another.retryOnTimeout)
                && Objects.equals(maxNumRetries, another.maxNumRetries);
    }

    /**
     * Computes a hash code from attributes: {@code scb}, {@code nodeSelectionStrategy}, {@code failedUrlCooldown}, {@code clientQoS}, {@code serverQoS}, {@code retryOnTimeout}, {@code maxNumRetries}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + scb.hashCode();
        h += (h << 5) + Objects.hashCode(nodeSelectionStrategy);
        h += (h << 5) + Objects.hashCode(failedUrlCooldown);
        h += (h << 5) + Objects.hashCode(clientQoS);
        h += (h << 5) + Objects.hashCode(serverQoS);
        h += (h << 5) + Objects.hashCode(retryOnTimeout);
        h += (h << 5) + Objects.hashCode(maxNumRetries);
        return h;
    }

    /**
     * Prints the immutable value {@code PerClientParams} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("PerClientParams")
                .omitNullValues()
                .add("scb", scb)
                .add("nodeSelectionStrategy", nodeSelectionStrategy)
                .add("failedUrlCooldown", failedUrlCooldown)
                .add("clientQoS", clientQoS)
                .add("serverQoS", serverQoS)
                .add("retryOnTimeout", retryOnTimeout)
                .add("maxNumRetries", maxNumRetries)
                .toString();
    }

    /**
     * Creates an immutable copy of a {@link FluentFactory.PerClientParams} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable PerClientParams instance
     */
    public static ImmutablePerClientParams copyOf(FluentFactory.PerClientParams instance) {
        if (instance instanceof ImmutablePerClientParams) {
            return (ImmutablePerClientParams) instance;
        }
        return ImmutablePerClientParams.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutablePerClientParams ImmutablePerClientParams}.
     * <pre>
     * ImmutablePerClientParams.builder()
     *    .scb(Refreshable&lt;com.palantir.conjure.java.api.config.service.ServicesConfigBlock&gt;) // required {@link FluentFactory.PerClientParams#scb() scb}
     *    .nodeSelectionStrategy(com.palantir.conjure.java.client.config.NodeSelectionStrategy) // optional {@link FluentFactory.PerClientParams#nodeSelectionStrategy() nodeSelectionStrategy}
     *    .failedUrlCooldown(java.time.Duration) // optional {@link FluentFactory.PerClientParams#failedUrlCooldown() failedUrlCooldown}
     *    .clientQoS(com.palantir.conjure.java.client.config.ClientConfiguration.ClientQoS) // optional {@link FluentFactory.PerClientParams#clientQoS() clientQoS}
     *    .serverQoS(com.palantir.conjure.java.client.config.ClientConfiguration.ServerQoS) // optional {@link FluentFactory.PerClientParams#serverQoS() serverQoS}
     *    .retryOnTimeout(com.palantir.conjure.java.client.config.ClientConfiguration.RetryOnTimeout) // optional {@link FluentFactory.PerClientParams#retryOnTimeout() retryOnTimeout}
     *    .maxNumRetries(int) // optional {@link FluentFactory.PerClientParams#maxNumRetries() maxNumRetries}
     *    .build();
     * </pre>
     * @return A new ImmutablePerClientParams builder
     */
    public static ImmutablePerClientParams.Builder builder() {
        return new ImmutablePerClientParams.Builder();
    }

    /**
     * Builds instances of type {@link ImmutablePerClientParams ImmutablePerClientParams}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(
            from = "FluentFactory.PerClientParams",
            generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_SCB = 0x1L;
        private long initBits = 0x1L;

        private @Nullable Refreshable<ServicesConfigBlock> scb;
        private @Nullable NodeSelectionStrategy nodeSelectionStrategy;
        private @Nullable Duration failedUrlCooldown;
        private @Nullable ClientConfiguration.ClientQoS clientQoS;
        private @Nullable ClientConfiguration.ServerQoS serverQoS;
        private @Nullable ClientConfiguration.RetryOnTimeout retryOnTimeout;
        private @Nullable Integer maxNumRetries;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code PerClientParams} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder from(FluentFactory.PerClientParams instance) {
            Objects.requireNonNull(instance, "instance");
            scb(instance.scb());
            Optional<NodeSelectionStrategy> nodeSelectionStrategyOptional = instance.nodeSelectionStrategy();
            if (nodeSelectionStrategyOptional.isPresent()) {
                nodeSelectionStrategy(nodeSelectionStrategyOptional);
            }
            Optional<Duration> failedUrlCooldownOptional = instance.failedUrlCooldown();
            if (failedUrlCooldownOptional.isPresent()) {
                failedUrlCooldown(failedUrlCooldownOptional);
            }
            Optional<ClientConfiguration.ClientQoS> clientQoSOptional = instance.clientQoS();
            if (clientQoSOptional.isPresent()) {
                clientQoS(clientQoSOptional);
            }
            Optional<ClientConfiguration.ServerQoS> serverQoSOptional = instance.serverQoS();
            if (serverQoSOptional.isPresent()) {
                serverQoS(serverQoSOptional);
            }
            Optional<ClientConfiguration.RetryOnTimeout> retryOnTimeoutOptional = instance.retryOnTimeout();
            if (retryOnTimeoutOptional.isPresent()) {
                retryOnTimeout(retryOnTimeoutOptional);
            }
            Optional<Integer> maxNumRetriesOptional = instance.maxNumRetries();
            if (maxNumRetriesOptional.isPresent()) {
                maxNumRetries(maxNumRetriesOptional);
            }
            return this;
        }

        /**
         * Initializes the value for the {@link FluentFactory.PerClientParams#scb() scb} attribute.
         * @param scb The value for scb 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder scb(Refreshable<ServicesConfigBlock> scb) {
            this.scb = Objects.requireNonNull(scb, "scb");
            initBits &= ~INIT_BIT_SCB;
            return this;
        }

        /**
         * Initializes the value for the {@link FluentFactory.PerClientParams#nodeSelectionStrategy() nodeSelectionStrategy} attribute.
         * @param nodeSelectionStrategy The value for nodeSelectionStrategy 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder nodeSelectionStrategy(NodeSelectionStrategy nodeSelectionStrategy) {
            this.nodeSelectionStrategy = Objects.requireNonNull(nodeSelectionStrategy, "nodeSelectionStrategy");
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#nodeSelectionStrategy() nodeSelectionStrategy} to nodeSelectionStrategy.
         * @param nodeSelectionStrategy The value for nodeSelectionStrategy
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder nodeSelectionStrategy(Optional<? extends NodeSelectionStrategy> nodeSelectionStrategy) {
            this.nodeSelectionStrategy = nodeSelectionStrategy.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link FluentFactory.PerClientParams#failedUrlCooldown() failedUrlCooldown} attribute.
         * @param failedUrlCooldown The value for failedUrlCooldown 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder failedUrlCooldown(Duration failedUrlCooldown) {
            this.failedUrlCooldown = Objects.requireNonNull(failedUrlCooldown, "failedUrlCooldown");
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#failedUrlCooldown() failedUrlCooldown} to failedUrlCooldown.
         * @param failedUrlCooldown The value for failedUrlCooldown
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder failedUrlCooldown(Optional<? extends Duration> failedUrlCooldown) {
            this.failedUrlCooldown = failedUrlCooldown.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link FluentFactory.PerClientParams#clientQoS() clientQoS} attribute.
         * @param clientQoS The value for clientQoS 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder clientQoS(ClientConfiguration.ClientQoS clientQoS) {
            this.clientQoS = Objects.requireNonNull(clientQoS, "clientQoS");
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#clientQoS() clientQoS} to clientQoS.
         * @param clientQoS The value for clientQoS
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder clientQoS(Optional<? extends ClientConfiguration.ClientQoS> clientQoS) {
            this.clientQoS = clientQoS.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link FluentFactory.PerClientParams#serverQoS() serverQoS} attribute.
         * @param serverQoS The value for serverQoS 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder serverQoS(ClientConfiguration.ServerQoS serverQoS) {
            this.serverQoS = Objects.requireNonNull(serverQoS, "serverQoS");
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#serverQoS() serverQoS} to serverQoS.
         * @param serverQoS The value for serverQoS
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder serverQoS(Optional<? extends ClientConfiguration.ServerQoS> serverQoS) {
            this.serverQoS = serverQoS.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link FluentFactory.PerClientParams#retryOnTimeout() retryOnTimeout} attribute.
         * @param retryOnTimeout The value for retryOnTimeout 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder retryOnTimeout(ClientConfiguration.RetryOnTimeout retryOnTimeout) {
            this.retryOnTimeout = Objects.requireNonNull(retryOnTimeout, "retryOnTimeout");
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#retryOnTimeout() retryOnTimeout} to retryOnTimeout.
         * @param retryOnTimeout The value for retryOnTimeout
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder retryOnTimeout(Optional<? extends ClientConfiguration.RetryOnTimeout> retryOnTimeout) {
            this.retryOnTimeout = retryOnTimeout.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#maxNumRetries() maxNumRetries} to maxNumRetries.
         * @param maxNumRetries The value for maxNumRetries
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder maxNumRetries(int maxNumRetries) {
            this.maxNumRetries = maxNumRetries;
            return this;
        }

        /**
         * Initializes the optional value {@link FluentFactory.PerClientParams#maxNumRetries() maxNumRetries} to maxNumRetries.
         * @param maxNumRetries The value for maxNumRetries
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final Builder maxNumRetries(Optional<Integer> maxNumRetries) {
            this.maxNumRetries = maxNumRetries.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutablePerClientParams ImmutablePerClientParams}.
         * @return An immutable instance of PerClientParams
         * @throws IllegalStateException if any required attributes are missing
         */
        public ImmutablePerClientParams build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutablePerClientParams(
                    scb,
                    nodeSelectionStrategy,
                    failedUrlCooldown,
                    clientQoS,
                    serverQoS,
                    retryOnTimeout,
                    maxNumRetries);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_SCB) != 0) attributes.add("scb");
            return "Cannot build PerClientParams, some of required attributes are not set " + attributes;
        }
    }
}
