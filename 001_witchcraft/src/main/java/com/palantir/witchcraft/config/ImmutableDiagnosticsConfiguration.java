package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;
import com.palantir.sls.debug.api.DebugSharedSecret;

import java.time.Instant;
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

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "DiagnosticsConfiguration", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableDiagnosticsConfiguration implements DiagnosticsConfiguration {
  private final @Nullable HumanReadableDuration jstackInterval;
  private final @Nullable HumanReadableDuration jmapInterval;
  private final @Nullable Instant jstackUntil;
  private final @Nullable Instant jmapUntil;
  private final DiagnosticsConfiguration.LogTarget memoryLogTarget;
  private final JfrDiagnosticsConfiguration jfr;
  private final boolean enableGcLogging;
  private final @Nullable DebugSharedSecret debugSharedSecret;

  private ImmutableDiagnosticsConfiguration(
      @Nullable HumanReadableDuration jstackInterval,
      @Nullable HumanReadableDuration jmapInterval,
      @Nullable Instant jstackUntil,
      @Nullable Instant jmapUntil,
      DiagnosticsConfiguration.LogTarget memoryLogTarget,
      JfrDiagnosticsConfiguration jfr,
      boolean enableGcLogging,
      @Nullable DebugSharedSecret debugSharedSecret) {
    this.jstackInterval = jstackInterval;
    this.jmapInterval = jmapInterval;
    this.jstackUntil = jstackUntil;
    this.jmapUntil = jmapUntil;
    this.memoryLogTarget = memoryLogTarget;
    this.jfr = jfr;
    this.enableGcLogging = enableGcLogging;
    this.debugSharedSecret = debugSharedSecret;
    this.initShim = null;
  }

  private ImmutableDiagnosticsConfiguration() {
    this.jstackInterval = null;
    this.jmapInterval = null;
    this.jstackUntil = null;
    this.jmapUntil = null;
    this.debugSharedSecret = null;
    this.memoryLogTarget = initShim.memoryLogTarget();
    this.jfr = initShim.jfr();
    this.enableGcLogging = initShim.enableGcLogging();
    this.initShim = null;
  }

  private ImmutableDiagnosticsConfiguration(ImmutableDiagnosticsConfiguration.Builder builder) {
    this.jstackInterval = builder.jstackInterval;
    this.jmapInterval = builder.jmapInterval;
    this.jstackUntil = builder.jstackUntil;
    this.jmapUntil = builder.jmapUntil;
    this.debugSharedSecret = builder.debugSharedSecret;
    if (builder.memoryLogTarget != null) {
      initShim.memoryLogTarget(builder.memoryLogTarget);
    }
    if (builder.jfr != null) {
      initShim.jfr(builder.jfr);
    }
    if (builder.enableGcLoggingIsSet()) {
      initShim.enableGcLogging(builder.enableGcLogging);
    }
    this.memoryLogTarget = initShim.memoryLogTarget();
    this.jfr = initShim.jfr();
    this.enableGcLogging = initShim.enableGcLogging();
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "DiagnosticsConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte memoryLogTargetBuildStage = STAGE_UNINITIALIZED;
    private DiagnosticsConfiguration.LogTarget memoryLogTarget;

    DiagnosticsConfiguration.LogTarget memoryLogTarget() {
      if (memoryLogTargetBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (memoryLogTargetBuildStage == STAGE_UNINITIALIZED) {
        memoryLogTargetBuildStage = STAGE_INITIALIZING;
        this.memoryLogTarget = Objects.requireNonNull(memoryLogTargetInitialize(), "memoryLogTarget");
        memoryLogTargetBuildStage = STAGE_INITIALIZED;
      }
      return this.memoryLogTarget;
    }

    void memoryLogTarget(DiagnosticsConfiguration.LogTarget memoryLogTarget) {
      this.memoryLogTarget = memoryLogTarget;
      memoryLogTargetBuildStage = STAGE_INITIALIZED;
    }

    private byte jfrBuildStage = STAGE_UNINITIALIZED;
    private JfrDiagnosticsConfiguration jfr;

    JfrDiagnosticsConfiguration jfr() {
      if (jfrBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (jfrBuildStage == STAGE_UNINITIALIZED) {
        jfrBuildStage = STAGE_INITIALIZING;
        this.jfr = Objects.requireNonNull(jfrInitialize(), "jfr");
        jfrBuildStage = STAGE_INITIALIZED;
      }
      return this.jfr;
    }

    void jfr(JfrDiagnosticsConfiguration jfr) {
      this.jfr = jfr;
      jfrBuildStage = STAGE_INITIALIZED;
    }

    private byte enableGcLoggingBuildStage = STAGE_UNINITIALIZED;
    private boolean enableGcLogging;

    boolean enableGcLogging() {
      if (enableGcLoggingBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (enableGcLoggingBuildStage == STAGE_UNINITIALIZED) {
        enableGcLoggingBuildStage = STAGE_INITIALIZING;
        this.enableGcLogging = enableGcLoggingInitialize();
        enableGcLoggingBuildStage = STAGE_INITIALIZED;
      }
      return this.enableGcLogging;
    }

    void enableGcLogging(boolean enableGcLogging) {
      this.enableGcLogging = enableGcLogging;
      enableGcLoggingBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (memoryLogTargetBuildStage == STAGE_INITIALIZING) attributes.add("memoryLogTarget");
      if (jfrBuildStage == STAGE_INITIALIZING) attributes.add("jfr");
      if (enableGcLoggingBuildStage == STAGE_INITIALIZING) attributes.add("enableGcLogging");
      return "Cannot build DiagnosticsConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private DiagnosticsConfiguration.LogTarget memoryLogTargetInitialize() {
    return DiagnosticsConfiguration.super.memoryLogTarget();
  }

  private JfrDiagnosticsConfiguration jfrInitialize() {
    return DiagnosticsConfiguration.super.jfr();
  }

  private boolean enableGcLoggingInitialize() {
    return DiagnosticsConfiguration.super.enableGcLogging();
  }

  /**
   * The interval at which to run jstack.
   * @return The computed value
   */
  @JsonProperty("jstack-interval")
  @Override
  public Optional<HumanReadableDuration> jstackInterval() {
    return Optional.ofNullable(jstackInterval);
  }

  /**
   * The interval at which to run jmap and invoke a full GC.
   * @return The computed value
   */
  @JsonProperty("jmap-and-invoke-full-gc-interval")
  @Override
  public Optional<HumanReadableDuration> jmapInterval() {
    return Optional.ofNullable(jmapInterval);
  }

  /**
   * The instant at which jstack should stop.
   * @return The computed value
   */
  @JsonProperty("jstack-until")
  @Override
  public Optional<Instant> jstackUntil() {
    return Optional.ofNullable(jstackUntil);
  }

  /**
   * The instant at which jmap and the full GC should stop.
   * @return The computed value
   */
  @JsonProperty("jmap-and-invoke-full-gc-until")
  @Override
  public Optional<Instant> jmapUntil() {
    return Optional.ofNullable(jmapUntil);
  }

  /**
   * The target for memory log output.
   * @return The computed value
   */
  @JsonProperty("memory-log-target")
  @Override
  public DiagnosticsConfiguration.LogTarget memoryLogTarget() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.memoryLogTarget()
        : this.memoryLogTarget;
  }

  /**
   * Configure Java Flight Recording (JFR).
   * @return The computed value
   */
  @JsonProperty("jfr")
  @Override
  public JfrDiagnosticsConfiguration jfr() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.jfr()
        : this.jfr;
  }

  /**
   * Enables GC logging.
   * @return The computed value
   */
  @JsonProperty("enable-gc-logging")
  @Override
  public boolean enableGcLogging() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.enableGcLogging()
        : this.enableGcLogging;
  }

  /**
   * The debug shared secret.
   * @return The computed value
   */
  @JsonProperty("debug-shared-secret")
  @Override
  public Optional<DebugSharedSecret> debugSharedSecret() {
    return Optional.ofNullable(debugSharedSecret);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#jstackInterval() jstackInterval} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value A new value for jstackInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withJstackInterval(HumanReadableDuration value) {
    HumanReadableDuration newValue = Objects.requireNonNull(value, "jstackInterval");
    if (this.jstackInterval == newValue) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        newValue,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DiagnosticsConfiguration#jstackInterval() jstackInterval} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * An equality comparison for non-null values depends on the underlying type.
   * @param optional A value for jstackInterval
   * @return A modified copy of {@code this} object
   * @see #withJstackInterval(HumanReadableDuration)
   */
  public final ImmutableDiagnosticsConfiguration withJstackInterval(Optional<? extends HumanReadableDuration> optional) {
    HumanReadableDuration value = optional.orElse(null);
    if (this.jstackInterval == value) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        value,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#jmapInterval() jmapInterval} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value A new value for jmapInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withJmapInterval(HumanReadableDuration value) {
    HumanReadableDuration newValue = Objects.requireNonNull(value, "jmapInterval");
    if (this.jmapInterval == newValue) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        newValue,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DiagnosticsConfiguration#jmapInterval() jmapInterval} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * An equality comparison for non-null values depends on the underlying type.
   * @param optional A value for jmapInterval
   * @return A modified copy of {@code this} object
   * @see #withJmapInterval(HumanReadableDuration)
   */
  public final ImmutableDiagnosticsConfiguration withJmapInterval(Optional<? extends HumanReadableDuration> optional) {
    HumanReadableDuration value = optional.orElse(null);
    if (this.jmapInterval == value) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        value,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#jstackUntil() jstackUntil} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value A new value for jstackUntil
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withJstackUntil(Instant value) {
    Instant newValue = Objects.requireNonNull(value, "jstackUntil");
    if (this.jstackUntil == newValue) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        newValue,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DiagnosticsConfiguration#jstackUntil() jstackUntil} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * An equality comparison for non-null values depends on the underlying type.
   * @param optional A value for jstackUntil
   * @return A modified copy of {@code this} object
   * @see #withJstackUntil(Instant)
   */
  public final ImmutableDiagnosticsConfiguration withJstackUntil(Optional<? extends Instant> optional) {
    Instant value = optional.orElse(null);
    if (this.jstackUntil == value) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        value,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#jmapUntil() jmapUntil} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value A new value for jmapUntil
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withJmapUntil(Instant value) {
    Instant newValue = Objects.requireNonNull(value, "jmapUntil");
    if (this.jmapUntil == newValue) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        newValue,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DiagnosticsConfiguration#jmapUntil() jmapUntil} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * An equality comparison for non-null values depends on the underlying type.
   * @param optional A value for jmapUntil
   * @return A modified copy of {@code this} object
   * @see #withJmapUntil(Instant)
   */
  public final ImmutableDiagnosticsConfiguration withJmapUntil(Optional<? extends Instant> optional) {
    Instant value = optional.orElse(null);
    if (this.jmapUntil == value) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        value,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#memoryLogTarget() memoryLogTarget} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value A new value for memoryLogTarget
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withMemoryLogTarget(DiagnosticsConfiguration.LogTarget value) {
    DiagnosticsConfiguration.LogTarget newValue = Objects.requireNonNull(value, "memoryLogTarget");
    if (this.memoryLogTarget == newValue) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        newValue,
        this.jfr,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#jfr() jfr} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value The value for jfr
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withJfr(JfrDiagnosticsConfiguration value) {
    if (this.jfr == value) return this;
    JfrDiagnosticsConfiguration newValue = Objects.requireNonNull(value, "jfr");
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        newValue,
        this.enableGcLogging,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#enableGcLogging() enableGcLogging} attribute.
   * A value equality check is used to compare primitive values.
   * @param value A new value for enableGcLogging
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withEnableGcLogging(boolean value) {
    if (this.enableGcLogging == value) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        value,
        this.debugSharedSecret));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DiagnosticsConfiguration#debugSharedSecret() debugSharedSecret} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * @param value A new value for debugSharedSecret
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticsConfiguration withDebugSharedSecret(DebugSharedSecret value) {
    DebugSharedSecret newValue = Objects.requireNonNull(value, "debugSharedSecret");
    if (this.debugSharedSecret == newValue) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        newValue));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DiagnosticsConfiguration#debugSharedSecret() debugSharedSecret} attribute.
   * A shallow reference equality check is used to compare attribute values.
   * An equality comparison for non-null values depends on the underlying type.
   * @param optional A value for debugSharedSecret
   * @return A modified copy of {@code this} object
   * @see #withDebugSharedSecret(DebugSharedSecret)
   */
  public final ImmutableDiagnosticsConfiguration withDebugSharedSecret(Optional<? extends DebugSharedSecret> optional) {
    DebugSharedSecret value = optional.orElse(null);
    if (this.debugSharedSecret == value) return this;
    return validate(new ImmutableDiagnosticsConfiguration(
        this.jstackInterval,
        this.jmapInterval,
        this.jstackUntil,
        this.jmapUntil,
        this.memoryLogTarget,
        this.jfr,
        this.enableGcLogging,
        value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDiagnosticsConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDiagnosticsConfiguration
        && equalTo(0, (ImmutableDiagnosticsConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableDiagnosticsConfiguration another) {
    return Objects.equals(jstackInterval, another.jstackInterval)
        && Objects.equals(jmapInterval, another.jmapInterval)
        && Objects.equals(jstackUntil, another.jstackUntil)
        && Objects.equals(jmapUntil, another.jmapUntil)
        && memoryLogTarget.equals(another.memoryLogTarget)
        && jfr.equals(another.jfr)
        && enableGcLogging == another.enableGcLogging
        && Objects.equals(debugSharedSecret, another.debugSharedSecret);
  }

  /**
   * Computes a hash code from attributes: {@code jstackInterval}, {@code jmapInterval}, {@code jstackUntil}, {@code jmapUntil}, {@code memoryLogTarget}, {@code jfr}, {@code enableGcLogging}, {@code debugSharedSecret}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(jstackInterval);
    h += (h << 5) + Objects.hashCode(jmapInterval);
    h += (h << 5) + Objects.hashCode(jstackUntil);
    h += (h << 5) + Objects.hashCode(jmapUntil);
    h += (h << 5) + memoryLogTarget.hashCode();
    h += (h << 5) + jfr.hashCode();
    h += (h << 5) + Boolean.hashCode(enableGcLogging);
    h += (h << 5) + Objects.hashCode(debugSharedSecret);
    return h;
  }

  /**
   * Prints the immutable value {@code DiagnosticsConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("DiagnosticsConfiguration{");
    if (jstackInterval != null) {
      builder.append("jstackInterval=").append(jstackInterval);
    }
    if (jmapInterval != null) {
      if (builder.length() > 25) builder.append(", ");
      builder.append("jmapInterval=").append(jmapInterval);
    }
    if (jstackUntil != null) {
      if (builder.length() > 25) builder.append(", ");
      builder.append("jstackUntil=").append(jstackUntil);
    }
    if (jmapUntil != null) {
      if (builder.length() > 25) builder.append(", ");
      builder.append("jmapUntil=").append(jmapUntil);
    }
    if (builder.length() > 25) builder.append(", ");
    builder.append("memoryLogTarget=").append(memoryLogTarget);
    builder.append(", ");
    builder.append("jfr=").append(jfr);
    builder.append(", ");
    builder.append("enableGcLogging=").append(enableGcLogging);
    if (debugSharedSecret != null) {
      builder.append(", ");
      builder.append("debugSharedSecret=").append(debugSharedSecret);
    }
    return builder.append("}").toString();
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "DiagnosticsConfiguration", generator = "Immutables")
  static final class Json implements DiagnosticsConfiguration {
    @Nullable Optional<HumanReadableDuration> jstackInterval = Optional.empty();
    @Nullable Optional<HumanReadableDuration> jmapInterval = Optional.empty();
    @Nullable Optional<Instant> jstackUntil = Optional.empty();
    @Nullable Optional<Instant> jmapUntil = Optional.empty();
    @Nullable DiagnosticsConfiguration.LogTarget memoryLogTarget;
    @Nullable JfrDiagnosticsConfiguration jfr;
    boolean enableGcLogging;
    boolean enableGcLoggingIsSet;
    @Nullable Optional<DebugSharedSecret> debugSharedSecret = Optional.empty();
    @JsonProperty("jstack-interval")
    public void setJstackInterval(Optional<HumanReadableDuration> jstackInterval) {
      this.jstackInterval = jstackInterval;
    }
    @JsonProperty("jmap-and-invoke-full-gc-interval")
    public void setJmapInterval(Optional<HumanReadableDuration> jmapInterval) {
      this.jmapInterval = jmapInterval;
    }
    @JsonProperty("jstack-until")
    public void setJstackUntil(Optional<Instant> jstackUntil) {
      this.jstackUntil = jstackUntil;
    }
    @JsonProperty("jmap-and-invoke-full-gc-until")
    public void setJmapUntil(Optional<Instant> jmapUntil) {
      this.jmapUntil = jmapUntil;
    }
    @JsonProperty("memory-log-target")
    public void setMemoryLogTarget(DiagnosticsConfiguration.LogTarget memoryLogTarget) {
      this.memoryLogTarget = memoryLogTarget;
    }
    @JsonProperty("jfr")
    public void setJfr(JfrDiagnosticsConfiguration jfr) {
      this.jfr = jfr;
    }
    @JsonProperty("enable-gc-logging")
    public void setEnableGcLogging(boolean enableGcLogging) {
      this.enableGcLogging = enableGcLogging;
      this.enableGcLoggingIsSet = true;
    }
    @JsonProperty("debug-shared-secret")
    public void setDebugSharedSecret(Optional<DebugSharedSecret> debugSharedSecret) {
      this.debugSharedSecret = debugSharedSecret;
    }
    @Override
    public Optional<HumanReadableDuration> jstackInterval() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<HumanReadableDuration> jmapInterval() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Instant> jstackUntil() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Instant> jmapUntil() { throw new UnsupportedOperationException(); }
    @Override
    public DiagnosticsConfiguration.LogTarget memoryLogTarget() { throw new UnsupportedOperationException(); }
    @Override
    public JfrDiagnosticsConfiguration jfr() { throw new UnsupportedOperationException(); }
    @Override
    public boolean enableGcLogging() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<DebugSharedSecret> debugSharedSecret() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method, for use by JSON framework only
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDiagnosticsConfiguration fromJson(Json json) {
    DiagnosticsConfiguration.Builder builder = new DiagnosticsConfiguration.Builder();
    if (json.jstackInterval != null) {
      builder.jstackInterval(json.jstackInterval);
    }
    if (json.jmapInterval != null) {
      builder.jmapInterval(json.jmapInterval);
    }
    if (json.jstackUntil != null) {
      builder.jstackUntil(json.jstackUntil);
    }
    if (json.jmapUntil != null) {
      builder.jmapUntil(json.jmapUntil);
    }
    if (json.memoryLogTarget != null) {
      builder.memoryLogTarget(json.memoryLogTarget);
    }
    if (json.jfr != null) {
      builder.jfr(json.jfr);
    }
    if (json.enableGcLoggingIsSet) {
      builder.enableGcLogging(json.enableGcLogging);
    }
    if (json.debugSharedSecret != null) {
      builder.debugSharedSecret(json.debugSharedSecret);
    }
    return (ImmutableDiagnosticsConfiguration) builder.build();
  }

  private static final ImmutableDiagnosticsConfiguration INSTANCE = validate(new ImmutableDiagnosticsConfiguration());

  /**
   * Returns a constant with all attributes set with default values marked with {@code @Value.Default} annotation.
   * @return A default instance
   */
  public static DiagnosticsConfiguration of() {
    return INSTANCE;
  }

  // Returns the shared default instance when the given one is equal to it.
  private static ImmutableDiagnosticsConfiguration validate(ImmutableDiagnosticsConfiguration instance) {
    return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link DiagnosticsConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DiagnosticsConfiguration instance
   */
  public static DiagnosticsConfiguration copyOf(DiagnosticsConfiguration instance) {
    if (instance instanceof ImmutableDiagnosticsConfiguration) {
      return (ImmutableDiagnosticsConfiguration) instance;
    }
    return new DiagnosticsConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link DiagnosticsConfiguration DiagnosticsConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DiagnosticsConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long OPT_BIT_ENABLE_GC_LOGGING = 0x1L;
    private long optBits;

    private @Nullable HumanReadableDuration jstackInterval;
    private @Nullable HumanReadableDuration jmapInterval;
    private @Nullable Instant jstackUntil;
    private @Nullable Instant jmapUntil;
    private @Nullable DiagnosticsConfiguration.LogTarget memoryLogTarget;
    private @Nullable JfrDiagnosticsConfiguration jfr;
    private boolean enableGcLogging;
    private @Nullable DebugSharedSecret debugSharedSecret;

    /**
     * Creates a builder for {@link DiagnosticsConfiguration DiagnosticsConfiguration} instances.
     * <pre>
     * new DiagnosticsConfiguration.Builder()
     *    .jstackInterval(com.palantir.conjure.java.api.config.service.HumanReadableDuration) // optional {@link DiagnosticsConfiguration#jstackInterval() jstackInterval}
     *    .jmapInterval(com.palantir.conjure.java.api.config.service.HumanReadableDuration) // optional {@link DiagnosticsConfiguration#jmapInterval() jmapInterval}
     *    .jstackUntil(java.time.Instant) // optional {@link DiagnosticsConfiguration#jstackUntil() jstackUntil}
     *    .jmapUntil(java.time.Instant) // optional {@link DiagnosticsConfiguration#jmapUntil() jmapUntil}
     *    .memoryLogTarget(com.palantir.witchcraft.config.DiagnosticsConfiguration.LogTarget) // optional {@link DiagnosticsConfiguration#memoryLogTarget() memoryLogTarget}
     *    .jfr(com.palantir.witchcraft.config.JfrDiagnosticsConfiguration) // optional {@link DiagnosticsConfiguration#jfr() jfr}
     *    .enableGcLogging(boolean) // optional {@link DiagnosticsConfiguration#enableGcLogging() enableGcLogging}
     *    .debugSharedSecret(com.palantir.sls.debug.api.DebugSharedSecret) // optional {@link DiagnosticsConfiguration#debugSharedSecret() debugSharedSecret}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof DiagnosticsConfiguration.Builder)) throw new UnsupportedOperationException("Use: new DiagnosticsConfiguration.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code DiagnosticsConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DiagnosticsConfiguration.Builder from(DiagnosticsConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<HumanReadableDuration> jstackIntervalOptional = instance.jstackInterval();
      if (jstackIntervalOptional.isPresent()) {
        jstackInterval(jstackIntervalOptional);
      }
      Optional<HumanReadableDuration> jmapIntervalOptional = instance.jmapInterval();
      if (jmapIntervalOptional.isPresent()) {
        jmapInterval(jmapIntervalOptional);
      }
      Optional<Instant> jstackUntilOptional = instance.jstackUntil();
      if (jstackUntilOptional.isPresent()) {
        jstackUntil(jstackUntilOptional);
      }
      Optional<Instant> jmapUntilOptional = instance.jmapUntil();
      if (jmapUntilOptional.isPresent()) {
        jmapUntil(jmapUntilOptional);
      }
      memoryLogTarget(instance.memoryLogTarget());
      jfr(instance.jfr());
      enableGcLogging(instance.enableGcLogging());
      Optional<DebugSharedSecret> debugSharedSecretOptional = instance.debugSharedSecret();
      if (debugSharedSecretOptional.isPresent()) {
        debugSharedSecret(debugSharedSecretOptional);
      }
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#jstackInterval() jstackInterval} attribute.
     * @param jstackInterval The value for jstackInterval
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DiagnosticsConfiguration.Builder jstackInterval(HumanReadableDuration jstackInterval) {
      this.jstackInterval = Objects.requireNonNull(jstackInterval, "jstackInterval");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DiagnosticsConfiguration#jstackInterval() jstackInterval} to jstackInterval.
     * @param jstackInterval The value for jstackInterval
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("jstack-interval")
    public final DiagnosticsConfiguration.Builder jstackInterval(Optional<? extends HumanReadableDuration> jstackInterval) {
      this.jstackInterval = jstackInterval.orElse(null);
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#jmapInterval() jmapInterval} attribute.
     * @param jmapInterval The value for jmapInterval
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DiagnosticsConfiguration.Builder jmapInterval(HumanReadableDuration jmapInterval) {
      this.jmapInterval = Objects.requireNonNull(jmapInterval, "jmapInterval");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DiagnosticsConfiguration#jmapInterval() jmapInterval} to jmapInterval.
     * @param jmapInterval The value for jmapInterval
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("jmap-and-invoke-full-gc-interval")
    public final DiagnosticsConfiguration.Builder jmapInterval(Optional<? extends HumanReadableDuration> jmapInterval) {
      this.jmapInterval = jmapInterval.orElse(null);
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#jstackUntil() jstackUntil} attribute.
     * @param jstackUntil The value for jstackUntil
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DiagnosticsConfiguration.Builder jstackUntil(Instant jstackUntil) {
      this.jstackUntil = Objects.requireNonNull(jstackUntil, "jstackUntil");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DiagnosticsConfiguration#jstackUntil() jstackUntil} to jstackUntil.
     * @param jstackUntil The value for jstackUntil
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("jstack-until")
    public final DiagnosticsConfiguration.Builder jstackUntil(Optional<? extends Instant> jstackUntil) {
      this.jstackUntil = jstackUntil.orElse(null);
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#jmapUntil() jmapUntil} attribute.
     * @param jmapUntil The value for jmapUntil
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DiagnosticsConfiguration.Builder jmapUntil(Instant jmapUntil) {
      this.jmapUntil = Objects.requireNonNull(jmapUntil, "jmapUntil");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DiagnosticsConfiguration#jmapUntil() jmapUntil} to jmapUntil.
     * @param jmapUntil The value for jmapUntil
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("jmap-and-invoke-full-gc-until")
    public final DiagnosticsConfiguration.Builder jmapUntil(Optional<? extends Instant> jmapUntil) {
      this.jmapUntil = jmapUntil.orElse(null);
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#memoryLogTarget() memoryLogTarget} attribute.
     * @param memoryLogTarget The value for memoryLogTarget 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("memory-log-target")
    public final DiagnosticsConfiguration.Builder memoryLogTarget(DiagnosticsConfiguration.LogTarget memoryLogTarget) {
      this.memoryLogTarget = Objects.requireNonNull(memoryLogTarget, "memoryLogTarget");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#jfr() jfr} attribute.
     * @param jfr The value for jfr
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("jfr")
    public final DiagnosticsConfiguration.Builder jfr(JfrDiagnosticsConfiguration jfr) {
      this.jfr = Objects.requireNonNull(jfr, "jfr");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#enableGcLogging() enableGcLogging} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DiagnosticsConfiguration#enableGcLogging() enableGcLogging}.</em>
     * @param enableGcLogging The value for enableGcLogging 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enable-gc-logging")
    public final DiagnosticsConfiguration.Builder enableGcLogging(boolean enableGcLogging) {
      this.enableGcLogging = enableGcLogging;
      optBits |= OPT_BIT_ENABLE_GC_LOGGING;
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DiagnosticsConfiguration#debugSharedSecret() debugSharedSecret} attribute.
     * @param debugSharedSecret The value for debugSharedSecret
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DiagnosticsConfiguration.Builder debugSharedSecret(DebugSharedSecret debugSharedSecret) {
      this.debugSharedSecret = Objects.requireNonNull(debugSharedSecret, "debugSharedSecret");
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DiagnosticsConfiguration#debugSharedSecret() debugSharedSecret} to debugSharedSecret.
     * @param debugSharedSecret The value for debugSharedSecret
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("debug-shared-secret")
    public final DiagnosticsConfiguration.Builder debugSharedSecret(Optional<? extends DebugSharedSecret> debugSharedSecret) {
      this.debugSharedSecret = debugSharedSecret.orElse(null);
      return (DiagnosticsConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link DiagnosticsConfiguration DiagnosticsConfiguration}.
     * @return An immutable instance of DiagnosticsConfiguration
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public DiagnosticsConfiguration build() {
      return ImmutableDiagnosticsConfiguration.validate(new ImmutableDiagnosticsConfiguration(this));
    }

    private boolean enableGcLoggingIsSet() {
      return (optBits & OPT_BIT_ENABLE_GC_LOGGING) != 0;
    }
  }
}
