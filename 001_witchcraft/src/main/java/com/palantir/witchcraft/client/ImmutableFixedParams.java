package com.palantir.witchcraft.client;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.client.config.HostEventsSink;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.lifecycle.ExecutorFactory;

import java.security.Provider;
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

@Generated(from = "FluentFactory.FixedParams", generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
final class ImmutableFixedParams implements FluentFactory.FixedParams {
  private final UserAgent userAgent;
  private final @Nullable Provider securityProvider;
  private final MetricRegistry codahaleMetrics;
  private final TaggedMetricRegistry taggedMetrics;
  private final HostEventsSink hostEventsSink;
  private final @Nullable ExecutorFactory executorFactory;
  private final @Nullable Boolean dnsNodeDiscovery;

  private ImmutableFixedParams(
      UserAgent userAgent,
      @Nullable Provider securityProvider,
      MetricRegistry codahaleMetrics,
      TaggedMetricRegistry taggedMetrics,
      HostEventsSink hostEventsSink,
      @Nullable ExecutorFactory executorFactory,
      @Nullable Boolean dnsNodeDiscovery) {
    this.userAgent = userAgent;
    this.securityProvider = securityProvider;
    this.codahaleMetrics = codahaleMetrics;
    this.taggedMetrics = taggedMetrics;
    this.hostEventsSink = hostEventsSink;
    this.executorFactory = executorFactory;
    this.dnsNodeDiscovery = dnsNodeDiscovery;
  }

  /**
   * Required. Conjure User-Agent.
   */
  @Override
  public UserAgent userAgent() {
    return userAgent;
  }

  /**
   * Optional. Security provider.
   */
  @Override
  public Optional<Provider> securityProvider() {
    return Optional.ofNullable(securityProvider);
  }

  /**
   * Required. Metrics registry.
   */
  @Override
  public MetricRegistry codahaleMetrics() {
    return codahaleMetrics;
  }

  /**
   * Required. Metrics registry.
   */
  @Override
  public TaggedMetricRegistry taggedMetrics() {
    return taggedMetrics;
  }

  /**
   * Required. Host events sink.
   */
  @Override
  public HostEventsSink hostEventsSink() {
    return hostEventsSink;
  }

  /**
   * Optional. Executor factory.
   */
  @Override
  public Optional<ExecutorFactory> executorFactory() {
    return Optional.ofNullable(executorFactory);
  }

  /**
   * Optional boolean value.
   */
  @Override
  public Optional<Boolean> dnsNodeDiscovery() {
    return Optional.ofNullable(dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FluentFactory.FixedParams#userAgent()} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for userAgent
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFixedParams withUserAgent(UserAgent value) {
    if (this.userAgent == value) return this;
    UserAgent newValue = Objects.requireNonNull(value, "userAgent");
    return new ImmutableFixedParams(
        newValue,
        this.securityProvider,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        this.executorFactory,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link FluentFactory.FixedParams#securityProvider() securityProvider} attribute.
   * @param value The value for securityProvider
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFixedParams withSecurityProvider(Provider value) {
    Provider newValue = Objects.requireNonNull(value, "securityProvider");
    if (this.securityProvider == newValue) return this;
    return new ImmutableFixedParams(
        this.userAgent,
        newValue,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        this.executorFactory,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link FluentFactory.FixedParams#securityProvider() securityProvider} attribute.
   * A shallow reference equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for securityProvider
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFixedParams withSecurityProvider(Optional<? extends Provider> optional) {
    @Nullable Provider value = optional.orElse(null);
    if (this.securityProvider == value) return this;
    return new ImmutableFixedParams(
        this.userAgent,
        value,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        this.executorFactory,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FluentFactory.FixedParams#codahaleMetrics()} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for codahaleMetrics
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFixedParams withCodahaleMetrics(MetricRegistry value) {
    if (this.codahaleMetrics == value) return this;
    MetricRegistry newValue = Objects.requireNonNull(value, "codahaleMetrics");
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        newValue,
        this.taggedMetrics,
        this.hostEventsSink,
        this.executorFactory,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FluentFactory.FixedParams#taggedMetrics()} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taggedMetrics
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFixedParams withTaggedMetrics(TaggedMetricRegistry value) {
    if (this.taggedMetrics == value) return this;
    TaggedMetricRegistry newValue = Objects.requireNonNull(value, "taggedMetrics");
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        this.codahaleMetrics,
        newValue,
        this.hostEventsSink,
        this.executorFactory,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FluentFactory.FixedParams#hostEventsSink()} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for hostEventsSink
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFixedParams withHostEventsSink(HostEventsSink value) {
    if (this.hostEventsSink == value) return this;
    HostEventsSink newValue = Objects.requireNonNull(value, "hostEventsSink");
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        this.codahaleMetrics,
        this.taggedMetrics,
        newValue,
        this.executorFactory,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link FluentFactory.FixedParams#executorFactory() executorFactory} attribute.
   * @param value The value for executorFactory
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFixedParams withExecutorFactory(ExecutorFactory value) {
    ExecutorFactory newValue = Objects.requireNonNull(value, "executorFactory");
    if (this.executorFactory == newValue) return this;
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        newValue,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link FluentFactory.FixedParams#executorFactory() executorFactory} attribute.
   * A shallow reference equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for executorFactory
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFixedParams withExecutorFactory(Optional<? extends ExecutorFactory> optional) {
    @Nullable ExecutorFactory value = optional.orElse(null);
    if (this.executorFactory == value) return this;
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        value,
        this.dnsNodeDiscovery);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link FluentFactory.FixedParams#dnsNodeDiscovery() dnsNodeDiscovery} attribute.
   * @param value The value for dnsNodeDiscovery
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFixedParams withDnsNodeDiscovery(boolean value) {
    Boolean newValue = value;
    if (Objects.equals(this.dnsNodeDiscovery, newValue)) return this;
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        this.executorFactory,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link FluentFactory.FixedParams#dnsNodeDiscovery() dnsNodeDiscovery} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for dnsNodeDiscovery
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFixedParams withDnsNodeDiscovery(Optional<Boolean> optional) {
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.dnsNodeDiscovery, value)) return this;
    return new ImmutableFixedParams(
        this.userAgent,
        this.securityProvider,
        this.codahaleMetrics,
        this.taggedMetrics,
        this.hostEventsSink,
        this.executorFactory,
        value);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFixedParams
        && equalTo(0, (ImmutableFixedParams) another);
  }

  private boolean equalTo(int synthetic, ImmutableFixedParams another) {
    return userAgent.equals(another.userAgent)
        && Objects.equals(securityProvider, another.securityProvider)
        && codahaleMetrics.equals(another.codahaleMetrics)
        && taggedMetrics.equals(another.taggedMetrics)
        && hostEventsSink.equals(another.hostEventsSink)
        && Objects.equals(executorFactory, another.executorFactory)
        && Objects.equals(dnsNodeDiscovery, another.dnsNodeDiscovery);
  }

  /**
   * Computes a hash code from attributes: {@code userAgent}, {@code securityProvider}, {@code codahaleMetrics}, {@code taggedMetrics}, {@code hostEventsSink}, {@code executorFactory}, {@code dnsNodeDiscovery}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + userAgent.hashCode();
    h += (h << 5) + Objects.hashCode(securityProvider);
    h += (h << 5) + codahaleMetrics.hashCode();
    h += (h << 5) + taggedMetrics.hashCode();
    h += (h << 5) + hostEventsSink.hashCode();
    h += (h << 5) + Objects.hashCode(executorFactory);
    h += (h << 5) + Objects.hashCode(dnsNodeDiscovery);
    return h;
  }

  /**
   * Prints the immutable value {@code FixedParams} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("FixedParams")
        .omitNullValues()
        .add("userAgent", userAgent)
        .add("securityProvider", securityProvider)
        .add("codahaleMetrics", codahaleMetrics)
        .add("taggedMetrics", taggedMetrics)
        .add("hostEventsSink", hostEventsSink)
        .add("executorFactory", executorFactory)
        .add("dnsNodeDiscovery", dnsNodeDiscovery)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link FluentFactory.FixedParams} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable FixedParams instance
   */
  public static ImmutableFixedParams copyOf(FluentFactory.FixedParams instance) {
    if (instance instanceof ImmutableFixedParams) {
      return (ImmutableFixedParams) instance;
    }
    return ImmutableFixedParams.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFixedParams ImmutableFixedParams}.
   * <pre>
   * ImmutableFixedParams.builder()
   *    .userAgent(com.palantir.conjure.java.api.config.service.UserAgent) // required {@link FluentFactory.FixedParams#userAgent() userAgent}
   *    .securityProvider(java.security.Provider) // optional {@link FluentFactory.FixedParams#securityProvider() securityProvider}
   *    .codahaleMetrics(com.codahale.metrics.MetricRegistry) // required {@link FluentFactory.FixedParams#codahaleMetrics() codahaleMetrics}
   *    .taggedMetrics(com.palantir.tritium.metrics.registry.TaggedMetricRegistry) // required {@link FluentFactory.FixedParams#taggedMetrics() taggedMetrics}
   *    .hostEventsSink(com.palantir.conjure.java.client.config.HostEventsSink) // required {@link FluentFactory.FixedParams#hostEventsSink() hostEventsSink}
   *    .executorFactory(com.palantir.witchcraft.lifecycle.ExecutorFactory) // optional {@link FluentFactory.FixedParams#executorFactory() executorFactory}
   *    .dnsNodeDiscovery(boolean) // optional {@link FluentFactory.FixedParams#dnsNodeDiscovery() dnsNodeDiscovery}
   *    .build();
   * </pre>
   * @return A new ImmutableFixedParams builder
   */
  public static ImmutableFixedParams.Builder builder() {
    return new ImmutableFixedParams.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFixedParams ImmutableFixedParams}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "FluentFactory.FixedParams", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_USER_AGENT = 0x1L;
    private static final long INIT_BIT_CODAHALE_METRICS = 0x2L;
    private static final long INIT_BIT_TAGGED_METRICS = 0x4L;
    private static final long INIT_BIT_HOST_EVENTS_SINK = 0x8L;
    private long initBits = 0xfL;

    private @Nullable UserAgent userAgent;
    private @Nullable Provider securityProvider;
    private @Nullable MetricRegistry codahaleMetrics;
    private @Nullable TaggedMetricRegistry taggedMetrics;
    private @Nullable HostEventsSink hostEventsSink;
    private @Nullable ExecutorFactory executorFactory;
    private @Nullable Boolean dnsNodeDiscovery;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code FixedParams} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(FluentFactory.FixedParams instance) {
      Objects.requireNonNull(instance, "instance");
      userAgent(instance.userAgent());
      Optional<Provider> securityProviderOptional = instance.securityProvider();
      if (securityProviderOptional.isPresent()) {
        securityProvider(securityProviderOptional);
      }
      codahaleMetrics(instance.codahaleMetrics());
      taggedMetrics(instance.taggedMetrics());
      hostEventsSink(instance.hostEventsSink());
      Optional<ExecutorFactory> executorFactoryOptional = instance.executorFactory();
      if (executorFactoryOptional.isPresent()) {
        executorFactory(executorFactoryOptional);
      }
      Optional<Boolean> dnsNodeDiscoveryOptional = instance.dnsNodeDiscovery();
      if (dnsNodeDiscoveryOptional.isPresent()) {
        dnsNodeDiscovery(dnsNodeDiscoveryOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link FluentFactory.FixedParams#userAgent() userAgent} attribute.
     * @param userAgent The value for userAgent 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder userAgent(UserAgent userAgent) {
      this.userAgent = Objects.requireNonNull(userAgent, "userAgent");
      initBits &= ~INIT_BIT_USER_AGENT;
      return this;
    }

    /**
     * Initializes the optional value {@link FluentFactory.FixedParams#securityProvider() securityProvider} to securityProvider.
     * @param securityProvider The value for securityProvider
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder securityProvider(Provider securityProvider) {
      this.securityProvider = Objects.requireNonNull(securityProvider, "securityProvider");
      return this;
    }

    /**
     * Initializes the optional value {@link FluentFactory.FixedParams#securityProvider() securityProvider} to securityProvider.
     * @param securityProvider The value for securityProvider
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder securityProvider(Optional<? extends Provider> securityProvider) {
      this.securityProvider = securityProvider.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link FluentFactory.FixedParams#codahaleMetrics() codahaleMetrics} attribute.
     * @param codahaleMetrics The value for codahaleMetrics 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder codahaleMetrics(MetricRegistry codahaleMetrics) {
      this.codahaleMetrics = Objects.requireNonNull(codahaleMetrics, "codahaleMetrics");
      initBits &= ~INIT_BIT_CODAHALE_METRICS;
      return this;
    }

    /**
     * Initializes the value for the {@link FluentFactory.FixedParams#taggedMetrics() taggedMetrics} attribute.
     * @param taggedMetrics The value for taggedMetrics 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder taggedMetrics(TaggedMetricRegistry taggedMetrics) {
      this.taggedMetrics = Objects.requireNonNull(taggedMetrics, "taggedMetrics");
      initBits &= ~INIT_BIT_TAGGED_METRICS;
      return this;
    }

    /**
     * Initializes the value for the {@link FluentFactory.FixedParams#hostEventsSink() hostEventsSink} attribute.
     * @param hostEventsSink The value for hostEventsSink 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder hostEventsSink(HostEventsSink hostEventsSink) {
      this.hostEventsSink = Objects.requireNonNull(hostEventsSink, "hostEventsSink");
      initBits &= ~INIT_BIT_HOST_EVENTS_SINK;
      return this;
    }

    /**
     * Initializes the optional value {@link FluentFactory.FixedParams#executorFactory() executorFactory} to executorFactory.
     * @param executorFactory The value for executorFactory
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder executorFactory(ExecutorFactory executorFactory) {
      this.executorFactory = Objects.requireNonNull(executorFactory, "executorFactory");
      return this;
    }

    /**
     * Initializes the optional value {@link FluentFactory.FixedParams#executorFactory() executorFactory} to executorFactory.
     * @param executorFactory The value for executorFactory
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder executorFactory(Optional<? extends ExecutorFactory> executorFactory) {
      this.executorFactory = executorFactory.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link FluentFactory.FixedParams#dnsNodeDiscovery() dnsNodeDiscovery} to dnsNodeDiscovery.
     * @param dnsNodeDiscovery The value for dnsNodeDiscovery
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder dnsNodeDiscovery(boolean dnsNodeDiscovery) {
      this.dnsNodeDiscovery = dnsNodeDiscovery;
      return this;
    }

    /**
     * Initializes the optional value {@link FluentFactory.FixedParams#dnsNodeDiscovery() dnsNodeDiscovery} to dnsNodeDiscovery.
     * @param dnsNodeDiscovery The value for dnsNodeDiscovery
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder dnsNodeDiscovery(Optional<Boolean> dnsNodeDiscovery) {
      this.dnsNodeDiscovery = dnsNodeDiscovery.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableFixedParams ImmutableFixedParams}.
     * @return An immutable instance of FixedParams
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableFixedParams build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFixedParams(
          userAgent,
          securityProvider,
          codahaleMetrics,
          taggedMetrics,
          hostEventsSink,
          executorFactory,
          dnsNodeDiscovery);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_USER_AGENT) != 0) attributes.add("userAgent");
      if ((initBits & INIT_BIT_CODAHALE_METRICS) != 0) attributes.add("codahaleMetrics");
      if ((initBits & INIT_BIT_TAGGED_METRICS) != 0) attributes.add("taggedMetrics");
      if ((initBits & INIT_BIT_HOST_EVENTS_SINK) != 0) attributes.add("hostEventsSink");
      return "Cannot build FixedParams, some of required attributes are not set " + attributes;
    }
  }
}
