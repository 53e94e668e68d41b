package com.palantir.witchcraft.config;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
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

/**
 * Immutable implementation of {@link Configuration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableConfiguration.builder()}.
 */
@Generated(from = "Configuration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableConfiguration<I, R> implements Configuration<I, R> {
  private final I install;
  private final Refreshable<R> runtime;
  private final @Nullable Configuration.ConfigObserver configObserver;

  private ImmutableConfiguration(
      I install,
      Refreshable<R> runtime,
      @Nullable Configuration.ConfigObserver configObserver) {
    this.install = install;
    this.runtime = runtime;
    this.configObserver = configObserver;
  }

  /**
   * Returns the install configuration.
   */
  @Override
  public I install() {
    return install;
  }

  /**
   * Returns the runtime configuration. This may be a {@link DefaultRefreshable} to enable dynamic
   * configuration updates.
   */
  @Override
  public Refreshable<R> runtime() {
    return runtime;
  }

  /**
   * Set only when the builder reads runtime config from a file. It is empty for both of()
   * factories and for an explicit runtime config.
   */
  @Override
  public Optional<Configuration.ConfigObserver> configObserver() {
    return Optional.ofNullable(configObserver);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Configuration#install() install} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for install
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfiguration<I, R> withInstall(I value) {
    if (this.install == value) return this;
    I newValue = Objects.requireNonNull(value, "install");
    return new ImmutableConfiguration<>(newValue, this.runtime, this.configObserver);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Configuration#runtime() runtime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for runtime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfiguration<I, R> withRuntime(Refreshable<R> value) {
    if (this.runtime == value) return this;
    Refreshable<R> newValue = Objects.requireNonNull(value, "runtime");
    return new ImmutableConfiguration<>(this.install, newValue, this.configObserver);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Configuration#configObserver() configObserver} attribute.
   * @param value The value for configObserver
   * @return A modified copy of {@code this} object
   */
  public final ImmutableConfiguration<I, R> withConfigObserver(Configuration.ConfigObserver value) {
    Configuration.ConfigObserver newValue = Objects.requireNonNull(value, "configObserver");
    if (this.configObserver == newValue) return this;
    return new ImmutableConfiguration<>(this.install, this.runtime, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Configuration#configObserver() configObserver} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for configObserver
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("unchecked") // safe covariant cast
  public final ImmutableConfiguration<I, R> withConfigObserver(Optional<? extends Configuration.ConfigObserver> optional) {
    @Nullable Configuration.ConfigObserver value = optional.orElse(null);
    if (this.configObserver == value) return this;
    return new ImmutableConfiguration<>(this.install, this.runtime, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableConfiguration<?, ?>
        && equalTo(0, (ImmutableConfiguration<?, ?>) another);
  }

  private boolean equalTo(int synthetic, ImmutableConfiguration<?, ?> another) {
    return install.equals(another.install)
        && runtime.equals(another.runtime)
        && Objects.equals(configObserver, another.configObserver);
  }

  /**
   * Computes a hash code from attributes: {@code install}, {@code runtime}, {@code configObserver}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + install.hashCode();
    h += (h << 5) + runtime.hashCode();
    h += (h << 5) + Objects.hashCode(configObserver);
    return h;
  }

  /**
   * Prints the immutable value {@code Configuration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("Configuration{");
    builder.append("install=").append(install);
    builder.append(", ");
    builder.append("runtime=").append(runtime);
    if (configObserver != null) {
      builder.append(", ");
      builder.append("configObserver=").append(configObserver);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link Configuration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <I> generic parameter I
   * @param <R> generic parameter R
   * @param instance The instance to copy
   * @return A copied immutable Configuration instance
   */
  public static <I, R> ImmutableConfiguration<I, R> copyOf(Configuration<I, R> instance) {
    if (instance instanceof ImmutableConfiguration<?, ?>) {
      return (ImmutableConfiguration<I, R>) instance;
    }
    return ImmutableConfiguration.<I, R>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableConfiguration ImmutableConfiguration}.
   * <pre>
   * ImmutableConfiguration.&amp;lt;I, R&amp;gt;builder()
   *    .install(I) // required {@link Configuration#install() install}
   *    .runtime(com.palantir.witchcraft.config.Refreshable&amp;lt;R&amp;gt;) // required {@link Configuration#runtime() runtime}
   *    .configObserver(com.palantir.witchcraft.config.Configuration.ConfigObserver) // optional {@link Configuration#configObserver() configObserver}
   *    .build();
   * </pre>
   * @param <I> generic parameter I
   * @param <R> generic parameter R
   * @return A new ImmutableConfiguration builder
   */
  public static <I, R> ImmutableConfiguration.Builder<I, R> builder() {
    return new ImmutableConfiguration.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableConfiguration ImmutableConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Configuration", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder<I, R> {
    private static final long INIT_BIT_INSTALL = 0x1L;
    private static final long INIT_BIT_RUNTIME = 0x2L;
    private long initBits = 0x3L;

    private @Nullable I install;
    private @Nullable Refreshable<R> runtime;
    private @Nullable Configuration.ConfigObserver configObserver;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Configuration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder<I, R> from(Configuration<I, R> instance) {
      Objects.requireNonNull(instance, "instance");
      this.install(instance.install());
      this.runtime(instance.runtime());
      Optional<Configuration.ConfigObserver> configObserverOptional = instance.configObserver();
      if (configObserverOptional.isPresent()) {
        configObserver(configObserverOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Configuration#install() install} attribute.
     * @param install The value for install 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder<I, R> install(I install) {
      this.install = Objects.requireNonNull(install, "install");
      initBits &= ~INIT_BIT_INSTALL;
      return this;
    }

    /**
     * Initializes the value for the {@link Configuration#runtime() runtime} attribute.
     * @param runtime The value for runtime 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder<I, R> runtime(Refreshable<R> runtime) {
      this.runtime = Objects.requireNonNull(runtime, "runtime");
      initBits &= ~INIT_BIT_RUNTIME;
      return this;
    }

    /**
     * Initializes the optional value {@link Configuration#configObserver() configObserver} to configObserver.
     * @param configObserver The value for configObserver
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder<I, R> configObserver(Configuration.ConfigObserver configObserver) {
      this.configObserver = Objects.requireNonNull(configObserver, "configObserver");
      return this;
    }

    /**
     * Initializes the optional value {@link Configuration#configObserver() configObserver} to configObserver.
     * @param configObserver The value for configObserver
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder<I, R> configObserver(Optional<? extends Configuration.ConfigObserver> configObserver) {
      this.configObserver = configObserver.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableConfiguration ImmutableConfiguration}.
     * @return An immutable instance of Configuration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableConfiguration<I, R> build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableConfiguration<>(install, runtime, configObserver);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_INSTALL) != 0) attributes.add("install");
      if ((initBits & INIT_BIT_RUNTIME) != 0) attributes.add("runtime");
      return "Cannot build Configuration, some of required attributes are not set " + attributes;
    }
  }
}
