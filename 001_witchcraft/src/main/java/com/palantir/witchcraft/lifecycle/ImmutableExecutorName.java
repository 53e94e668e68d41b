package com.palantir.witchcraft.lifecycle;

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
 * Immutable implementation of {@link ExecutorName}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableExecutorName.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableExecutorName.of()}.
 */
@Generated(from = "ExecutorName", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
@Immutable
final class ImmutableExecutorName implements ExecutorName {
  private final String get;

  private ImmutableExecutorName(String get) {
    this.get = Objects.requireNonNull(get, "get");
  }

  private ImmutableExecutorName(ImmutableExecutorName original, String get) {
    this.get = get;
  }

  /**
   * @return The value of the {@code get} attribute
   */
  @Override
  public String get() {
    return get;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ExecutorName#get() get} attribute.
   * A value equality check is used to prevent copying of similar value.
   * @param value A new value for get
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableExecutorName withGet(String value) {
    String newValue = Objects.requireNonNull(value, "get");
    if (this.get.equals(newValue)) {
      return this;
    }
    return validate(new ImmutableExecutorName(this, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableExecutorName} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableExecutorName
        && equalTo(0, (ImmutableExecutorName) another);
  }

  private boolean equalTo(int synthetic, ImmutableExecutorName another) {
    return get.equals(another.get);
  }

  /**
   * Computes a hash code from attributes: {@code get}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + get.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ExecutorName} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ExecutorName{"
        + "get=" + get
        + "}";
  }

  /**
   * Construct a new immutable {@code ExecutorName} instance.
   * @param get The value for the {@code get} attribute
   * @return An immutable ExecutorName instance
   */
  public static ExecutorName of(String get) {
    return validate(new ImmutableExecutorName(get));
  }

  private static ImmutableExecutorName validate(ImmutableExecutorName instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link ExecutorName} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ExecutorName instance
   */
  public static ExecutorName copyOf(ExecutorName instance) {
    if (instance instanceof ImmutableExecutorName) {
      return (ImmutableExecutorName) instance;
    }
    return ImmutableExecutorName.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableExecutorName ImmutableExecutorName}.
   * <pre>
   * ImmutableExecutorName.builder()
   *    .get(String) // required {@link ExecutorName#get() get}
   *    .build();
   * </pre>
   * @return A new ImmutableExecutorName builder
   */
  public static ImmutableExecutorName.Builder builder() {
    return new ImmutableExecutorName.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableExecutorName ImmutableExecutorName}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ExecutorName", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_GET = 0x1L;
    private long initBits = 0x1L;

    private @Nullable String get;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ExecutorName} instance.
     * But does not consider read-only values (such as check-derived attributes) for builder initialization.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ImmutableExecutorName.Builder from(ExecutorName instance) {
      Objects.requireNonNull(instance, "instance");
      get(instance.get());
      return this;
    }

    /**
     * Initializes the value for the {@link ExecutorName#get() get} attribute.
     * @param get The value for get 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ImmutableExecutorName.Builder get(String get) {
      this.get = Objects.requireNonNull(get, "get");
      initBits &= ~INIT_BIT_GET;
      return this;
    }

    /**
     * Builds a new {@link ImmutableExecutorName ImmutableExecutorName}.
     * @return An immutable instance of ExecutorName
     * @throws IllegalStateException if any required attributes are missing
     */
    public ExecutorName build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableExecutorName.validate(new ImmutableExecutorName(null, get));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_GET) != 0) attributes.add("get");
      return "Cannot build ExecutorName, some of required attributes are not set " + attributes;
    }
  }
}
