package com.palantir.witchcraft.health;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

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

@ParametersAreNonnullByDefault
@Generated(from = "InvalidConfigOverridesHealthCheck.PropertyOverride", generator = "Immutables")
@SuppressWarnings({"all" })
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
final class ImmutablePropertyOverride implements InvalidConfigOverridesHealthCheck.PropertyOverride {
  private final @Nullable Object value;
  private final String message;

  private ImmutablePropertyOverride(@Nullable Object value, String message) {
    this.value = value;
    this.message = message;
  }

  /**
   * @return The value of the {@code value} attribute
   */
  @JsonProperty
  @Override
  public Optional<Object> value() {
    return Optional.ofNullable(value);
  }

  /**
   * @return The value of the {@code message} attribute
   */
  @JsonProperty
  @Override
  public String message() {
    return message;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvalidConfigOverridesHealthCheck.PropertyOverride#value() value} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for value
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePropertyOverride withValue(Object value) {
    @Nullable Object newValue = Objects.requireNonNull(value, "value");
    if (this.value == newValue) return this;
    return new ImmutablePropertyOverride(newValue, this.message);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link InvalidConfigOverridesHealthCheck.PropertyOverride#value() value} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for value
   * @return A modified copy of {@code this} object
   */
  public final ImmutablePropertyOverride withValue(Optional<?extends Object> optional) {
    @Nullable Object value = optional.orElse(null);
    if (this.value == value) return this;
    return new ImmutablePropertyOverride(value, this.message);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InvalidConfigOverridesHealthCheck.PropertyOverride#message() message} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for message
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePropertyOverride withMessage(String value) {
    String newValue = Objects.requireNonNull(value, "message");
    if (this.message.equals(newValue)) return this;
    return new ImmutablePropertyOverride(this.value, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePropertyOverride
        && equalTo(0, (ImmutablePropertyOverride) another);
  }

  private boolean equalTo(int synthetic, ImmutablePropertyOverride another) {
    return Objects.equals(value, another.value)
        && message.equals(another.message);
  }

  /**
   * Computes a hash code from attributes: {@code value}, {@code message}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(value);
    h += (h << 5) + message.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PropertyOverride} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("PropertyOverride{");
    if (value != null) {
      builder.append("value=").append(value);
    }
    if (builder.length() > 17) builder.append(", ");
    builder.append("message=").append(message);
    return builder.append("}").toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "InvalidConfigOverridesHealthCheck.PropertyOverride", generator = "Immutables")
  static final class Json implements InvalidConfigOverridesHealthCheck.PropertyOverride {
    @Nullable Optional<Object> value = Optional.empty();
    @Nullable String message;
    @JsonProperty
    public void setValue(Optional<Object> value) {
      this.value = value;
    }
    @JsonProperty
    public void setMessage(String message) {
      this.message = message;
    }
    @Override
    public Optional<Object> value() { throw new UnsupportedOperationException(); }
    @Override
    public String message() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePropertyOverride fromJson(Json json) {
    Builder builder = ImmutablePropertyOverride.builder();
    if (json.value != null) {
      builder.value(json.value);
    }
    if (json.message != null) {
      builder.message(json.message);
    }
    return (ImmutablePropertyOverride) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link InvalidConfigOverridesHealthCheck.PropertyOverride} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PropertyOverride instance
   */
  public static InvalidConfigOverridesHealthCheck.PropertyOverride copyOf(InvalidConfigOverridesHealthCheck.PropertyOverride instance) {
    if (instance instanceof ImmutablePropertyOverride) {
      return (ImmutablePropertyOverride) instance;
    }
    return ImmutablePropertyOverride.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePropertyOverride ImmutablePropertyOverride}.
   * <pre>
   * ImmutablePropertyOverride.builder()
   *    .value(Object) // optional {@link InvalidConfigOverridesHealthCheck.PropertyOverride#value() value}
   *    .message(String) // required {@link InvalidConfigOverridesHealthCheck.PropertyOverride#message() message}
   *    .build();
   * </pre>
   * @return A new ImmutablePropertyOverride builder
   */
  public static ImmutablePropertyOverride.Builder builder() {
    return new ImmutablePropertyOverride.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePropertyOverride ImmutablePropertyOverride}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "InvalidConfigOverridesHealthCheck.PropertyOverride", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_MESSAGE = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Object value;
    private @Nullable String message;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PropertyOverride} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(InvalidConfigOverridesHealthCheck.PropertyOverride instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<Object> valueOptional = instance.value();
      if (valueOptional.isPresent()) {
        value(valueOptional);
      }
      message(instance.message());
      return this;
    }

    /**
     * Initializes the value for the {@link InvalidConfigOverridesHealthCheck.PropertyOverride#value() value} attribute.
     * @param value The value for value 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder value(Object value) {
      this.value = Objects.requireNonNull(value, "value");
      return this;
    }

    /**
     * Sets or replaces an optional value for the {@link InvalidConfigOverridesHealthCheck.PropertyOverride#value() value} attribute.
     * @param value The value for value
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty
    @CanIgnoreReturnValue 
    public final Builder value(Optional<? extends Object> value) {
      this.value = value.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link InvalidConfigOverridesHealthCheck.PropertyOverride#message() message} attribute.
     * @param message The value for message 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty
    @CanIgnoreReturnValue 
    public final Builder message(String message) {
      this.message = Objects.requireNonNull(message, "message");
      initBits &= ~INIT_BIT_MESSAGE;
      return this;
    }

    /**
     * Builds a new {@link ImmutablePropertyOverride ImmutablePropertyOverride}.
     * @return An immutable instance of PropertyOverride
     * @throws IllegalStateException if any required attributes are missing
     */
    public InvalidConfigOverridesHealthCheck.PropertyOverride build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePropertyOverride(value, message);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MESSAGE) != 0) attributes.add("message");
      return "Cannot build PropertyOverride, some of required attributes are not set " + attributes;
    }
  }
}
