package com.palantir.witchcraft.jackson;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.witchcraft.jackson.Discovered.Failure;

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
 * Immutable implementation of {@link Discovered.Failure}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableFailure.builder()}.
 */
@Generated(from = "Discovered.Failure", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
final class ImmutableFailure implements Discovered.Failure {
  private final String node;
  private final String message;

  private ImmutableFailure(String node, String message) {
    this.node = Objects.requireNonNull(node, "node");
    this.message = Objects.requireNonNull(message, "message");
  }

  private ImmutableFailure(ImmutableFailure original, String node, String message) {
    this.node = node;
    this.message = message;
  }

  /**
   * Simple name of the type that failed to deserialize.
   * @return The value of the {@code node} attribute
   */
  @Override
  public String node() {
    return node;
  }

  /**
   * A safe message describing why deserialization failed.
   * @return The value of the {@code message} attribute
   */
  @Override
  public String message() {
    return message;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Discovered.Failure#node() node} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for node
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFailure withNode(String value) {
    if (this.node.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "node");
    return new ImmutableFailure(this, newValue, this.message);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Discovered.Failure#message() message} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for message
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFailure withMessage(String value) {
    if (this.message.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "message");
    return new ImmutableFailure(this, this.node, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFailure} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFailure
        && equalTo(0, (ImmutableFailure) another);
  }

  private boolean equalTo(int synthetic, ImmutableFailure another) {
    return node.equals(another.node)
        && message.equals(another.message);
  }

  /**
   * Computes a hash code from attributes: {@code node}, {@code message}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + node.hashCode();
    h += (h << 5) + message.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Failure} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Failure{"
        + "node=" + node
        + ", message=" + message
        + "}";
  }

  /**
   * Construct a new immutable {@code Failure} instance.
   * @param node The value for the {@code node} attribute
   * @param message The value for the {@code message} attribute
   * @return An immutable Failure instance
   */
  public static Failure of(String node, String message) {
    return new ImmutableFailure(node, message);
  }

  /**
   * Creates an immutable copy of a {@link Failure} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Failure instance
   */
  public static Failure copyOf(Failure instance) {
    if (instance instanceof ImmutableFailure) {
      return (ImmutableFailure) instance;
    }
    return ImmutableFailure.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFailure ImmutableFailure}.
   * <pre>
   * ImmutableFailure.builder()
   *    .node(String) // required {@link Discovered.Failure#node() node}
   *    .message(String) // required {@link Discovered.Failure#message() message}
   *    .build();
   * </pre>
   * @return A new ImmutableFailure builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFailure ImmutableFailure}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Discovered.Failure", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_NODE = 0x1L;
    private static final long INIT_BIT_MESSAGE = 0x2L;
    private long initBits = 0x3L;

    private @Nullable String node;
    private @Nullable String message;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Failure} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(Failure instance) {
      Objects.requireNonNull(instance, "instance");
      node(instance.node());
      message(instance.message());
      return this;
    }

    /**
     * Initializes the value for the {@link Discovered.Failure#node() node} attribute.
     * @param node The value for node 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder node(String node) {
      this.node = Objects.requireNonNull(node, "node");
      initBits &= ~INIT_BIT_NODE;
      return this;
    }

    /**
     * Initializes the value for the {@link Discovered.Failure#message() message} attribute.
     * @param message The value for message 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder message(String message) {
      this.message = Objects.requireNonNull(message, "message");
      initBits &= ~INIT_BIT_MESSAGE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableFailure ImmutableFailure}.
     * @return An immutable instance of Failure
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public Failure build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFailure(null, node, message);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NODE) != 0) attributes.add("node");
      if ((initBits & INIT_BIT_MESSAGE) != 0) attributes.add("message");
      return "Cannot build Failure, some of required attributes are not set " + attributes;
    }
  }
}
