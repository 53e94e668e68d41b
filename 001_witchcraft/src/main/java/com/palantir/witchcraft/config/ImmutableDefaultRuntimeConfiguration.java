package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.conjure.java.api.config.service.ServicesConfigBlock;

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

/**
 * Immutable implementation of {@link DefaultRuntimeConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new DefaultRuntimeConfiguration.Builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "DefaultRuntimeConfiguration", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableDefaultRuntimeConfiguration implements DefaultRuntimeConfiguration {
  private final HealthChecksConfiguration healthChecks;
  private final @Nullable ServicesConfigBlock servicesBlock;
  private final @Nullable QosConfiguration qos;
  private final @Nullable LimitsConfiguration userAgentLimits;
  private final LoggingConfiguration logging;
  private final DiagnosticsConfiguration diagnostics;
  private final DeadlinesConfiguration deadlines;

  private ImmutableDefaultRuntimeConfiguration(ImmutableDefaultRuntimeConfiguration.Builder builder) {
    this.healthChecks = builder.healthChecks;
    this.servicesBlock = builder.servicesBlock;
    this.qos = builder.qos;
    this.userAgentLimits = builder.userAgentLimits;
    if (builder.logging != null) {
      initShim.logging(builder.logging);
    }
    if (builder.diagnostics != null) {
      initShim.diagnostics(builder.diagnostics);
    }
    if (builder.deadlines != null) {
      initShim.deadlines(builder.deadlines);
    }
    this.logging = initShim.logging();
    this.diagnostics = initShim.diagnostics();
    this.deadlines = initShim.deadlines();
    this.initShim = null;
  }

  private ImmutableDefaultRuntimeConfiguration(
      HealthChecksConfiguration healthChecks,
      @Nullable ServicesConfigBlock servicesBlock,
      @Nullable QosConfiguration qos,
      @Nullable LimitsConfiguration userAgentLimits,
      LoggingConfiguration logging,
      DiagnosticsConfiguration diagnostics,
      DeadlinesConfiguration deadlines) {
    this.healthChecks = healthChecks;
    this.servicesBlock = servicesBlock;
    this.qos = qos;
    this.userAgentLimits = userAgentLimits;
    this.logging = logging;
    this.diagnostics = diagnostics;
    this.deadlines = deadlines;
    this.initShim = null;
  }

  // Resolves default attribute values during construction and detects initializer cycles.
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "DefaultRuntimeConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte loggingBuildStage = STAGE_UNINITIALIZED;
    private LoggingConfiguration logging;

    LoggingConfiguration logging() {
      if (loggingBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (loggingBuildStage == STAGE_UNINITIALIZED) {
        loggingBuildStage = STAGE_INITIALIZING;
        this.logging = Objects.requireNonNull(loggingInitialize(), "logging");
        loggingBuildStage = STAGE_INITIALIZED;
      }
      return this.logging;
    }

    void logging(LoggingConfiguration logging) {
      this.logging = logging;
      loggingBuildStage = STAGE_INITIALIZED;
    }

    private byte diagnosticsBuildStage = STAGE_UNINITIALIZED;
    private DiagnosticsConfiguration diagnostics;

    DiagnosticsConfiguration diagnostics() {
      if (diagnosticsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (diagnosticsBuildStage == STAGE_UNINITIALIZED) {
        diagnosticsBuildStage = STAGE_INITIALIZING;
        this.diagnostics = Objects.requireNonNull(diagnosticsInitialize(), "diagnostics");
        diagnosticsBuildStage = STAGE_INITIALIZED;
      }
      return this.diagnostics;
    }

    void diagnostics(DiagnosticsConfiguration diagnostics) {
      this.diagnostics = diagnostics;
      diagnosticsBuildStage = STAGE_INITIALIZED;
    }

    private byte deadlinesBuildStage = STAGE_UNINITIALIZED;
    private DeadlinesConfiguration deadlines;

    DeadlinesConfiguration deadlines() {
      if (deadlinesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (deadlinesBuildStage == STAGE_UNINITIALIZED) {
        deadlinesBuildStage = STAGE_INITIALIZING;
        this.deadlines = Objects.requireNonNull(deadlinesInitialize(), "deadlines");
        deadlinesBuildStage = STAGE_INITIALIZED;
      }
      return this.deadlines;
    }

    void deadlines(DeadlinesConfiguration deadlines) {
      this.deadlines = deadlines;
      deadlinesBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (loggingBuildStage == STAGE_INITIALIZING) attributes.add("logging");
      if (diagnosticsBuildStage == STAGE_INITIALIZING) attributes.add("diagnostics");
      if (deadlinesBuildStage == STAGE_INITIALIZING) attributes.add("deadlines");
      return "Cannot build DefaultRuntimeConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private LoggingConfiguration loggingInitialize() {
    return DefaultRuntimeConfiguration.super.logging();
  }

  private DiagnosticsConfiguration diagnosticsInitialize() {
    return DefaultRuntimeConfiguration.super.diagnostics();
  }

  private DeadlinesConfiguration deadlinesInitialize() {
    return DefaultRuntimeConfiguration.super.deadlines();
  }

  @JsonProperty("health-checks")
  @Override
  public HealthChecksConfiguration healthChecks() {
    return healthChecks;
  }

  @JsonProperty("service-discovery")
  @Override
  public Optional<ServicesConfigBlock> servicesBlock() {
    return Optional.ofNullable(servicesBlock);
  }

  @JsonProperty("qos")
  @Deprecated
  @Override
  public Optional<QosConfiguration> qos() {
    return Optional.ofNullable(qos);
  }

  @JsonProperty("user-agent-limits")
  @Override
  public Optional<LimitsConfiguration> userAgentLimits() {
    return Optional.ofNullable(userAgentLimits);
  }

  @JsonProperty("logging")
  @Override
  public LoggingConfiguration logging() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.logging()
        : this.logging;
  }

  @JsonProperty("diagnostics")
  @Override
  public DiagnosticsConfiguration diagnostics() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.diagnostics()
        : this.diagnostics;
  }

  @JsonProperty("dangerous-experimental-deadlines")
  @Override
  public DeadlinesConfiguration deadlines() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.deadlines()
        : this.deadlines;
  }

  /**
   * @param value A new value for healthChecks
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withHealthChecks(HealthChecksConfiguration value) {
    if (this.healthChecks == value) return this;
    HealthChecksConfiguration newValue = Objects.requireNonNull(value, "healthChecks");
    return new ImmutableDefaultRuntimeConfiguration(
        newValue,
        this.servicesBlock,
        this.qos,
        this.userAgentLimits,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param value A new value for servicesBlock
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withServicesBlock(ServicesConfigBlock value) {
    ServicesConfigBlock newValue = Objects.requireNonNull(value, "servicesBlock");
    if (this.servicesBlock == newValue) return this;
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        newValue,
        this.qos,
        this.userAgentLimits,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param optional A value for servicesBlock
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withServicesBlock(Optional<? extends ServicesConfigBlock> optional) {
    ServicesConfigBlock value = optional.orElse(null);
    if (this.servicesBlock == value) return this;
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        value,
        this.qos,
        this.userAgentLimits,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param value A new value for qos
   * @return A modified copy of the {@code this} object
   */
  @Deprecated
  public final ImmutableDefaultRuntimeConfiguration withQos(QosConfiguration value) {
    QosConfiguration newValue = Objects.requireNonNull(value, "qos");
    if (this.qos == newValue) return this;
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        newValue,
        this.userAgentLimits,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param optional A value for qos
   * @return A modified copy of the {@code this} object
   */
  @Deprecated
  public final ImmutableDefaultRuntimeConfiguration withQos(Optional<? extends QosConfiguration> optional) {
    QosConfiguration value = optional.orElse(null);
    if (this.qos == value) return this;
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        value,
        this.userAgentLimits,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param value A new value for userAgentLimits
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withUserAgentLimits(LimitsConfiguration value) {
    LimitsConfiguration newValue = Objects.requireNonNull(value, "userAgentLimits");
    if (this.userAgentLimits == newValue) return this;
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        this.qos,
        newValue,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param optional A value for userAgentLimits
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withUserAgentLimits(Optional<? extends LimitsConfiguration> optional) {
    LimitsConfiguration value = optional.orElse(null);
    if (this.userAgentLimits == value) return this;
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        this.qos,
        value,
        this.logging,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param value A new value for logging
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withLogging(LoggingConfiguration value) {
    if (this.logging == value) return this;
    LoggingConfiguration newValue = Objects.requireNonNull(value, "logging");
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        this.qos,
        this.userAgentLimits,
        newValue,
        this.diagnostics,
        this.deadlines);
  }

  /**
   * @param value A new value for diagnostics
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withDiagnostics(DiagnosticsConfiguration value) {
    if (this.diagnostics == value) return this;
    DiagnosticsConfiguration newValue = Objects.requireNonNull(value, "diagnostics");
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        this.qos,
        this.userAgentLimits,
        this.logging,
        newValue,
        this.deadlines);
  }

  /**
   * @param value A new value for deadlines
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultRuntimeConfiguration withDeadlines(DeadlinesConfiguration value) {
    if (this.deadlines == value) return this;
    DeadlinesConfiguration newValue = Objects.requireNonNull(value, "deadlines");
    return new ImmutableDefaultRuntimeConfiguration(
        this.healthChecks,
        this.servicesBlock,
        this.qos,
        this.userAgentLimits,
        this.logging,
        this.diagnostics,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDefaultRuntimeConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDefaultRuntimeConfiguration
        && equalTo(0, (ImmutableDefaultRuntimeConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableDefaultRuntimeConfiguration another) {
    return healthChecks.equals(another.healthChecks)
        && Objects.equals(servicesBlock, another.servicesBlock)
        && Objects.equals(qos, another.qos)
        && Objects.equals(userAgentLimits, another.userAgentLimits)
        && logging.equals(another.logging)
        && diagnostics.equals(another.diagnostics)
        && deadlines.equals(another.deadlines);
  }

  /**
   * Computes a hash code from attributes: {@code healthChecks}, {@code servicesBlock}, {@code qos}, {@code userAgentLimits}, {@code logging}, {@code diagnostics}, {@code deadlines}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + healthChecks.hashCode();
    h += (h << 5) + Objects.hashCode(servicesBlock);
    h += (h << 5) + Objects.hashCode(qos);
    h += (h << 5) + Objects.hashCode(userAgentLimits);
    h += (h << 5) + logging.hashCode();
    h += (h << 5) + diagnostics.hashCode();
    h += (h << 5) + deadlines.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DefaultRuntimeConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("DefaultRuntimeConfiguration{");
    builder.append("healthChecks=").append(healthChecks);
    if (servicesBlock != null) {
      builder.append(", ");
      builder.append("servicesBlock=").append(servicesBlock);
    }
    if (qos != null) {
      builder.append(", ");
      builder.append("qos=").append(qos);
    }
    if (userAgentLimits != null) {
      builder.append(", ");
      builder.append("userAgentLimits=").append(userAgentLimits);
    }
    builder.append(", ");
    builder.append("logging=").append(logging);
    builder.append(", ");
    builder.append("diagnostics=").append(diagnostics);
    builder.append(", ");
    builder.append("deadlines=").append(deadlines);
    return builder.append("}").toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em> binding
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "DefaultRuntimeConfiguration", generator = "Immutables")
  static final class Json implements DefaultRuntimeConfiguration {
    @Nullable HealthChecksConfiguration healthChecks;
    @Nullable Optional<ServicesConfigBlock> servicesBlock = Optional.empty();
    @Nullable Optional<QosConfiguration> qos = Optional.empty();
    @Nullable Optional<LimitsConfiguration> userAgentLimits = Optional.empty();
    @Nullable LoggingConfiguration logging;
    @Nullable DiagnosticsConfiguration diagnostics;
    @Nullable DeadlinesConfiguration deadlines;

    @JsonProperty("health-checks")
    public void setHealthChecks(HealthChecksConfiguration healthChecks) {
      this.healthChecks = healthChecks;
    }

    @JsonProperty("service-discovery")
    public void setServicesBlock(Optional<ServicesConfigBlock> servicesBlock) {
      this.servicesBlock = servicesBlock;
    }

    @JsonProperty("qos")
    public void setQos(Optional<QosConfiguration> qos) {
      this.qos = qos;
    }

    @JsonProperty("user-agent-limits")
    public void setUserAgentLimits(Optional<LimitsConfiguration> userAgentLimits) {
      this.userAgentLimits = userAgentLimits;
    }

    @JsonProperty("logging")
    public void setLogging(LoggingConfiguration logging) {
      this.logging = logging;
    }

    @JsonProperty("diagnostics")
    public void setDiagnostics(DiagnosticsConfiguration diagnostics) {
      this.diagnostics = diagnostics;
    }

    @JsonProperty("dangerous-experimental-deadlines")
    public void setDeadlines(DeadlinesConfiguration deadlines) {
      this.deadlines = deadlines;
    }

    @Override
    public HealthChecksConfiguration healthChecks() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<ServicesConfigBlock> servicesBlock() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<QosConfiguration> qos() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<LimitsConfiguration> userAgentLimits() { throw new UnsupportedOperationException(); }

    @Override
    public LoggingConfiguration logging() { throw new UnsupportedOperationException(); }

    @Override
    public DiagnosticsConfiguration diagnostics() { throw new UnsupportedOperationException(); }

    @Override
    public DeadlinesConfiguration deadlines() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em> binding
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDefaultRuntimeConfiguration fromJson(Json json) {
    DefaultRuntimeConfiguration.Builder builder = new DefaultRuntimeConfiguration.Builder();
    if (json.healthChecks != null) {
      builder.healthChecks(json.healthChecks);
    }
    if (json.servicesBlock != null) {
      builder.servicesBlock(json.servicesBlock);
    }
    if (json.qos != null) {
      builder.qos(json.qos);
    }
    if (json.userAgentLimits != null) {
      builder.userAgentLimits(json.userAgentLimits);
    }
    if (json.logging != null) {
      builder.logging(json.logging);
    }
    if (json.diagnostics != null) {
      builder.diagnostics(json.diagnostics);
    }
    if (json.deadlines != null) {
      builder.deadlines(json.deadlines);
    }
    return (ImmutableDefaultRuntimeConfiguration) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link DefaultRuntimeConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DefaultRuntimeConfiguration instance
   */
  public static DefaultRuntimeConfiguration copyOf(DefaultRuntimeConfiguration instance) {
    if (instance instanceof ImmutableDefaultRuntimeConfiguration) {
      return (ImmutableDefaultRuntimeConfiguration) instance;
    }
    return new DefaultRuntimeConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link DefaultRuntimeConfiguration DefaultRuntimeConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DefaultRuntimeConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_HEALTH_CHECKS = 0x1L;
    private long initBits = 0x1L;

    private @Nullable HealthChecksConfiguration healthChecks;
    private @Nullable ServicesConfigBlock servicesBlock;
    private @Nullable QosConfiguration qos;
    private @Nullable LimitsConfiguration userAgentLimits;
    private @Nullable LoggingConfiguration logging;
    private @Nullable DiagnosticsConfiguration diagnostics;
    private @Nullable DeadlinesConfiguration deadlines;

    /**
     * Creates a builder for {@link DefaultRuntimeConfiguration DefaultRuntimeConfiguration} instances.
     * Only usable through {@code new DefaultRuntimeConfiguration.Builder()}.
     */
    public Builder() {
      if (!(this instanceof DefaultRuntimeConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new DefaultRuntimeConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code DefaultRuntimeConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder from(DefaultRuntimeConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code RuntimeConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder from(RuntimeConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    private void from(short _unused, Object object) {
      long bits = 0;
      if (object instanceof DefaultRuntimeConfiguration) {
        DefaultRuntimeConfiguration instance = (DefaultRuntimeConfiguration) object;
        if ((bits & 0x1L) == 0) {
          healthChecks(instance.healthChecks());
          bits |= 0x1L;
        }
        if ((bits & 0x2L) == 0) {
          Optional<LimitsConfiguration> userAgentLimitsOptional = instance.userAgentLimits();
          if (userAgentLimitsOptional.isPresent()) {
            userAgentLimits(userAgentLimitsOptional);
          }
          bits |= 0x2L;
        }
        if ((bits & 0x8L) == 0) {
          diagnostics(instance.diagnostics());
          bits |= 0x8L;
        }
        if ((bits & 0x10L) == 0) {
          Optional<QosConfiguration> qosOptional = instance.qos();
          if (qosOptional.isPresent()) {
            qos(qosOptional);
          }
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          logging(instance.logging());
          bits |= 0x20L;
        }
        if ((bits & 0x4L) == 0) {
          deadlines(instance.deadlines());
          bits |= 0x4L;
        }
        if ((bits & 0x40L) == 0) {
          Optional<ServicesConfigBlock> servicesBlockOptional = instance.servicesBlock();
          if (servicesBlockOptional.isPresent()) {
            servicesBlock(servicesBlockOptional);
          }
          bits |= 0x40L;
        }
      }
      if (object instanceof RuntimeConfiguration) {
        RuntimeConfiguration instance = (RuntimeConfiguration) object;
        if ((bits & 0x1L) == 0) {
          healthChecks(instance.healthChecks());
          bits |= 0x1L;
        }
        if ((bits & 0x2L) == 0) {
          Optional<LimitsConfiguration> userAgentLimitsOptional = instance.userAgentLimits();
          if (userAgentLimitsOptional.isPresent()) {
            userAgentLimits(userAgentLimitsOptional);
          }
          bits |= 0x2L;
        }
        if ((bits & 0x8L) == 0) {
          diagnostics(instance.diagnostics());
          bits |= 0x8L;
        }
        if ((bits & 0x10L) == 0) {
          Optional<QosConfiguration> qosOptional = instance.qos();
          if (qosOptional.isPresent()) {
            qos(qosOptional);
          }
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          logging(instance.logging());
          bits |= 0x20L;
        }
        if ((bits & 0x4L) == 0) {
          deadlines(instance.deadlines());
          bits |= 0x4L;
        }
        if ((bits & 0x40L) == 0) {
          Optional<ServicesConfigBlock> servicesBlockOptional = instance.servicesBlock();
          if (servicesBlockOptional.isPresent()) {
            servicesBlock(servicesBlockOptional);
          }
          bits |= 0x40L;
        }
      }
    }

    /**
     * Initializes the value for the {@link DefaultRuntimeConfiguration#healthChecks() healthChecks} attribute.
     * @param healthChecks The value for healthChecks 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("health-checks")
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder healthChecks(HealthChecksConfiguration healthChecks) {
      this.healthChecks = Objects.requireNonNull(healthChecks, "healthChecks");
      initBits &= ~INIT_BIT_HEALTH_CHECKS;
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultRuntimeConfiguration#servicesBlock() servicesBlock} to servicesBlock.
     * @param servicesBlock The value for servicesBlock
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder servicesBlock(ServicesConfigBlock servicesBlock) {
      this.servicesBlock = Objects.requireNonNull(servicesBlock, "servicesBlock");
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultRuntimeConfiguration#servicesBlock() servicesBlock} to servicesBlock.
     * @param servicesBlock The value for servicesBlock
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("service-discovery")
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder servicesBlock(Optional<? extends ServicesConfigBlock> servicesBlock) {
      this.servicesBlock = servicesBlock.orElse(null);
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultRuntimeConfiguration#qos() qos} to qos.
     * @param qos The value for qos
     * @return {@code this} builder for chained invocation
     */
    @Deprecated
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder qos(QosConfiguration qos) {
      this.qos = Objects.requireNonNull(qos, "qos");
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultRuntimeConfiguration#qos() qos} to qos.
     * @param qos The value for qos
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("qos")
    @Deprecated
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder qos(Optional<? extends QosConfiguration> qos) {
      this.qos = qos.orElse(null);
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultRuntimeConfiguration#userAgentLimits() userAgentLimits} to userAgentLimits.
     * @param userAgentLimits The value for userAgentLimits
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder userAgentLimits(LimitsConfiguration userAgentLimits) {
      this.userAgentLimits = Objects.requireNonNull(userAgentLimits, "userAgentLimits");
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultRuntimeConfiguration#userAgentLimits() userAgentLimits} to userAgentLimits.
     * @param userAgentLimits The value for userAgentLimits
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("user-agent-limits")
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder userAgentLimits(Optional<? extends LimitsConfiguration> userAgentLimits) {
      this.userAgentLimits = userAgentLimits.orElse(null);
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultRuntimeConfiguration#logging() logging} attribute.
     * @param logging The value for logging 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("logging")
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder logging(LoggingConfiguration logging) {
      this.logging = Objects.requireNonNull(logging, "logging");
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultRuntimeConfiguration#diagnostics() diagnostics} attribute.
     * @param diagnostics The value for diagnostics 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("diagnostics")
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder diagnostics(DiagnosticsConfiguration diagnostics) {
      this.diagnostics = Objects.requireNonNull(diagnostics, "diagnostics");
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultRuntimeConfiguration#deadlines() deadlines} attribute.
     * @param deadlines The value for deadlines 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("dangerous-experimental-deadlines")
    @CanIgnoreReturnValue
    public final DefaultRuntimeConfiguration.Builder deadlines(DeadlinesConfiguration deadlines) {
      this.deadlines = Objects.requireNonNull(deadlines, "deadlines");
      return (DefaultRuntimeConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link DefaultRuntimeConfiguration DefaultRuntimeConfiguration}.
     * @return An immutable instance of DefaultRuntimeConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public DefaultRuntimeConfiguration build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDefaultRuntimeConfiguration(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & 0x1L) != 0) attributes.add("healthChecks");
      return "Cannot build DefaultRuntimeConfiguration, some of required attributes are not set " + attributes;
    }
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
}
