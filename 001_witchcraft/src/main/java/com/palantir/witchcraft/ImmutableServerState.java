package com.palantir.witchcraft;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import io.undertow.server.OpenListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;
import org.xnio.StreamConnection;
import org.xnio.channels.AcceptingChannel;

/**
 * Immutable implementation of {@link SimpleUndertow.ServerState}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableServerState.builder()}.
 */
@Generated(from = "SimpleUndertow.ServerState", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
@Immutable
final class ImmutableServerState implements SimpleUndertow.ServerState {
  private final AcceptingChannel<? extends StreamConnection> channel;
  private final OpenListener openListener;

  private ImmutableServerState(
      AcceptingChannel<? extends StreamConnection> channel,
      OpenListener openListener) {
    this.channel = Objects.requireNonNull(channel, "channel");
    this.openListener = Objects.requireNonNull(openListener, "openListener");
  }

  private ImmutableServerState(
      ImmutableServerState original,
      AcceptingChannel<? extends StreamConnection> channel,
      OpenListener openListener) {
    this.channel = channel;
    this.openListener = openListener;
  }

  /**
   * @return The value of the {@code channel} attribute
   */
  @Override
  public AcceptingChannel<? extends StreamConnection> channel() {
    return channel;
  }

  /**
   * @return The value of the {@code openListener} attribute
   */
  @Override
  public OpenListener openListener() {
    return openListener;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.ServerState#channel() channel} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for channel
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerState withChannel(AcceptingChannel<? extends StreamConnection> value) {
    if (this.channel == value) {
      return this;
    }
    AcceptingChannel<? extends StreamConnection> newValue = Objects.requireNonNull(value, "channel");
    return new ImmutableServerState(this, newValue, this.openListener);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.ServerState#openListener() openListener} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for openListener
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerState withOpenListener(OpenListener value) {
    if (this.openListener == value) {
      return this;
    }
    OpenListener newValue = Objects.requireNonNull(value, "openListener");
    return new ImmutableServerState(this, this.channel, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableServerState} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableServerState
        && equalTo(0, (ImmutableServerState) another);
  }

  private boolean equalTo(int synthetic, ImmutableServerState another) {
    return channel.equals(another.channel)
        && openListener.equals(another.openListener);
  }

  /**
   * Computes a hash code from attributes: {@code channel}, {@code openListener}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + channel.hashCode();
    h += (h << 5) + openListener.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ServerState} with attribute values.
   * Omits null elements.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ServerState")
        .omitNullValues()
        .add("channel", channel)
        .add("openListener", openListener)
        .toString();
  }

  /**
   * Construct a new immutable {@code ServerState} instance.
   * @param channel The value for the {@code channel} attribute
   * @param openListener The value for the {@code openListener} attribute
   * @return An immutable ServerState instance
   */
  public static ImmutableServerState of(AcceptingChannel<? extends StreamConnection> channel, OpenListener openListener) {
    return new ImmutableServerState(channel, openListener);
  }

  /**
   * Creates an immutable copy of a {@link SimpleUndertow.ServerState} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ServerState instance
   */
  public static ImmutableServerState copyOf(SimpleUndertow.ServerState instance) {
    if (instance instanceof ImmutableServerState) {
      return (ImmutableServerState) instance;
    }
    return ImmutableServerState.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableServerState ImmutableServerState}.
   * <pre>
   * ImmutableServerState.builder()
   *    .channel(org.xnio.channels.AcceptingChannel&amp;lt;? extends org.xnio.StreamConnection&amp;gt;) // required {@link SimpleUndertow.ServerState#channel() channel}
   *    .openListener(io.undertow.server.OpenListener) // required {@link SimpleUndertow.ServerState#openListener() openListener}
   *    .build();
   * </pre>
   * @return A new ImmutableServerState builder
   */
  public static ImmutableServerState.Builder builder() {
    return new ImmutableServerState.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableServerState ImmutableServerState}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SimpleUndertow.ServerState", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_CHANNEL = 0x1L;
    private static final long INIT_BIT_OPEN_LISTENER = 0x2L;
    private long initBits = 0x3L;

    private @Nullable AcceptingChannel<? extends StreamConnection> channel;
    private @Nullable OpenListener openListener;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ServerState} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(SimpleUndertow.ServerState instance) {
      Objects.requireNonNull(instance, "instance");
      channel(instance.channel());
      openListener(instance.openListener());
      return this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.ServerState#channel() channel} attribute.
     * @param channel The value for channel 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder channel(AcceptingChannel<? extends StreamConnection> channel) {
      this.channel = Objects.requireNonNull(channel, "channel");
      initBits &= ~INIT_BIT_CHANNEL;
      return this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.ServerState#openListener() openListener} attribute.
     * @param openListener The value for openListener 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder openListener(OpenListener openListener) {
      this.openListener = Objects.requireNonNull(openListener, "openListener");
      initBits &= ~INIT_BIT_OPEN_LISTENER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableServerState ImmutableServerState}.
     * @return An immutable instance of ServerState
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableServerState build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableServerState(null, this.channel, this.openListener);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CHANNEL) != 0) attributes.add("channel");
      if ((initBits & INIT_BIT_OPEN_LISTENER) != 0) attributes.add("openListener");
      return "Cannot build ServerState, some of required attributes are not set " + attributes;
    }
  }
}
