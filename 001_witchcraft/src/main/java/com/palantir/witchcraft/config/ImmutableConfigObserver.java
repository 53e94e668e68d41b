package com.palantir.witchcraft.config;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Configuration.ConfigObserver}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableConfigObserver.builder()}.
 */
@Generated(from = "Configuration.ConfigObserver", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableConfigObserver extends Configuration.ConfigObserver {
  private final AtomicReference<Throwable> runtimeConfigThrowable;
  private final ScheduledExecutorService executor;
  private final Path runtimeConfigPath;

  private ImmutableConfigObserver(
      AtomicReference<Throwable> runtimeConfigThrowable,
      ScheduledExecutorService executor,
      Path runtimeConfigPath) {
    this.runtimeConfigThrowable = runtimeConfigThrowable;
    this.executor = executor;
    this.runtimeConfigPath = runtimeConfigPath;
  }

  /**
   * Holds the most recent deserialization failure. It is null once a later parse succeeds.
   */
  @Override
  public AtomicReference<Throwable> runtimeConfigThrowable() {
    return runtimeConfigThrowable;
  }

  /**
   * @return The value of the {@code executor} attribute
   */
  @Override
  public ScheduledExecutorService executor() {
    return executor;
  }

  /**
   * @return The value of the {@code runtimeConfigPath} attribute
   */
  @Override
  public Path runtimeConfigPath() {
    return runtimeConfigPath;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Configuration.ConfigObserver#runtimeConfigThrowable() runtimeConfigThrowable} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for runtimeConfigThrowable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfigObserver withRuntimeConfigThrowable(AtomicReference<Throwable> value) {
    if (this.runtimeConfigThrowable == value) return this;
    AtomicReference<Throwable> newValue = Objects.requireNonNull(value, "runtimeConfigThrowable");
    return new ImmutableConfigObserver(newValue, this.executor, this.runtimeConfigPath);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Configuration.ConfigObserver#executor() executor} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for executor
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfigObserver withExecutor(ScheduledExecutorService value) {
    if (this.executor == value) return this;
    ScheduledExecutorService newValue = Objects.requireNonNull(value, "executor");
    return new ImmutableConfigObserver(this.runtimeConfigThrowable, newValue, this.runtimeConfigPath);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Configuration.ConfigObserver#runtimeConfigPath() runtimeConfigPath} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for runtimeConfigPath
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfigObserver withRuntimeConfigPath(Path value) {
    if (this.runtimeConfigPath == value) return this;
    Path newValue = Objects.requireNonNull(value, "runtimeConfigPath");
    return new ImmutableConfigObserver(this.runtimeConfigThrowable, this.executor, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableConfigObserver} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableConfigObserver
        && equalTo(0, (ImmutableConfigObserver) another);
  }

  private boolean equalTo(int synthetic, ImmutableConfigObserver another) {
    return runtimeConfigThrowable.equals(another.runtimeConfigThrowable)
        && executor.equals(another.executor)
        && runtimeConfigPath.equals(another.runtimeConfigPath);
  }

  /**
   * Computes a hash code from attributes: {@code runtimeConfigThrowable}, {@code executor}, {@code runtimeConfigPath}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + runtimeConfigThrowable.hashCode();
    h += (h << 5) + executor.hashCode();
    h += (h << 5) + runtimeConfigPath.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ConfigObserver} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ConfigObserver{"
        + "runtimeConfigThrowable=" + runtimeConfigThrowable
        + ", executor=" + executor
        + ", runtimeConfigPath=" + runtimeConfigPath
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Configuration.ConfigObserver} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ConfigObserver instance
   */
  public static ImmutableConfigObserver copyOf(Configuration.ConfigObserver instance) {
    if (instance instanceof ImmutableConfigObserver) {
      return (ImmutableConfigObserver) instance;
    }
    return ImmutableConfigObserver.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableConfigObserver ImmutableConfigObserver}.
   * <pre>
   * ImmutableConfigObserver.builder()
   *    .runtimeConfigThrowable(concurrent.atomic.AtomicReference&amp;lt;Throwable&amp;gt;) // required {@link Configuration.ConfigObserver#runtimeConfigThrowable() runtimeConfigThrowable}
   *    .executor(concurrent.ScheduledExecutorService) // required {@link Configuration.ConfigObserver#executor() executor}
   *    .runtimeConfigPath(java.nio.file.Path) // required {@link Configuration.ConfigObserver#runtimeConfigPath() runtimeConfigPath}
   *    .build();
   * </pre>
   * @return A new ImmutableConfigObserver builder
   */
  public static ImmutableConfigObserver.Builder builder() {
    return new ImmutableConfigObserver.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableConfigObserver ImmutableConfigObserver}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Configuration.ConfigObserver", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_RUNTIME_CONFIG_THROWABLE = 0x1L;
    private static final long INIT_BIT_EXECUTOR = 0x2L;
    private static final long INIT_BIT_RUNTIME_CONFIG_PATH = 0x4L;
    private long initBits = 0x7L;

    private @Nullable AtomicReference<Throwable> runtimeConfigThrowable;
    private @Nullable ScheduledExecutorService executor;
    private @Nullable Path runtimeConfigPath;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ConfigObserver} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Configuration.ConfigObserver instance) {
      Objects.requireNonNull(instance, "instance");
      this.runtimeConfigThrowable(instance.runtimeConfigThrowable());
      this.executor(instance.executor());
      this.runtimeConfigPath(instance.runtimeConfigPath());
      return this;
    }

    /**
     * Initializes the value for the {@link Configuration.ConfigObserver#runtimeConfigThrowable() runtimeConfigThrowable} attribute.
     * @param runtimeConfigThrowable The value for runtimeConfigThrowable 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder runtimeConfigThrowable(AtomicReference<Throwable> runtimeConfigThrowable) {
      this.runtimeConfigThrowable = Objects.requireNonNull(runtimeConfigThrowable, "runtimeConfigThrowable");
      initBits &= ~INIT_BIT_RUNTIME_CONFIG_THROWABLE;
      return this;
    }

    /**
     * Initializes the value for the {@link Configuration.ConfigObserver#executor() executor} attribute.
     * @param executor The value for executor 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder executor(ScheduledExecutorService executor) {
      this.executor = Objects.requireNonNull(executor, "executor");
      initBits &= ~INIT_BIT_EXECUTOR;
      return this;
    }

    /**
     * Initializes the value for the {@link Configuration.ConfigObserver#runtimeConfigPath() runtimeConfigPath} attribute.
     * @param runtimeConfigPath The value for runtimeConfigPath 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder runtimeConfigPath(Path runtimeConfigPath) {
      this.runtimeConfigPath = Objects.requireNonNull(runtimeConfigPath, "runtimeConfigPath");
      initBits &= ~INIT_BIT_RUNTIME_CONFIG_PATH;
      return this;
    }

    /**
     * Builds a new {@link ImmutableConfigObserver ImmutableConfigObserver}.
     * @return An immutable instance of ConfigObserver
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableConfigObserver build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableConfigObserver(runtimeConfigThrowable, executor, runtimeConfigPath);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_RUNTIME_CONFIG_THROWABLE) != 0) attributes.add("runtimeConfigThrowable");
      if ((initBits & INIT_BIT_EXECUTOR) != 0) attributes.add("executor");
      if ((initBits & INIT_BIT_RUNTIME_CONFIG_PATH) != 0) attributes.add("runtimeConfigPath");
      return "Cannot build ConfigObserver, some of required attributes are not set " + attributes;
    }
  }
}
