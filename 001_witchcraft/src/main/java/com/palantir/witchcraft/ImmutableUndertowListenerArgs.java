package com.palantir.witchcraft;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import io.undertow.server.HttpHandler;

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
 * Immutable implementation of {@link SimpleUndertow.UndertowListenerArgs}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableUndertowListenerArgs.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "SimpleUndertow.UndertowListenerArgs", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableUndertowListenerArgs implements SimpleUndertow.UndertowListenerArgs {
  private final HttpHandler handler;
  private final int port;

  private ImmutableUndertowListenerArgs(HttpHandler handler, int port) {
    this.handler = handler;
    this.port = port;
  }

  /**
   * @return The value of the {@code handler} attribute
   */
  @Override
  public HttpHandler handler() {
    return handler;
  }

  /**
   * @return The value of the {@code port} attribute
   */
  @Override
  public int port() {
    return port;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowListenerArgs#handler() handler} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for handler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowListenerArgs withHandler(HttpHandler value) {
    if (this.handler == value) return this;
    HttpHandler newValue = Objects.requireNonNull(value, "handler");
    return new ImmutableUndertowListenerArgs(newValue, this.port);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowListenerArgs#port() port} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for port
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowListenerArgs withPort(int value) {
    if (this.port == value) return this;
    return new ImmutableUndertowListenerArgs(this.handler, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUndertowListenerArgs} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableUndertowListenerArgs
        && equalTo(0, (ImmutableUndertowListenerArgs) another);
  }

  private boolean equalTo(int synthetic, ImmutableUndertowListenerArgs another) {
    return handler.equals(another.handler)
        && port == another.port;
  }

  /**
   * Computes a hash code from attributes: {@code handler}, {@code port}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + handler.hashCode();
    h += (h << 5) + port;
    return h;
  }

  /**
   * Prints the immutable value {@code UndertowListenerArgs} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("UndertowListenerArgs")
        .omitNullValues()
        .add("handler", handler)
        .add("port", port)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link SimpleUndertow.UndertowListenerArgs} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UndertowListenerArgs instance
   */
  public static ImmutableUndertowListenerArgs copyOf(SimpleUndertow.UndertowListenerArgs instance) {
    if (instance instanceof ImmutableUndertowListenerArgs) {
      return (ImmutableUndertowListenerArgs) instance;
    }
    return ImmutableUndertowListenerArgs.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableUndertowListenerArgs ImmutableUndertowListenerArgs}.
   * <pre>
   * ImmutableUndertowListenerArgs.builder()
   *    .handler(io.undertow.server.HttpHandler) // required {@link SimpleUndertow.UndertowListenerArgs#handler() handler}
   *    .port(int) // required {@link SimpleUndertow.UndertowListenerArgs#port() port}
   *    .build();
   * </pre>
   * @return A new ImmutableUndertowListenerArgs builder
   */
  public static ImmutableUndertowListenerArgs.Builder builder() {
    return new ImmutableUndertowListenerArgs.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableUndertowListenerArgs ImmutableUndertowListenerArgs}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SimpleUndertow.UndertowListenerArgs", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_HANDLER = 0x1L;
    private static final long INIT_BIT_PORT = 0x2L;
    private long initBits = 0x3L;

    private @Nullable HttpHandler handler;
    private int port;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code UndertowListenerArgs} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(SimpleUndertow.UndertowListenerArgs instance) {
      Objects.requireNonNull(instance, "instance");
      handler(instance.handler());
      port(instance.port());
      return this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowListenerArgs#handler() handler} attribute.
     * @param handler The value for handler 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder handler(HttpHandler handler) {
      this.handler = Objects.requireNonNull(handler, "handler");
      initBits &= ~INIT_BIT_HANDLER;
      return this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowListenerArgs#port() port} attribute.
     * @param port The value for port 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder port(int port) {
      this.port = port;
      initBits &= ~INIT_BIT_PORT;
      return this;
    }

    /**
     * Builds a new {@link ImmutableUndertowListenerArgs ImmutableUndertowListenerArgs}.
     * @return An immutable instance of UndertowListenerArgs
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableUndertowListenerArgs build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableUndertowListenerArgs(handler, port);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_HANDLER) != 0) attributes.add("handler");
      if ((initBits & INIT_BIT_PORT) != 0) attributes.add("port");
      return "Cannot build UndertowListenerArgs, some of required attributes are not set " + attributes;
    }
  }
}
