package com.palantir.witchcraft.lifecycle;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.refreshable.Refreshable;

import java.time.Clock;
import java.time.Duration;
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

@Generated(
        from = "ManagedScheduledTaskConfig",
        generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableManagedScheduledTaskConfig implements ManagedScheduledTaskConfig {
  @org.immutables.value.Generated(from = "ManagedScheduledTaskConfig", generator = "Immutables")
  private final class InitShim {
    private byte untilBuildStage = STAGE_UNINITIALIZED;
    private com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until;

    com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until() {
      if (untilBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (untilBuildStage == STAGE_UNINITIALIZED) {
        untilBuildStage = STAGE_INITIALIZING;
        this.until = java.util.Objects.requireNonNull(untilInitialize(), "until");
        untilBuildStage = STAGE_INITIALIZED;
      }
      return this.until;
    }

    void until(com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until) {
      this.until = until;
      untilBuildStage = STAGE_INITIALIZED;
    }

    private byte clockBuildStage = STAGE_UNINITIALIZED;
    private java.time.Clock clock;

    java.time.Clock clock() {
      if (clockBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (clockBuildStage == STAGE_UNINITIALIZED) {
        clockBuildStage = STAGE_INITIALIZING;
        this.clock = java.util.Objects.requireNonNull(clockInitialize(), "clock");
        clockBuildStage = STAGE_INITIALIZED;
      }
      return this.clock;
    }

    void clock(java.time.Clock clock) {
      this.clock = clock;
      clockBuildStage = STAGE_INITIALIZED;
    }

    private byte runOnStartBuildStage = STAGE_UNINITIALIZED;
    private boolean runOnStart;

    boolean runOnStart() {
      if (runOnStartBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (runOnStartBuildStage == STAGE_UNINITIALIZED) {
        runOnStartBuildStage = STAGE_INITIALIZING;
        this.runOnStart = runOnStartInitialize();
        runOnStartBuildStage = STAGE_INITIALIZED;
      }
      return this.runOnStart;
    }

    void runOnStart(boolean runOnStart) {
      this.runOnStart = runOnStart;
      runOnStartBuildStage = STAGE_INITIALIZED;
    }

    private byte runOnStopBuildStage = STAGE_UNINITIALIZED;
    private boolean runOnStop;

    boolean runOnStop() {
      if (runOnStopBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (runOnStopBuildStage == STAGE_UNINITIALIZED) {
        runOnStopBuildStage = STAGE_INITIALIZING;
        this.runOnStop = runOnStopInitialize();
        runOnStopBuildStage = STAGE_INITIALIZED;
      }
      return this.runOnStop;
    }

    void runOnStop(boolean runOnStop) {
      this.runOnStop = runOnStop;
      runOnStopBuildStage = STAGE_INITIALIZED;
    }

    private byte errorHandlerBuildStage = STAGE_UNINITIALIZED;
    private java.util.function.Consumer<java.lang.Throwable> errorHandler;

    java.util.function.Consumer<java.lang.Throwable> errorHandler() {
      if (errorHandlerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (errorHandlerBuildStage == STAGE_UNINITIALIZED) {
        errorHandlerBuildStage = STAGE_INITIALIZING;
        this.errorHandler = java.util.Objects.requireNonNull(errorHandlerInitialize(), "errorHandler");
        errorHandlerBuildStage = STAGE_INITIALIZED;
      }
      return this.errorHandler;
    }

    void errorHandler(java.util.function.Consumer<java.lang.Throwable> errorHandler) {
      this.errorHandler = errorHandler;
      errorHandlerBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      java.util.List<String> attributes = new java.util.ArrayList<>();
      if (untilBuildStage == STAGE_INITIALIZING) attributes.add("until");
      if (clockBuildStage == STAGE_INITIALIZING) attributes.add("clock");
      if (runOnStartBuildStage == STAGE_INITIALIZING) attributes.add("runOnStart");
      if (runOnStopBuildStage == STAGE_INITIALIZING) attributes.add("runOnStop");
      if (errorHandlerBuildStage == STAGE_INITIALIZING) attributes.add("errorHandler");
      return "Cannot build ManagedScheduledTaskConfig, attribute initializers form cycle " + attributes;
    }
  }

  private Refreshable<Optional<Instant>> untilInitialize() {
    return ManagedScheduledTaskConfig.super.until();
  }

  private Clock clockInitialize() {
    return ManagedScheduledTaskConfig.super.clock();
  }

  private boolean runOnStartInitialize() {
    return ManagedScheduledTaskConfig.super.runOnStart();
  }

  private boolean runOnStopInitialize() {
    return ManagedScheduledTaskConfig.super.runOnStop();
  }

  private java.util.function.Consumer<java.lang.Throwable> errorHandlerInitialize() {
    return ManagedScheduledTaskConfig.super.errorHandler();
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  private final java.util.concurrent.ScheduledExecutorService scheduledExecutorService;
  private final java.lang.Runnable task;
  private final @Nullable java.time.Duration initialDelay;
  private final @Nullable Refreshable<Optional<Duration>> duration;
  private final @Nullable Refreshable<Optional<Duration>> atFixedRate;
  private final @Nullable Refreshable<Optional<Duration>> withFixedDelay;
  private final com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until;
  private final java.time.Clock clock;
  private final boolean runOnStart;
  private final boolean runOnStop;
  private final java.util.function.Consumer<java.lang.Throwable> errorHandler;

  private ImmutableManagedScheduledTaskConfig(ImmutableManagedScheduledTaskConfig.Builder builder) {
    this.scheduledExecutorService = builder.scheduledExecutorService;
    this.task = builder.task;
    this.initialDelay = builder.initialDelay;
    this.duration = builder.duration;
    this.atFixedRate = builder.atFixedRate;
    this.withFixedDelay = builder.withFixedDelay;
    if (builder.until != null) {
      initShim.until(builder.until);
    }
    if (builder.clock != null) {
      initShim.clock(builder.clock);
    }
    if (builder.runOnStartIsSet()) {
      initShim.runOnStart(builder.runOnStart);
    }
    if (builder.runOnStopIsSet()) {
      initShim.runOnStop(builder.runOnStop);
    }
    if (builder.errorHandler != null) {
      initShim.errorHandler(builder.errorHandler);
    }
    this.until = initShim.until();
    this.clock = initShim.clock();
    this.runOnStart = initShim.runOnStart();
    this.runOnStop = initShim.runOnStop();
    this.errorHandler = initShim.errorHandler();
    this.initShim = null;
  }

  private ImmutableManagedScheduledTaskConfig(
      java.util.concurrent.ScheduledExecutorService scheduledExecutorService,
      java.lang.Runnable task,
      @Nullable java.time.Duration initialDelay,
      @Nullable Refreshable<Optional<Duration>> duration,
      @Nullable Refreshable<Optional<Duration>> atFixedRate,
      @Nullable Refreshable<Optional<Duration>> withFixedDelay,
      com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until,
      java.time.Clock clock,
      boolean runOnStart,
      boolean runOnStop,
      java.util.function.Consumer<java.lang.Throwable> errorHandler) {
    this.scheduledExecutorService = scheduledExecutorService;
    this.task = task;
    this.initialDelay = initialDelay;
    this.duration = duration;
    this.atFixedRate = atFixedRate;
    this.withFixedDelay = withFixedDelay;
    this.until = until;
    this.clock = clock;
    this.runOnStart = runOnStart;
    this.runOnStop = runOnStop;
    this.errorHandler = errorHandler;
    this.initShim = null;
  }

  /**
   * @return The value of the {@code scheduledExecutorService} attribute
   */
  @Override
  public java.util.concurrent.ScheduledExecutorService scheduledExecutorService() {
    return scheduledExecutorService;
  }

  /**
   * @return The value of the {@code task} attribute
   */
  @Override
  public java.lang.Runnable task() {
    return task;
  }

  /**
   * @return The value of the {@code initialDelay} attribute
   */
  @Override
  public Optional<Duration> initialDelay() {
    return Optional.ofNullable(initialDelay);
  }

  /**
   * @return The value of the {@code duration} attribute
   */
  @Override
  @Deprecated
  public @Nullable Refreshable<Optional<Duration>> duration() {
    return duration;
  }

  /**
   * @return The value of the {@code atFixedRate} attribute
   */
  @Override
  public @Nullable Refreshable<Optional<Duration>> atFixedRate() {
    return atFixedRate;
  }

  /**
   * @return The value of the {@code withFixedDelay} attribute
   */
  @Override
  public @Nullable Refreshable<Optional<Duration>> withFixedDelay() {
    return withFixedDelay;
  }

  /**
   * @return The value of the {@code until} attribute
   */
  @Override
  public com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.until()
        : this.until;
  }

  /**
   * @return The value of the {@code clock} attribute
   */
  @Override
  public java.time.Clock clock() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.clock()
        : this.clock;
  }

  /**
   * @return The value of the {@code runOnStart} attribute
   */
  @Override
  public boolean runOnStart() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.runOnStart()
        : this.runOnStart;
  }

  /**
   * @return The value of the {@code runOnStop} attribute
   */
  @Override
  public boolean runOnStop() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.runOnStop()
        : this.runOnStop;
  }

  /**
   * @return The value of the {@code errorHandler} attribute
   */
  @Override
  public java.util.function.Consumer<java.lang.Throwable> errorHandler() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.errorHandler()
        : this.errorHandler;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#scheduledExecutorService() scheduledExecutorService} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for scheduledExecutorService
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withScheduledExecutorService(java.util.concurrent.ScheduledExecutorService value) {
    if (this.scheduledExecutorService == value) return this;
    java.util.concurrent.ScheduledExecutorService newValue = java.util.Objects.requireNonNull(value, "scheduledExecutorService");
    return new ImmutableManagedScheduledTaskConfig(newValue, this.task, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#task() task} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for task
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withTask(java.lang.Runnable value) {
    if (this.task == value) return this;
    java.lang.Runnable newValue = java.util.Objects.requireNonNull(value, "task");
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, newValue, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link ManagedScheduledTaskConfig#initialDelay() initialDelay} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for initialDelay
   * @return A modified copy of {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withInitialDelay(java.time.Duration value) {
    @Nullable java.time.Duration newValue = java.util.Objects.requireNonNull(value, "initialDelay");
    if (this.initialDelay == newValue) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, newValue, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link ManagedScheduledTaskConfig#initialDelay() initialDelay} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for initialDelay
   * @return A modified copy of {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withInitialDelay(Optional<? extends java.time.Duration> optional) {
    @Nullable java.time.Duration value = optional.orElse(null);
    if (this.initialDelay == value) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, value, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#duration() duration} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for duration (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  @Deprecated
  public final ImmutableManagedScheduledTaskConfig withDuration(@Nullable Refreshable<Optional<Duration>> value) {
    if (this.duration == value) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, value, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#atFixedRate() atFixedRate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for atFixedRate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withAtFixedRate(@Nullable Refreshable<Optional<Duration>> value) {
    if (this.atFixedRate == value) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, value, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#withFixedDelay() withFixedDelay} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for withFixedDelay (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withWithFixedDelay(@Nullable Refreshable<Optional<Duration>> value) {
    if (this.withFixedDelay == value) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, this.atFixedRate, value, this.until, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#until() until} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for until
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withUntil(com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> value) {
    if (this.until == value) return this;
    com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> newValue = java.util.Objects.requireNonNull(value, "until");
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, newValue, this.clock, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#clock() clock} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for clock
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withClock(java.time.Clock value) {
    if (this.clock == value) return this;
    java.time.Clock newValue = java.util.Objects.requireNonNull(value, "clock");
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, this.until, newValue, this.runOnStart, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#runOnStart() runOnStart} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for runOnStart
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withRunOnStart(boolean value) {
    if (this.runOnStart == value) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, value, this.runOnStop, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#runOnStop() runOnStop} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for runOnStop
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withRunOnStop(boolean value) {
    if (this.runOnStop == value) return this;
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, value, this.errorHandler);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ManagedScheduledTaskConfig#errorHandler() errorHandler} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for errorHandler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableManagedScheduledTaskConfig withErrorHandler(java.util.function.Consumer<java.lang.Throwable> value) {
    if (this.errorHandler == value) return this;
    java.util.function.Consumer<java.lang.Throwable> newValue = java.util.Objects.requireNonNull(value, "errorHandler");
    return new ImmutableManagedScheduledTaskConfig(this.scheduledExecutorService, this.task, this.initialDelay, this.duration, this.atFixedRate, this.withFixedDelay, this.until, this.clock, this.runOnStart, this.runOnStop, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableManagedScheduledTaskConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableManagedScheduledTaskConfig
        && equalTo(0, (ImmutableManagedScheduledTaskConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableManagedScheduledTaskConfig another) {
    return scheduledExecutorService.equals(another.scheduledExecutorService)
        && task.equals(another.task)
        && Objects.equals(initialDelay, another.initialDelay)
        && Objects.equals(duration, another.duration)
        && Objects.equals(atFixedRate, another.atFixedRate)
        && Objects.equals(withFixedDelay, another.withFixedDelay)
        && until.equals(another.until)
        && clock.equals(another.clock)
        && runOnStart == another.runOnStart
        && runOnStop == another.runOnStop
        && errorHandler.equals(another.errorHandler);
  }

  /**
   * Computes a hash code from attributes: {@code scheduledExecutorService}, {@code task}, {@code initialDelay}, {@code duration}, {@code atFixedRate}, {@code withFixedDelay}, {@code until}, {@code clock}, {@code runOnStart}, {@code runOnStop}, {@code errorHandler}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + scheduledExecutorService.hashCode();
    h += (h << 5) + task.hashCode();
    h += (h << 5) + Objects.hashCode(initialDelay);
    h += (h << 5) + Objects.hashCode(duration);
    h += (h << 5) + Objects.hashCode(atFixedRate);
    h += (h << 5) + Objects.hashCode(withFixedDelay);
    h += (h << 5) + until.hashCode();
    h += (h << 5) + clock.hashCode();
    h += (h << 5) + Boolean.hashCode(runOnStart);
    h += (h << 5) + Boolean.hashCode(runOnStop);
    h += (h << 5) + errorHandler.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ManagedScheduledTaskConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("ManagedScheduledTaskConfig{");
    builder.append("scheduledExecutorService=").append(scheduledExecutorService);
    builder.append(", ");
    builder.append("task=").append(task);
    if (initialDelay != null) {
      builder.append(", ");
      builder.append("initialDelay=").append(initialDelay);
    }
    if (duration != null) {
      builder.append(", ");
      builder.append("duration=").append(duration);
    }
    if (atFixedRate != null) {
      builder.append(", ");
      builder.append("atFixedRate=").append(atFixedRate);
    }
    if (withFixedDelay != null) {
      builder.append(", ");
      builder.append("withFixedDelay=").append(withFixedDelay);
    }
    builder.append(", ");
    builder.append("until=").append(until);
    builder.append(", ");
    builder.append("clock=").append(clock);
    builder.append(", ");
    builder.append("runOnStart=").append(runOnStart);
    builder.append(", ");
    builder.append("runOnStop=").append(runOnStop);
    builder.append(", ");
    builder.append("errorHandler=").append(errorHandler);
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link ManagedScheduledTaskConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ManagedScheduledTaskConfig instance
   */
  public static ManagedScheduledTaskConfig copyOf(ManagedScheduledTaskConfig instance) {
    if (instance instanceof ImmutableManagedScheduledTaskConfig) {
      return (ImmutableManagedScheduledTaskConfig) instance;
    }
    return new ManagedScheduledTaskConfig.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ManagedScheduledTaskConfig ManagedScheduledTaskConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "ManagedScheduledTaskConfig",
      generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_SCHEDULED_EXECUTOR_SERVICE = 0x1L;
    private static final long INIT_BIT_TASK = 0x2L;
    private static final long OPT_BIT_RUN_ON_START = 0x1L;
    private static final long OPT_BIT_RUN_ON_STOP = 0x2L;
    private long initBits = 0x3L;
    private long optBits;

    private @Nullable java.util.concurrent.ScheduledExecutorService scheduledExecutorService;
    private @Nullable java.lang.Runnable task;
    private @Nullable java.time.Duration initialDelay;
    private @Nullable Refreshable<Optional<Duration>> duration;
    private @Nullable Refreshable<Optional<Duration>> atFixedRate;
    private @Nullable Refreshable<Optional<Duration>> withFixedDelay;
    private @Nullable com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until;
    private @Nullable java.time.Clock clock;
    private boolean runOnStart;
    private boolean runOnStop;
    private @Nullable java.util.function.Consumer<java.lang.Throwable> errorHandler;

    /**
     * Creates a builder for {@link ManagedScheduledTaskConfig ManagedScheduledTaskConfig}.
     * <pre>
     * new ManagedScheduledTaskConfig.Builder()
     *    .scheduledExecutorService(java.util.concurrent.ScheduledExecutorService) // required {@link ManagedScheduledTaskConfig#scheduledExecutorService() scheduledExecutorService}
     *    .task(Runnable) // required {@link ManagedScheduledTaskConfig#task() task}
     *    .initialDelay(java.time.Duration) // optional {@link ManagedScheduledTaskConfig#initialDelay() initialDelay}
     *    .atFixedRate(com.palantir.refreshable.Refreshable&lt;java.util.Optional&lt;java.time.Duration&gt;&gt;) // optional {@link ManagedScheduledTaskConfig#atFixedRate() atFixedRate}
     *    .withFixedDelay(com.palantir.refreshable.Refreshable&lt;java.util.Optional&lt;java.time.Duration&gt;&gt;) // optional {@link ManagedScheduledTaskConfig#withFixedDelay() withFixedDelay}
     *    .until(com.palantir.refreshable.Refreshable&lt;java.util.Optional&lt;java.time.Instant&gt;&gt;) // optional {@link ManagedScheduledTaskConfig#until() until}
     *    .clock(java.time.Clock) // optional {@link ManagedScheduledTaskConfig#clock() clock}
     *    .runOnStart(boolean) // optional {@link ManagedScheduledTaskConfig#runOnStart() runOnStart}
     *    .runOnStop(boolean) // optional {@link ManagedScheduledTaskConfig#runOnStop() runOnStop}
     *    .errorHandler(java.util.function.Consumer&lt;java.lang.Throwable&gt;) // optional {@link ManagedScheduledTaskConfig#errorHandler() errorHandler}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof ManagedScheduledTaskConfig.Builder)) throw new UnsupportedOperationException("Use: new ManagedScheduledTaskConfig.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code ManagedScheduledTaskConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder from(ManagedScheduledTaskConfig instance) {
      Objects.requireNonNull(instance, "instance");
      scheduledExecutorService(instance.scheduledExecutorService());
      task(instance.task());
      Optional<Duration> initialDelayOptional = instance.initialDelay();
      if (initialDelayOptional.isPresent()) {
        initialDelay(initialDelayOptional);
      }
      Refreshable<Optional<Duration>> durationValue = instance.duration();
      if (durationValue != null) {
        duration(durationValue);
      }
      Refreshable<Optional<Duration>> atFixedRateValue = instance.atFixedRate();
      if (atFixedRateValue != null) {
        atFixedRate(atFixedRateValue);
      }
      Refreshable<Optional<Duration>> withFixedDelayValue = instance.withFixedDelay();
      if (withFixedDelayValue != null) {
        withFixedDelay(withFixedDelayValue);
      }
      until(instance.until());
      clock(instance.clock());
      runOnStart(instance.runOnStart());
      runOnStop(instance.runOnStop());
      errorHandler(instance.errorHandler());
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#scheduledExecutorService() scheduledExecutorService} attribute.
     * @param scheduledExecutorService The value for scheduledExecutorService 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder scheduledExecutorService(java.util.concurrent.ScheduledExecutorService scheduledExecutorService) {
      this.scheduledExecutorService = Objects.requireNonNull(scheduledExecutorService, "scheduledExecutorService");
      initBits &= ~INIT_BIT_SCHEDULED_EXECUTOR_SERVICE;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#task() task} attribute.
     * @param task The value for task 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder task(java.lang.Runnable task) {
      this.task = Objects.requireNonNull(task, "task");
      initBits &= ~INIT_BIT_TASK;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the optional value {@link ManagedScheduledTaskConfig#initialDelay() initialDelay} to initialDelay.
     * @param initialDelay The value for initialDelay
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder initialDelay(java.time.Duration initialDelay) {
      this.initialDelay = Objects.requireNonNull(initialDelay, "initialDelay");
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the optional value {@link ManagedScheduledTaskConfig#initialDelay() initialDelay} to initialDelay.
     * @param initialDelay The value for initialDelay
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder initialDelay(Optional<? extends java.time.Duration> initialDelay) {
      this.initialDelay = initialDelay.orElse(null);
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#duration() duration} attribute.
     * @param duration The value for duration (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @Deprecated
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder duration(@Nullable Refreshable<Optional<Duration>> duration) {
      this.duration = duration;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#atFixedRate() atFixedRate} attribute.
     * @param atFixedRate The value for atFixedRate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder atFixedRate(@Nullable Refreshable<Optional<Duration>> atFixedRate) {
      this.atFixedRate = atFixedRate;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#withFixedDelay() withFixedDelay} attribute.
     * @param withFixedDelay The value for withFixedDelay (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder withFixedDelay(@Nullable Refreshable<Optional<Duration>> withFixedDelay) {
      this.withFixedDelay = withFixedDelay;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#until() until} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ManagedScheduledTaskConfig#until() until}.</em>
     * @param until The value for until 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder until(com.palantir.refreshable.Refreshable<java.util.Optional<java.time.Instant>> until) {
      this.until = Objects.requireNonNull(until, "until");
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#clock() clock} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ManagedScheduledTaskConfig#clock() clock}.</em>
     * @param clock The value for clock 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder clock(java.time.Clock clock) {
      this.clock = Objects.requireNonNull(clock, "clock");
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#runOnStart() runOnStart} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ManagedScheduledTaskConfig#runOnStart() runOnStart}.</em>
     * @param runOnStart The value for runOnStart 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder runOnStart(boolean runOnStart) {
      this.runOnStart = runOnStart;
      optBits |= OPT_BIT_RUN_ON_START;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#runOnStop() runOnStop} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ManagedScheduledTaskConfig#runOnStop() runOnStop}.</em>
     * @param runOnStop The value for runOnStop 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder runOnStop(boolean runOnStop) {
      this.runOnStop = runOnStop;
      optBits |= OPT_BIT_RUN_ON_STOP;
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Initializes the value for the {@link ManagedScheduledTaskConfig#errorHandler() errorHandler} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ManagedScheduledTaskConfig#errorHandler() errorHandler}.</em>
     * @param errorHandler The value for errorHandler 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ManagedScheduledTaskConfig.Builder errorHandler(java.util.function.Consumer<java.lang.Throwable> errorHandler) {
      this.errorHandler = Objects.requireNonNull(errorHandler, "errorHandler");
      return (ManagedScheduledTaskConfig.Builder) this;
    }

    /**
     * Builds a new {@link ManagedScheduledTaskConfig ManagedScheduledTaskConfig}.
     * @return An immutable instance of ManagedScheduledTaskConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ManagedScheduledTaskConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableManagedScheduledTaskConfig(this);
    }

    private boolean runOnStartIsSet() {
      return (optBits & OPT_BIT_RUN_ON_START) != 0;
    }

    private boolean runOnStopIsSet() {
      return (optBits & OPT_BIT_RUN_ON_STOP) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SCHEDULED_EXECUTOR_SERVICE) != 0) attributes.add("scheduledExecutorService");
      if ((initBits & INIT_BIT_TASK) != 0) attributes.add("task");
      return "Cannot build ManagedScheduledTaskConfig, some of required attributes are not set " + attributes;
    }
  }
}
