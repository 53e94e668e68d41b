package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link LoggingConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new LoggingConfiguration.Builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "LoggingConfiguration", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableLoggingConfiguration
    implements LoggingConfiguration {
  private final LogLevel level;
  private final @Nullable Map<String, LogLevel> loggers;
  private final float traceRate;
  private final RequestLoggingConfiguration request;
  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private ImmutableLoggingConfiguration() {
    this.loggers = null;
    this.level = initShim.level();
    this.traceRate = initShim.traceRate();
    this.request = initShim.request();
    this.initShim = null;
  }

  private ImmutableLoggingConfiguration(ImmutableLoggingConfiguration.Builder builder) {
    this.loggers = builder.loggers;
    if (builder.level != null) {
      initShim.level(builder.level);
    }
    if (builder.traceRateIsSet()) {
      initShim.traceRate(builder.traceRate);
    }
    if (builder.request != null) {
      initShim.request(builder.request);
    }
    this.level = initShim.level();
    this.traceRate = initShim.traceRate();
    this.request = initShim.request();
    this.initShim = null;
  }

  private ImmutableLoggingConfiguration(
      LogLevel level,
      @Nullable Map<String, LogLevel> loggers,
      float traceRate,
      RequestLoggingConfiguration request) {
    this.level = level;
    this.loggers = loggers;
    this.traceRate = traceRate;
    this.request = request;
    this.initShim = null;
  }

  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "LoggingConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte levelBuildStage = STAGE_UNINITIALIZED;
    private LogLevel level;

    LogLevel level() {
      if (levelBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (levelBuildStage == STAGE_UNINITIALIZED) {
        levelBuildStage = STAGE_INITIALIZING;
        this.level = Objects.requireNonNull(levelInitialize(), "level");
        levelBuildStage = STAGE_INITIALIZED;
      }
      return this.level;
    }

    void level(LogLevel level) {
      this.level = level;
      levelBuildStage = STAGE_INITIALIZED;
    }

    private byte traceRateBuildStage = STAGE_UNINITIALIZED;
    private float traceRate;

    float traceRate() {
      if (traceRateBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (traceRateBuildStage == STAGE_UNINITIALIZED) {
        traceRateBuildStage = STAGE_INITIALIZING;
        this.traceRate = traceRateInitialize();
        traceRateBuildStage = STAGE_INITIALIZED;
      }
      return this.traceRate;
    }

    void traceRate(float traceRate) {
      this.traceRate = traceRate;
      traceRateBuildStage = STAGE_INITIALIZED;
    }

    private byte requestBuildStage = STAGE_UNINITIALIZED;
    private RequestLoggingConfiguration request;

    RequestLoggingConfiguration request() {
      if (requestBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (requestBuildStage == STAGE_UNINITIALIZED) {
        requestBuildStage = STAGE_INITIALIZING;
        this.request = Objects.requireNonNull(requestInitialize(), "request");
        requestBuildStage = STAGE_INITIALIZED;
      }
      return this.request;
    }

    void request(RequestLoggingConfiguration request) {
      this.request = request;
      requestBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (levelBuildStage == STAGE_INITIALIZING) attributes.add("level");
      if (traceRateBuildStage == STAGE_INITIALIZING) attributes.add("traceRate");
      if (requestBuildStage == STAGE_INITIALIZING) attributes.add("request");
      return "Cannot build LoggingConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private LogLevel levelInitialize() {
    return LoggingConfiguration.super.level();
  }

  private float traceRateInitialize() {
    return LoggingConfiguration.super.traceRate();
  }

  private RequestLoggingConfiguration requestInitialize() {
    return LoggingConfiguration.super.request();
  }

  /**
   * @return The value of the {@code level} attribute
   */
  @JsonProperty("level")
  @Override
  public LogLevel level() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.level()
        : this.level;
  }

  /**
   * @return The value of the {@code loggers} attribute
   */
  @JsonProperty("loggers")
  @Override
  public Optional<Map<String, LogLevel>> loggers() {
    return Optional.ofNullable(loggers);
  }

  /**
   * @return The value of the {@code traceRate} attribute
   */
  @JsonProperty("trace-rate")
  @Override
  public float traceRate() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.traceRate()
        : this.traceRate;
  }

  /**
   * @return The value of the {@code request} attribute
   */
  @JsonProperty("request")
  @Override
  public RequestLoggingConfiguration request() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.request()
        : this.request;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoggingConfiguration#level() level} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for level
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoggingConfiguration withLevel(LogLevel value) {
    LogLevel newValue = Objects.requireNonNull(value, "level");
    if (this.level == newValue) return this;
    return validate(new ImmutableLoggingConfiguration(
        newValue,
        this.loggers,
        this.traceRate,
        this.request));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoggingConfiguration#loggers() loggers} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for loggers
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoggingConfiguration withLoggers(Map<String, LogLevel> value) {
    Map<String, LogLevel> newValue = Objects.requireNonNull(value, "loggers");
    if (this.loggers == newValue) return this;
    return validate(new ImmutableLoggingConfiguration(this.level, newValue, this.traceRate, this.request));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LoggingConfiguration#loggers() loggers} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for loggers
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLoggingConfiguration withLoggers(Optional<? extends Map<String, LogLevel>> optional) {
    @Nullable Map<String, LogLevel> value = optional.orElse(null);
    if (this.loggers == value) return this;
    return validate(new ImmutableLoggingConfiguration(this.level, value, this.traceRate, this.request));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoggingConfiguration#traceRate() traceRate} attribute.
   * A bit-wise equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for traceRate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoggingConfiguration withTraceRate(float value) {
    if (Float.floatToIntBits(this.traceRate) == Float.floatToIntBits(value)) return this;
    return validate(new ImmutableLoggingConfiguration(this.level, this.loggers, value, this.request));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoggingConfiguration#request() request} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for request
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoggingConfiguration withRequest(RequestLoggingConfiguration value) {
    if (this.request == value) return this;
    RequestLoggingConfiguration newValue = Objects.requireNonNull(value, "request");
    return validate(new ImmutableLoggingConfiguration(this.level, this.loggers, this.traceRate, newValue));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLoggingConfiguration
        && equalTo(0, (ImmutableLoggingConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableLoggingConfiguration another) {
    return level.equals(another.level)
        && Objects.equals(loggers, another.loggers)
        && Float.floatToIntBits(traceRate) == Float.floatToIntBits(another.traceRate)
        && request.equals(another.request);
  }

  /**
   * Computes a hash code from attributes: {@code level}, {@code loggers}, {@code traceRate}, {@code request}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + level.hashCode();
    h += (h << 5) + Objects.hashCode(loggers);
    h += (h << 5) + Float.hashCode(traceRate);
    h += (h << 5) + request.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LoggingConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("LoggingConfiguration{");
    builder.append("level=").append(level);
    if (loggers != null) {
      builder.append(", ");
      builder.append("loggers=").append(loggers);
    }
    builder.append(", ");
    builder.append("traceRate=").append(traceRate);
    builder.append(", ");
    builder.append("request=").append(request);
    return builder.append("}").toString();
  }

  /** @deprecated Do not use this type directly, it exists for the Jackson serialization only. */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  @Generated(from = "LoggingConfiguration", generator = "Immutables")
  static final class Json implements LoggingConfiguration {
    @Nullable LogLevel level;
    @Nullable Optional<Map<String, LogLevel>> loggers = Optional.empty();
    float traceRate;
    boolean traceRateIsSet;
    @Nullable RequestLoggingConfiguration request;

    @JsonProperty("level")
    public void setLevel(LogLevel level) {
      this.level = level;
    }

    @JsonProperty("loggers")
    public void setLoggers(Optional<Map<String, LogLevel>> loggers) {
      this.loggers = loggers;
    }

    @JsonProperty("trace-rate")
    public void setTraceRate(float traceRate) {
      this.traceRate = traceRate;
      this.traceRateIsSet = true;
    }

    @JsonProperty("request")
    public void setRequest(RequestLoggingConfiguration request) {
      this.request = request;
    }

    @Override
    public LogLevel level() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Map<String, LogLevel>> loggers() { throw new UnsupportedOperationException(); }

    @Override
    public float traceRate() { throw new UnsupportedOperationException(); }

    @Override
    public RequestLoggingConfiguration request() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableLoggingConfiguration fromJson(Json json) {
    LoggingConfiguration.Builder builder = new LoggingConfiguration.Builder();
    if (json.level != null) {
      builder.level(json.level);
    }
    if (json.loggers != null) {
      builder.loggers(json.loggers);
    }
    if (json.traceRateIsSet) {
      builder.traceRate(json.traceRate);
    }
    if (json.request != null) {
      builder.request(json.request);
    }
    return (ImmutableLoggingConfiguration) builder.build();
  }

  private static final ImmutableLoggingConfiguration INSTANCE = validate(new ImmutableLoggingConfiguration());

  /**
   * Returns a singleton immutable value type instance.
   * Returns equal value to a result of the builder initialized with all default attribute values.
   * @return A shared immutable default instance
   */
  public static LoggingConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableLoggingConfiguration validate(ImmutableLoggingConfiguration instance) {
    return (INSTANCE != null && INSTANCE.equalTo(0, instance)) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link LoggingConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LoggingConfiguration instance
   */
  public static LoggingConfiguration copyOf(LoggingConfiguration instance) {
    if (instance instanceof ImmutableLoggingConfiguration) {
      return (ImmutableLoggingConfiguration) instance;
    }
    return new LoggingConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableLoggingConfiguration ImmutableLoggingConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "LoggingConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long OPT_BIT_TRACE_RATE = 0x1L;
    private long optBits;

    private @Nullable LogLevel level;
    private @Nullable Map<String, LogLevel> loggers;
    private float traceRate;
    private @Nullable RequestLoggingConfiguration request;

    /**
     * Creates a builder for {@link ImmutableLoggingConfiguration ImmutableLoggingConfiguration} instances.
     */
    public Builder() {
      if (!(this instanceof LoggingConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new LoggingConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code LoggingConfiguration} instance. Regular attribute values 
     * will be replaced with those from the given instance. Absent optional values 
     * will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LoggingConfiguration.Builder from(LoggingConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      level(instance.level());
      Optional<Map<String, LogLevel>> loggersOptional = instance.loggers();
      if (loggersOptional.isPresent()) {
        loggers(loggersOptional);
      }
      traceRate(instance.traceRate());
      request(instance.request());
      return (LoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoggingConfiguration#level() level} attribute.
     * @param level The value for level 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("level")
    @CanIgnoreReturnValue 
    public final LoggingConfiguration.Builder level(LogLevel level) {
      this.level = Objects.requireNonNull(level, "level");
      return (LoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoggingConfiguration#loggers() loggers} attribute.
     * @param loggers The value for loggers
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LoggingConfiguration.Builder loggers(Map<String, LogLevel> loggers) {
      this.loggers = Objects.requireNonNull(loggers, "loggers");
      return (LoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link LoggingConfiguration#loggers() loggers} to loggers.
     * @param loggers The value for loggers
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("loggers")
    @CanIgnoreReturnValue 
    public final LoggingConfiguration.Builder loggers(Optional<? extends Map<String, LogLevel>> loggers) {
      this.loggers = loggers.orElse(null);
      return (LoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoggingConfiguration#traceRate() traceRate} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LoggingConfiguration#traceRate() traceRate}.</em>
     * @param traceRate The value for traceRate 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("trace-rate")
    @CanIgnoreReturnValue 
    public final LoggingConfiguration.Builder traceRate(float traceRate) {
      this.traceRate = traceRate;
      optBits |= OPT_BIT_TRACE_RATE;
      return (LoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoggingConfiguration#request() request} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LoggingConfiguration#request() request}.</em>
     * @param request The value for request 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("request")
    @CanIgnoreReturnValue 
    public final LoggingConfiguration.Builder request(RequestLoggingConfiguration request) {
      this.request = Objects.requireNonNull(request, "request");
      return (LoggingConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableLoggingConfiguration ImmutableLoggingConfiguration}.
     * @return An immutable instance of LoggingConfiguration
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public LoggingConfiguration build() {
      return ImmutableLoggingConfiguration.validate(new ImmutableLoggingConfiguration(this));
    }

    private boolean traceRateIsSet() {
      return (optBits & OPT_BIT_TRACE_RATE) != 0;
    }
  }
}
