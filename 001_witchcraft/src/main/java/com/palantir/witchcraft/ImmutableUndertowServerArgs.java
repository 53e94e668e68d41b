package com.palantir.witchcraft;

import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import io.undertow.connector.ByteBufferPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.net.ssl.SSLContext;

import org.immutables.value.Generated;
import org.xnio.OptionMap;
import org.xnio.XnioWorker;

/**
 * Immutable implementation of {@link SimpleUndertow.UndertowServerArgs}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new SimpleUndertow.UndertowServerArgs.Builder()}.
 */
@Generated(from = "SimpleUndertow.UndertowServerArgs", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableUndertowServerArgs implements SimpleUndertow.UndertowServerArgs {
  private final OptionMap serverOptions;
  private final OptionMap socketOptions;
  private final ByteBufferPool buffers;
  private final XnioWorker worker;
  private final Executor delegatedTaskExecutor;
  private final boolean bindToLocalhost;
  private final SSLContext sslContext;
  private final TaggedMetricRegistry metrics;
  private final int maxConnectionsPerSource;

  private ImmutableUndertowServerArgs(
      OptionMap serverOptions,
      OptionMap socketOptions,
      ByteBufferPool buffers,
      XnioWorker worker,
      Executor delegatedTaskExecutor,
      boolean bindToLocalhost,
      SSLContext sslContext,
      TaggedMetricRegistry metrics,
      int maxConnectionsPerSource) {
    this.serverOptions = serverOptions;
    this.socketOptions = socketOptions;
    this.buffers = buffers;
    this.worker = worker;
    this.delegatedTaskExecutor = delegatedTaskExecutor;
    this.bindToLocalhost = bindToLocalhost;
    this.sslContext = sslContext;
    this.metrics = metrics;
    this.maxConnectionsPerSource = maxConnectionsPerSource;
  }

  /**
   * @return The value of the {@code serverOptions} attribute
   */
  @Override
  public OptionMap serverOptions() {
    return serverOptions;
  }

  /**
   * @return The value of the {@code socketOptions} attribute
   */
  @Override
  public OptionMap socketOptions() {
    return socketOptions;
  }

  /**
   * @return The value of the {@code buffers} attribute
   */
  @Override
  public ByteBufferPool buffers() {
    return buffers;
  }

  /**
   * @return The value of the {@code worker} attribute
   */
  @Override
  public XnioWorker worker() {
    return worker;
  }

  /**
   * @return The value of the {@code delegatedTaskExecutor} attribute
   */
  @Override
  public Executor delegatedTaskExecutor() {
    return delegatedTaskExecutor;
  }

  /**
   * @return The value of the {@code bindToLocalhost} attribute
   */
  @Override
  public boolean bindToLocalhost() {
    return bindToLocalhost;
  }

  /**
   * @return The value of the {@code sslContext} attribute
   */
  @Override
  public SSLContext sslContext() {
    return sslContext;
  }

  /**
   * @return The value of the {@code metrics} attribute
   */
  @Override
  public TaggedMetricRegistry metrics() {
    return metrics;
  }

  /**
   * @return The value of the {@code maxConnectionsPerSource} attribute
   */
  @Override
  public int maxConnectionsPerSource() {
    return maxConnectionsPerSource;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#serverOptions() serverOptions} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for serverOptions
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withServerOptions(OptionMap value) {
    if (this.serverOptions == value) return this;
    OptionMap newValue = Objects.requireNonNull(value, "serverOptions");
    return new ImmutableUndertowServerArgs(
        newValue,
        this.socketOptions,
        this.buffers,
        this.worker,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        this.sslContext,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#socketOptions() socketOptions} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for socketOptions
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withSocketOptions(OptionMap value) {
    if (this.socketOptions == value) return this;
    OptionMap newValue = Objects.requireNonNull(value, "socketOptions");
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        newValue,
        this.buffers,
        this.worker,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        this.sslContext,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#buffers() buffers} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for buffers
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withBuffers(ByteBufferPool value) {
    if (this.buffers == value) return this;
    ByteBufferPool newValue = Objects.requireNonNull(value, "buffers");
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        newValue,
        this.worker,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        this.sslContext,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#worker() worker} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for worker
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withWorker(XnioWorker value) {
    if (this.worker == value) return this;
    XnioWorker newValue = Objects.requireNonNull(value, "worker");
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        this.buffers,
        newValue,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        this.sslContext,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#delegatedTaskExecutor() delegatedTaskExecutor} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for delegatedTaskExecutor
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withDelegatedTaskExecutor(Executor value) {
    if (this.delegatedTaskExecutor == value) return this;
    Executor newValue = Objects.requireNonNull(value, "delegatedTaskExecutor");
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        this.buffers,
        this.worker,
        newValue,
        this.bindToLocalhost,
        this.sslContext,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#bindToLocalhost() bindToLocalhost} attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for bindToLocalhost
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withBindToLocalhost(boolean value) {
    if (this.bindToLocalhost == value) return this;
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        this.buffers,
        this.worker,
        this.delegatedTaskExecutor,
        value,
        this.sslContext,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#sslContext() sslContext} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for sslContext
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withSslContext(SSLContext value) {
    if (this.sslContext == value) return this;
    SSLContext newValue = Objects.requireNonNull(value, "sslContext");
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        this.buffers,
        this.worker,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        newValue,
        this.metrics,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#metrics() metrics} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for metrics
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withMetrics(TaggedMetricRegistry value) {
    if (this.metrics == value) return this;
    TaggedMetricRegistry newValue = Objects.requireNonNull(value, "metrics");
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        this.buffers,
        this.worker,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        this.sslContext,
        newValue,
        this.maxConnectionsPerSource);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SimpleUndertow.UndertowServerArgs#maxConnectionsPerSource() maxConnectionsPerSource} attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for maxConnectionsPerSource
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerArgs withMaxConnectionsPerSource(int value) {
    if (this.maxConnectionsPerSource == value) return this;
    return new ImmutableUndertowServerArgs(
        this.serverOptions,
        this.socketOptions,
        this.buffers,
        this.worker,
        this.delegatedTaskExecutor,
        this.bindToLocalhost,
        this.sslContext,
        this.metrics,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUndertowServerArgs} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableUndertowServerArgs
        && equalTo(0, (ImmutableUndertowServerArgs) another);
  }

  private boolean equalTo(int synthetic, ImmutableUndertowServerArgs another) {
    return serverOptions.equals(another.serverOptions)
        && socketOptions.equals(another.socketOptions)
        && buffers.equals(another.buffers)
        && worker.equals(another.worker)
        && delegatedTaskExecutor.equals(another.delegatedTaskExecutor)
        && bindToLocalhost == another.bindToLocalhost
        && sslContext.equals(another.sslContext)
        && metrics.equals(another.metrics)
        && maxConnectionsPerSource == another.maxConnectionsPerSource;
  }

  /**
   * Computes a hash code from attributes: {@code serverOptions}, {@code socketOptions}, {@code buffers}, {@code worker}, {@code delegatedTaskExecutor}, {@code bindToLocalhost}, {@code sslContext}, {@code metrics}, {@code maxConnectionsPerSource}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + serverOptions.hashCode();
    h += (h << 5) + socketOptions.hashCode();
    h += (h << 5) + buffers.hashCode();
    h += (h << 5) + worker.hashCode();
    h += (h << 5) + delegatedTaskExecutor.hashCode();
    h += (h << 5) + Booleans.hashCode(bindToLocalhost);
    h += (h << 5) + sslContext.hashCode();
    h += (h << 5) + metrics.hashCode();
    h += (h << 5) + maxConnectionsPerSource;
    return h;
  }

  /**
   * Prints the immutable value {@code UndertowServerArgs} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("UndertowServerArgs")
        .omitNullValues()
        .add("serverOptions", serverOptions)
        .add("socketOptions", socketOptions)
        .add("buffers", buffers)
        .add("worker", worker)
        .add("delegatedTaskExecutor", delegatedTaskExecutor)
        .add("bindToLocalhost", bindToLocalhost)
        .add("sslContext", sslContext)
        .add("metrics", metrics)
        .add("maxConnectionsPerSource", maxConnectionsPerSource)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link SimpleUndertow.UndertowServerArgs} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UndertowServerArgs instance
   */
  public static ImmutableUndertowServerArgs copyOf(SimpleUndertow.UndertowServerArgs instance) {
    if (instance instanceof ImmutableUndertowServerArgs) {
      return (ImmutableUndertowServerArgs) instance;
    }
    return new SimpleUndertow.UndertowServerArgs.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableUndertowServerArgs ImmutableUndertowServerArgs}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SimpleUndertow.UndertowServerArgs", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_SERVER_OPTIONS = 0x1L;
    private static final long INIT_BIT_SOCKET_OPTIONS = 0x2L;
    private static final long INIT_BIT_BUFFERS = 0x4L;
    private static final long INIT_BIT_WORKER = 0x8L;
    private static final long INIT_BIT_DELEGATED_TASK_EXECUTOR = 0x10L;
    private static final long INIT_BIT_BIND_TO_LOCALHOST = 0x20L;
    private static final long INIT_BIT_SSL_CONTEXT = 0x40L;
    private static final long INIT_BIT_METRICS = 0x80L;
    private static final long INIT_BIT_MAX_CONNECTIONS_PER_SOURCE = 0x100L;
    private long initBits = 0x1ffL;

    private @Nullable OptionMap serverOptions;
    private @Nullable OptionMap socketOptions;
    private @Nullable ByteBufferPool buffers;
    private @Nullable XnioWorker worker;
    private @Nullable Executor delegatedTaskExecutor;
    private boolean bindToLocalhost;
    private @Nullable SSLContext sslContext;
    private @Nullable TaggedMetricRegistry metrics;
    private int maxConnectionsPerSource;

    public Builder() {
      if (!(this instanceof SimpleUndertow.UndertowServerArgs.Builder)) {
        throw new UnsupportedOperationException("Use: new SimpleUndertow.UndertowServerArgs.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code SimpleUndertow.UndertowServerArgs} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder from(SimpleUndertow.UndertowServerArgs instance) {
      Objects.requireNonNull(instance, "instance");
      serverOptions(instance.serverOptions());
      socketOptions(instance.socketOptions());
      buffers(instance.buffers());
      worker(instance.worker());
      delegatedTaskExecutor(instance.delegatedTaskExecutor());
      bindToLocalhost(instance.bindToLocalhost());
      sslContext(instance.sslContext());
      metrics(instance.metrics());
      maxConnectionsPerSource(instance.maxConnectionsPerSource());
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#serverOptions() serverOptions} attribute.
     * @param serverOptions The value for serverOptions 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder serverOptions(OptionMap serverOptions) {
      this.serverOptions = Objects.requireNonNull(serverOptions, "serverOptions");
      initBits &= ~INIT_BIT_SERVER_OPTIONS;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#socketOptions() socketOptions} attribute.
     * @param socketOptions The value for socketOptions 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder socketOptions(OptionMap socketOptions) {
      this.socketOptions = Objects.requireNonNull(socketOptions, "socketOptions");
      initBits &= ~INIT_BIT_SOCKET_OPTIONS;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#buffers() buffers} attribute.
     * @param buffers The value for buffers 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder buffers(ByteBufferPool buffers) {
      this.buffers = Objects.requireNonNull(buffers, "buffers");
      initBits &= ~INIT_BIT_BUFFERS;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#worker() worker} attribute.
     * @param worker The value for worker 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder worker(XnioWorker worker) {
      this.worker = Objects.requireNonNull(worker, "worker");
      initBits &= ~INIT_BIT_WORKER;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#delegatedTaskExecutor() delegatedTaskExecutor} attribute.
     * @param delegatedTaskExecutor The value for delegatedTaskExecutor 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder delegatedTaskExecutor(Executor delegatedTaskExecutor) {
      this.delegatedTaskExecutor = Objects.requireNonNull(delegatedTaskExecutor, "delegatedTaskExecutor");
      initBits &= ~INIT_BIT_DELEGATED_TASK_EXECUTOR;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#bindToLocalhost() bindToLocalhost} attribute.
     * @param bindToLocalhost The value for bindToLocalhost 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder bindToLocalhost(boolean bindToLocalhost) {
      this.bindToLocalhost = bindToLocalhost;
      initBits &= ~INIT_BIT_BIND_TO_LOCALHOST;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#sslContext() sslContext} attribute.
     * @param sslContext The value for sslContext 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder sslContext(SSLContext sslContext) {
      this.sslContext = Objects.requireNonNull(sslContext, "sslContext");
      initBits &= ~INIT_BIT_SSL_CONTEXT;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#metrics() metrics} attribute.
     * @param metrics The value for metrics 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder metrics(TaggedMetricRegistry metrics) {
      this.metrics = Objects.requireNonNull(metrics, "metrics");
      initBits &= ~INIT_BIT_METRICS;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Initializes the value for the {@link SimpleUndertow.UndertowServerArgs#maxConnectionsPerSource() maxConnectionsPerSource} attribute.
     * @param maxConnectionsPerSource The value for maxConnectionsPerSource 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final SimpleUndertow.UndertowServerArgs.Builder maxConnectionsPerSource(int maxConnectionsPerSource) {
      this.maxConnectionsPerSource = maxConnectionsPerSource;
      initBits &= ~INIT_BIT_MAX_CONNECTIONS_PER_SOURCE;
      return (SimpleUndertow.UndertowServerArgs.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableUndertowServerArgs ImmutableUndertowServerArgs}.
     * @return An immutable instance of UndertowServerArgs
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableUndertowServerArgs build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableUndertowServerArgs(
          serverOptions,
          socketOptions,
          buffers,
          worker,
          delegatedTaskExecutor,
          bindToLocalhost,
          sslContext,
          metrics,
          maxConnectionsPerSource);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SERVER_OPTIONS) != 0) attributes.add("serverOptions");
      if ((initBits & INIT_BIT_SOCKET_OPTIONS) != 0) attributes.add("socketOptions");
      if ((initBits & INIT_BIT_BUFFERS) != 0) attributes.add("buffers");
      if ((initBits & INIT_BIT_WORKER) != 0) attributes.add("worker");
      if ((initBits & INIT_BIT_DELEGATED_TASK_EXECUTOR) != 0) attributes.add("delegatedTaskExecutor");
      if ((initBits & INIT_BIT_BIND_TO_LOCALHOST) != 0) attributes.add("bindToLocalhost");
      if ((initBits & INIT_BIT_SSL_CONTEXT) != 0) attributes.add("sslContext");
      if ((initBits & INIT_BIT_METRICS) != 0) attributes.add("metrics");
      if ((initBits & INIT_BIT_MAX_CONNECTIONS_PER_SOURCE) != 0) attributes.add("maxConnectionsPerSource");
      return "Cannot build UndertowServerArgs, some of required attributes are not set " + attributes;
    }
  }
}
