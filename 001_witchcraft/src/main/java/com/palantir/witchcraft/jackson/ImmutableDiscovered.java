package com.palantir.witchcraft.jackson;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Discovered}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDiscovered.builder()}.
 */
@Generated(from = "Discovered", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
final class ImmutableDiscovered<T> implements Discovered<T> {
  private final @Nullable T success;
  private final @Nullable Failure failure;

  private ImmutableDiscovered(
      @Nullable T success,
      @Nullable Failure failure) {
    this.success = success;
    this.failure = failure;
  }

  /**
   * @return The value of the {@code success} attribute
   */
  @Override
  public Optional<T> success() {
    return Optional.ofNullable(success);
  }

  /**
   * @return The value of the {@code failure} attribute
   */
  @Override
  public Optional<Failure> failure() {
    return Optional.ofNullable(failure);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Discovered#success() success} attribute.
   * @param value A new value for success
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiscovered<T> withSuccess(T value) {
    @Nullable T newValue = Objects.requireNonNull(value, "success");
    if (this.success == newValue) return this;
    return validate(new ImmutableDiscovered<>(newValue, this.failure));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Discovered#success() success} attribute.
   * @param optional A value for success
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiscovered<T> withSuccess(Optional<? extends T> optional) {
    @Nullable T value = optional.orElse(null);
    if (this.success == value) return this;
    return validate(new ImmutableDiscovered<>(value, this.failure));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Discovered#failure() failure} attribute.
   * @param value A new value for failure
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiscovered<T> withFailure(Failure value) {
    @Nullable Failure newValue = Objects.requireNonNull(value, "failure");
    if (this.failure == newValue) return this;
    return validate(new ImmutableDiscovered<>(this.success, newValue));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Discovered#failure() failure} attribute.
   * @param optional A value for failure
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiscovered<T> withFailure(Optional<? extends Failure> optional) {
    @Nullable Failure value = optional.orElse(null);
    if (this.failure == value) return this;
    return validate(new ImmutableDiscovered<>(this.success, value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDiscovered} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDiscovered<?>
        && equalTo(0, (ImmutableDiscovered<?>) another);
  }

  private boolean equalTo(int synthetic, ImmutableDiscovered<?> another) {
    return Objects.equals(success, another.success)
        && Objects.equals(failure, another.failure);
  }

  /**
   * Computes a hash code from attributes: {@code success}, {@code failure}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(success);
    h += (h << 5) + Objects.hashCode(failure);
    return h;
  }

  /**
   * Prints the immutable value {@code Discovered} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("Discovered{");
    if (success != null) {
      builder.append("success=").append(success);
    }
    if (failure != null) {
      if (builder.length() > 11) builder.append(", ");
      builder.append("failure=").append(failure);
    }
    return builder.append("}").toString();
  }

  private static <T> ImmutableDiscovered<T> validate(ImmutableDiscovered<T> instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link Discovered} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable Discovered instance
   */
  public static <T> Discovered<T> copyOf(Discovered<T> instance) {
    if (instance instanceof ImmutableDiscovered<?>) {
      return (ImmutableDiscovered<T>) instance;
    }
    return ImmutableDiscovered.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDiscovered ImmutableDiscovered}.
   * <pre>
   * ImmutableDiscovered.&lt;T&gt;builder()
   *    .success(T | Optional[T]) // optional {@link Discovered#success() success}
   *    .failure(com.palantir.witchcraft.jackson.Discovered.Failure | Optional[com.palantir.witchcraft.jackson.Discovered.Failure]) // optional {@link Discovered#failure() failure}
   *    .build();
   * </pre>
   * @param <T> generic parameter T
   * @return A new ImmutableDiscovered builder
   */
  public static <T> Builder<T> builder() {
    return new Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableDiscovered ImmutableDiscovered}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Discovered", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder<T> {
    private @Nullable T success;
    private @Nullable Failure failure;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Discovered} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder<T> from(Discovered<T> instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<T> successOptional = instance.success();
      if (successOptional.isPresent()) {
        success(successOptional);
      }
      Optional<Failure> failureOptional = instance.failure();
      if (failureOptional.isPresent()) {
        failure(failureOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Discovered#success() success} attribute.
     * @param success The value for success 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder<T> success(T success) {
      this.success = Objects.requireNonNull(success, "success");
      return this;
    }

    /**
     * Initializes the optional value {@link Discovered#success() success} to success.
     * @param success The value for success
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder<T> success(Optional<? extends T> success) {
      this.success = success.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Discovered#failure() failure} attribute.
     * @param failure The value for failure 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder<T> failure(Failure failure) {
      this.failure = Objects.requireNonNull(failure, "failure");
      return this;
    }

    /**
     * Initializes the optional value {@link Discovered#failure() failure} to failure.
     * @param failure The value for failure
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder<T> failure(Optional<? extends Failure> failure) {
      this.failure = failure.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableDiscovered ImmutableDiscovered}.
     * @return An immutable instance of Discovered
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public Discovered<T> build() {
      return ImmutableDiscovered.validate(new ImmutableDiscovered<>(success, failure));
    }
  }
}
