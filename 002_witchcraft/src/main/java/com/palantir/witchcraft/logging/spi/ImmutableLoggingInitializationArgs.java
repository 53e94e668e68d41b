package com.palantir.witchcraft.logging.spi;

import com.codahale.metrics.MetricRegistry;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.sls.status.health.HealthCheckRegistry;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.StackFrameRedactionConfiguration;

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

@SuppressWarnings({"Immutables", "MustBeClosed", "ProtocolBufferOrdinal", "TooManyFunctions"})
@Generated(from = "LoggingInitializationArgs", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableLoggingInitializationArgs implements LoggingInitializationArgs {
  private final boolean useConsole;
  private final @Nullable MetricRegistry metricRegistry;
  private final @Nullable TaggedMetricRegistry taggedMetricRegistry;
  private final @Nullable HealthCheckRegistry healthCheckRegistry;
  private final @Nullable String serviceName;
  private final @Nullable String serviceVersion;
  private final boolean produceWrappedLogs;
  private final @Nullable StackFrameRedactionConfiguration stackFrameRedaction;

  private ImmutableLoggingInitializationArgs(ImmutableLoggingInitializationArgs.Builder builder) {
    this.useConsole = builder.useConsole;
    this.metricRegistry = builder.metricRegistry;
    this.taggedMetricRegistry = builder.taggedMetricRegistry;
    this.healthCheckRegistry = builder.healthCheckRegistry;
    this.serviceName = builder.serviceName;
    this.serviceVersion = builder.serviceVersion;
    this.stackFrameRedaction = builder.stackFrameRedaction;
    // Falls back to the interface default when the builder did not set a value
    this.produceWrappedLogs = builder.produceWrappedLogsIsSet()
        ? builder.produceWrappedLogs
        : LoggingInitializationArgs.super.produceWrappedLogs();
  }

  private ImmutableLoggingInitializationArgs(
      boolean useConsole,
      @Nullable MetricRegistry metricRegistry,
      @Nullable TaggedMetricRegistry taggedMetricRegistry,
      @Nullable HealthCheckRegistry healthCheckRegistry,
      @Nullable String serviceName,
      @Nullable String serviceVersion,
      boolean produceWrappedLogs,
      @Nullable StackFrameRedactionConfiguration stackFrameRedaction) {
    this.useConsole = useConsole;
    this.metricRegistry = metricRegistry;
    this.taggedMetricRegistry = taggedMetricRegistry;
    this.healthCheckRegistry = healthCheckRegistry;
    this.serviceName = serviceName;
    this.serviceVersion = serviceVersion;
    this.produceWrappedLogs = produceWrappedLogs;
    this.stackFrameRedaction = stackFrameRedaction;
  }

  /**
   * @return the value of the {@code useConsole} attribute
   */
  @Override
  public boolean useConsole() {
    return useConsole;
  }

  /**
   * @return The value of the {@code metricRegistry} attribute
   */
  @Override
  @Deprecated
  public Optional<MetricRegistry> metricRegistry() {
    return Optional.ofNullable(metricRegistry);
  }

  /**
   * @return The value of the {@code taggedMetricRegistry} attribute
   */
  @Override
  public Optional<TaggedMetricRegistry> taggedMetricRegistry() {
    return Optional.ofNullable(taggedMetricRegistry);
  }

  /**
   * @return The value of the {@code healthCheckRegistry} attribute
   */
  @Override
  public Optional<HealthCheckRegistry> healthCheckRegistry() {
    return Optional.ofNullable(healthCheckRegistry);
  }

  /**
   * @return The value of the {@code serviceName} attribute
   */
  @Override
  public Optional<String> serviceName() {
    return Optional.ofNullable(serviceName);
  }

  /**
   * @return The value of the {@code serviceVersion} attribute
   */
  @Override
  public Optional<String> serviceVersion() {
    return Optional.ofNullable(serviceVersion);
  }

  /**
   * @return the value of the {@code produceWrappedLogs} attribute
   */
  @Override
  public boolean produceWrappedLogs() {
    return produceWrappedLogs;
  }

  /**
   * @return The value of the {@code stackFrameRedaction} attribute
   */
  @Override
  public Optional<StackFrameRedactionConfiguration> stackFrameRedaction() {
    return Optional.ofNullable(stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoggingInitializationArgs#useConsole() useConsole} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for useConsole
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoggingInitializationArgs withUseConsole(boolean value) {
    if (this.useConsole == value) return this;
    return new ImmutableLoggingInitializationArgs(
        value,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link LoggingInitializationArgs#metricRegistry() metricRegistry} attribute.
   * @param value The value for metricRegistry
   * @return A modified copy of {@code this} object
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withMetricRegistry(MetricRegistry value) {
    @Nullable MetricRegistry newValue = Objects.requireNonNull(value, "metricRegistry");
    if (this.metricRegistry == newValue) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        newValue,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingInitializationArgs#metricRegistry() metricRegistry} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for metricRegistry
   * @return A modified copy of {@code this} object
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withMetricRegistry(Optional<? extends MetricRegistry> optional) {
    @Nullable MetricRegistry value = optional.orElse(null);
    if (this.metricRegistry == value) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        value,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link LoggingInitializationArgs#taggedMetricRegistry() taggedMetricRegistry} attribute.
   * @param value The value for taggedMetricRegistry
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withTaggedMetricRegistry(TaggedMetricRegistry value) {
    @Nullable TaggedMetricRegistry newValue = Objects.requireNonNull(value, "taggedMetricRegistry");
    if (this.taggedMetricRegistry == newValue) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        newValue,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingInitializationArgs#taggedMetricRegistry() taggedMetricRegistry} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for taggedMetricRegistry
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withTaggedMetricRegistry(Optional<? extends TaggedMetricRegistry> optional) {
    @Nullable TaggedMetricRegistry value = optional.orElse(null);
    if (this.taggedMetricRegistry == value) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        value,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link LoggingInitializationArgs#healthCheckRegistry() healthCheckRegistry} attribute.
   * @param value The value for healthCheckRegistry
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withHealthCheckRegistry(HealthCheckRegistry value) {
    @Nullable HealthCheckRegistry newValue = Objects.requireNonNull(value, "healthCheckRegistry");
    if (this.healthCheckRegistry == newValue) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        newValue,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingInitializationArgs#healthCheckRegistry() healthCheckRegistry} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for healthCheckRegistry
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withHealthCheckRegistry(Optional<? extends HealthCheckRegistry> optional) {
    @Nullable HealthCheckRegistry value = optional.orElse(null);
    if (this.healthCheckRegistry == value) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        value,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link LoggingInitializationArgs#serviceName() serviceName} attribute.
   * @param value The value for serviceName
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withServiceName(String value) {
    @Nullable String newValue = Objects.requireNonNull(value, "serviceName");
    if (Objects.equals(this.serviceName, newValue)) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        newValue,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingInitializationArgs#serviceName() serviceName} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for serviceName
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withServiceName(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.serviceName, value)) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        value,
        this.serviceVersion,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link LoggingInitializationArgs#serviceVersion() serviceVersion} attribute.
   * @param value The value for serviceVersion
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withServiceVersion(String value) {
    @Nullable String newValue = Objects.requireNonNull(value, "serviceVersion");
    if (Objects.equals(this.serviceVersion, newValue)) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        newValue,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingInitializationArgs#serviceVersion() serviceVersion} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for serviceVersion
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withServiceVersion(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.serviceVersion, value)) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        value,
        this.produceWrappedLogs,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoggingInitializationArgs#produceWrappedLogs() produceWrappedLogs} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for produceWrappedLogs
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoggingInitializationArgs withProduceWrappedLogs(boolean value) {
    if (this.produceWrappedLogs == value) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        value,
        this.stackFrameRedaction);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link LoggingInitializationArgs#stackFrameRedaction() stackFrameRedaction} attribute.
   * @param value The value for stackFrameRedaction
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withStackFrameRedaction(StackFrameRedactionConfiguration value) {
    @Nullable StackFrameRedactionConfiguration newValue = Objects.requireNonNull(value, "stackFrameRedaction");
    if (this.stackFrameRedaction == newValue) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingInitializationArgs#stackFrameRedaction() stackFrameRedaction} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for stackFrameRedaction
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("deprecation")
  public final ImmutableLoggingInitializationArgs withStackFrameRedaction(Optional<? extends StackFrameRedactionConfiguration> optional) {
    @Nullable StackFrameRedactionConfiguration value = optional.orElse(null);
    if (this.stackFrameRedaction == value) return this;
    return new ImmutableLoggingInitializationArgs(
        this.useConsole,
        this.metricRegistry,
        this.taggedMetricRegistry,
        this.healthCheckRegistry,
        this.serviceName,
        this.serviceVersion,
        this.produceWrappedLogs,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLoggingInitializationArgs} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLoggingInitializationArgs
        && equalTo(0, (ImmutableLoggingInitializationArgs) another);
  }

  @SuppressWarnings("ShortCircuitBoolean")
  private boolean equalTo(int synthetic, ImmutableLoggingInitializationArgs another) {
    return useConsole == another.useConsole
        && Objects.equals(metricRegistry, another.metricRegistry)
        && Objects.equals(taggedMetricRegistry, another.taggedMetricRegistry)
        && Objects.equals(healthCheckRegistry, another.healthCheckRegistry)
        && Objects.equals(serviceName, another.serviceName)
        && Objects.equals(serviceVersion, another.serviceVersion)
        && produceWrappedLogs == another.produceWrappedLogs
        && Objects.equals(stackFrameRedaction, another.stackFrameRedaction);
  }

  /**
   * Computes a hash code from attributes: {@code useConsole}, {@code metricRegistry}, {@code taggedMetricRegistry}, {@code healthCheckRegistry}, {@code serviceName}, {@code serviceVersion}, {@code produceWrappedLogs}, {@code stackFrameRedaction}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Boolean.hashCode(useConsole);
    h += (h << 5) + Objects.hashCode(metricRegistry);
    h += (h << 5) + Objects.hashCode(taggedMetricRegistry);
    h += (h << 5) + Objects.hashCode(healthCheckRegistry);
    h += (h << 5) + Objects.hashCode(serviceName);
    h += (h << 5) + Objects.hashCode(serviceVersion);
    h += (h << 5) + Boolean.hashCode(produceWrappedLogs);
    h += (h << 5) + Objects.hashCode(stackFrameRedaction);
    return h;
  }

  /**
   * Prints the immutable value {@code LoggingInitializationArgs} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("LoggingInitializationArgs{");
    builder.append("useConsole=").append(useConsole);
    if (metricRegistry != null) {
      builder.append(", ");
      builder.append("metricRegistry=").append(metricRegistry);
    }
    if (taggedMetricRegistry != null) {
      builder.append(", ");
      builder.append("taggedMetricRegistry=").append(taggedMetricRegistry);
    }
    if (healthCheckRegistry != null) {
      builder.append(", ");
      builder.append("healthCheckRegistry=").append(healthCheckRegistry);
    }
    if (serviceName != null) {
      builder.append(", ");
      builder.append("serviceName=").append(serviceName);
    }
    if (serviceVersion != null) {
      builder.append(", ");
      builder.append("serviceVersion=").append(serviceVersion);
    }
    builder.append(", ");
    builder.append("produceWrappedLogs=").append(produceWrappedLogs);
    if (stackFrameRedaction != null) {
      builder.append(", ");
      builder.append("stackFrameRedaction=").append(stackFrameRedaction);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link LoggingInitializationArgs} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LoggingInitializationArgs instance
   */
  public static LoggingInitializationArgs copyOf(LoggingInitializationArgs instance) {
    if (instance instanceof ImmutableLoggingInitializationArgs) {
      return (ImmutableLoggingInitializationArgs) instance;
    }
    return new LoggingInitializationArgs.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link LoggingInitializationArgs LoggingInitializationArgs}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "LoggingInitializationArgs", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_USE_CONSOLE = 0x1L;
    private static final long OPT_BIT_PRODUCE_WRAPPED_LOGS = 0x1L;
    private long initBits = 0x1L;
    private long optBits;

    private boolean useConsole;
    private @Nullable MetricRegistry metricRegistry;
    private @Nullable TaggedMetricRegistry taggedMetricRegistry;
    private @Nullable HealthCheckRegistry healthCheckRegistry;
    private @Nullable String serviceName;
    private @Nullable String serviceVersion;
    private boolean produceWrappedLogs;
    private @Nullable StackFrameRedactionConfiguration stackFrameRedaction;

    /**
     * Only usable through the {@code LoggingInitializationArgs.Builder} subclass; direct instantiation throws.
     */
    public Builder() {
      if (!(this instanceof LoggingInitializationArgs.Builder)) throw new UnsupportedOperationException("Use: new LoggingInitializationArgs.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code LoggingInitializationArgs} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder from(LoggingInitializationArgs instance) {
      Objects.requireNonNull(instance, "instance");
      useConsole(instance.useConsole());
      Optional<MetricRegistry> metricRegistryOptional = instance.metricRegistry();
      if (metricRegistryOptional.isPresent()) {
        metricRegistry(metricRegistryOptional);
      }
      Optional<TaggedMetricRegistry> taggedMetricRegistryOptional = instance.taggedMetricRegistry();
      if (taggedMetricRegistryOptional.isPresent()) {
        taggedMetricRegistry(taggedMetricRegistryOptional);
      }
      Optional<HealthCheckRegistry> healthCheckRegistryOptional = instance.healthCheckRegistry();
      if (healthCheckRegistryOptional.isPresent()) {
        healthCheckRegistry(healthCheckRegistryOptional);
      }
      Optional<String> serviceNameOptional = instance.serviceName();
      if (serviceNameOptional.isPresent()) {
        serviceName(serviceNameOptional);
      }
      Optional<String> serviceVersionOptional = instance.serviceVersion();
      if (serviceVersionOptional.isPresent()) {
        serviceVersion(serviceVersionOptional);
      }
      produceWrappedLogs(instance.produceWrappedLogs());
      Optional<StackFrameRedactionConfiguration> stackFrameRedactionOptional = instance.stackFrameRedaction();
      if (stackFrameRedactionOptional.isPresent()) {
        stackFrameRedaction(stackFrameRedactionOptional);
      }
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoggingInitializationArgs#useConsole() useConsole} attribute.
     * @param useConsole The value for useConsole 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder useConsole(boolean useConsole) {
      this.useConsole = useConsole;
      initBits &= ~INIT_BIT_USE_CONSOLE;
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#metricRegistry() metricRegistry} to metricRegistry.
     * @param metricRegistry The value for metricRegistry
     * @return {@code this} builder for use in a chained invocation
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder metricRegistry(MetricRegistry metricRegistry) {
      this.metricRegistry = Objects.requireNonNull(metricRegistry, "metricRegistry");
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#metricRegistry() metricRegistry} to metricRegistry.
     * @param metricRegistry The value for metricRegistry
     * @return {@code this} builder for use in a chained invocation
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder metricRegistry(Optional<? extends MetricRegistry> metricRegistry) {
      this.metricRegistry = metricRegistry.orElse(null);
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#taggedMetricRegistry() taggedMetricRegistry} to taggedMetricRegistry.
     * @param taggedMetricRegistry The value for taggedMetricRegistry
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder taggedMetricRegistry(TaggedMetricRegistry taggedMetricRegistry) {
      this.taggedMetricRegistry = Objects.requireNonNull(taggedMetricRegistry, "taggedMetricRegistry");
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#taggedMetricRegistry() taggedMetricRegistry} to taggedMetricRegistry.
     * @param taggedMetricRegistry The value for taggedMetricRegistry
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder taggedMetricRegistry(Optional<? extends TaggedMetricRegistry> taggedMetricRegistry) {
      this.taggedMetricRegistry = taggedMetricRegistry.orElse(null);
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#healthCheckRegistry() healthCheckRegistry} to healthCheckRegistry.
     * @param healthCheckRegistry The value for healthCheckRegistry
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder healthCheckRegistry(HealthCheckRegistry healthCheckRegistry) {
      this.healthCheckRegistry = Objects.requireNonNull(healthCheckRegistry, "healthCheckRegistry");
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#healthCheckRegistry() healthCheckRegistry} to healthCheckRegistry.
     * @param healthCheckRegistry The value for healthCheckRegistry
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder healthCheckRegistry(Optional<? extends HealthCheckRegistry> healthCheckRegistry) {
      this.healthCheckRegistry = healthCheckRegistry.orElse(null);
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#serviceName() serviceName} to serviceName.
     * @param serviceName The value for serviceName
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder serviceName(String serviceName) {
      this.serviceName = Objects.requireNonNull(serviceName, "serviceName");
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#serviceName() serviceName} to serviceName.
     * @param serviceName The value for serviceName
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder serviceName(Optional<String> serviceName) {
      this.serviceName = serviceName.orElse(null);
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#serviceVersion() serviceVersion} to serviceVersion.
     * @param serviceVersion The value for serviceVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder serviceVersion(String serviceVersion) {
      this.serviceVersion = Objects.requireNonNull(serviceVersion, "serviceVersion");
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#serviceVersion() serviceVersion} to serviceVersion.
     * @param serviceVersion The value for serviceVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder serviceVersion(Optional<String> serviceVersion) {
      this.serviceVersion = serviceVersion.orElse(null);
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoggingInitializationArgs#produceWrappedLogs() produceWrappedLogs} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LoggingInitializationArgs#produceWrappedLogs() produceWrappedLogs}.</em>
     * @param produceWrappedLogs The value for produceWrappedLogs 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder produceWrappedLogs(boolean produceWrappedLogs) {
      this.produceWrappedLogs = produceWrappedLogs;
      optBits |= OPT_BIT_PRODUCE_WRAPPED_LOGS;
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#stackFrameRedaction() stackFrameRedaction} to stackFrameRedaction.
     * @param stackFrameRedaction The value for stackFrameRedaction
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder stackFrameRedaction(StackFrameRedactionConfiguration stackFrameRedaction) {
      this.stackFrameRedaction = Objects.requireNonNull(stackFrameRedaction, "stackFrameRedaction");
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingInitializationArgs#stackFrameRedaction() stackFrameRedaction} to stackFrameRedaction.
     * @param stackFrameRedaction The value for stackFrameRedaction
     * @return {@code this} builder for use in a chained invocation
     */
    @SuppressWarnings("deprecation")
    @CanIgnoreReturnValue
    public final LoggingInitializationArgs.Builder stackFrameRedaction(Optional<? extends StackFrameRedactionConfiguration> stackFrameRedaction) {
      this.stackFrameRedaction = stackFrameRedaction.orElse(null);
      return (LoggingInitializationArgs.Builder) this;
    }

    /**
     * Builds a new immutable {@link LoggingInitializationArgs LoggingInitializationArgs}.
     * @return An immutable instance of LoggingInitializationArgs
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public LoggingInitializationArgs build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLoggingInitializationArgs(this);
    }

    private boolean produceWrappedLogsIsSet() {
      return (optBits & OPT_BIT_PRODUCE_WRAPPED_LOGS) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_USE_CONSOLE) != 0) attributes.add("useConsole");
      return "Cannot build LoggingInitializationArgs, some of required attributes are not set " + attributes;
    }
  }
}
