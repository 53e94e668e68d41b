package com.palantir.witchcraft;

import com.google.common.base.MoreObjects;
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
 * Immutable implementation of {@link ShutdownActions.ShutdownActionConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableShutdownActionConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "ShutdownActions.ShutdownActionConfig", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableShutdownActionConfig implements ShutdownActions.ShutdownActionConfig {
  private final java.time.Duration shutdownGuarantee;
  private final java.time.Duration userCodeTimeout;
  private final java.time.Duration diagnosticsTimeout;

  private ImmutableShutdownActionConfig(Builder builder) {
    if (builder.shutdownGuarantee != null) {
      initShim.shutdownGuarantee(builder.shutdownGuarantee);
    }
    if (builder.userCodeTimeout != null) {
      initShim.userCodeTimeout(builder.userCodeTimeout);
    }
    if (builder.diagnosticsTimeout != null) {
      initShim.diagnosticsTimeout(builder.diagnosticsTimeout);
    }
    this.shutdownGuarantee = initShim.shutdownGuarantee();
    this.userCodeTimeout = initShim.userCodeTimeout();
    this.diagnosticsTimeout = initShim.diagnosticsTimeout();
    this.initShim = null;
  }

  private ImmutableShutdownActionConfig(
      java.time.Duration shutdownGuarantee,
      java.time.Duration userCodeTimeout,
      java.time.Duration diagnosticsTimeout) {
    this.shutdownGuarantee = shutdownGuarantee;
    this.userCodeTimeout = userCodeTimeout;
    this.diagnosticsTimeout = diagnosticsTimeout;
    this.initShim = null;
  }

  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "ShutdownActions.ShutdownActionConfig", generator = "Immutables")
  private final class InitShim {
    private byte shutdownGuaranteeBuildStage = STAGE_UNINITIALIZED;
    private java.time.Duration shutdownGuarantee;

    java.time.Duration shutdownGuarantee() {
      if (shutdownGuaranteeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (shutdownGuaranteeBuildStage == STAGE_UNINITIALIZED) {
        shutdownGuaranteeBuildStage = STAGE_INITIALIZING;
        this.shutdownGuarantee = Objects.requireNonNull(shutdownGuaranteeInitialize(), "shutdownGuarantee");
        shutdownGuaranteeBuildStage = STAGE_INITIALIZED;
      }
      return this.shutdownGuarantee;
    }

    void shutdownGuarantee(java.time.Duration shutdownGuarantee) {
      this.shutdownGuarantee = shutdownGuarantee;
      shutdownGuaranteeBuildStage = STAGE_INITIALIZED;
    }

    private byte userCodeTimeoutBuildStage = STAGE_UNINITIALIZED;
    private java.time.Duration userCodeTimeout;

    java.time.Duration userCodeTimeout() {
      if (userCodeTimeoutBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (userCodeTimeoutBuildStage == STAGE_UNINITIALIZED) {
        userCodeTimeoutBuildStage = STAGE_INITIALIZING;
        this.userCodeTimeout = Objects.requireNonNull(userCodeTimeoutInitialize(), "userCodeTimeout");
        userCodeTimeoutBuildStage = STAGE_INITIALIZED;
      }
      return this.userCodeTimeout;
    }

    void userCodeTimeout(java.time.Duration userCodeTimeout) {
      this.userCodeTimeout = userCodeTimeout;
      userCodeTimeoutBuildStage = STAGE_INITIALIZED;
    }

    private byte diagnosticsTimeoutBuildStage = STAGE_UNINITIALIZED;
    private java.time.Duration diagnosticsTimeout;

    java.time.Duration diagnosticsTimeout() {
      if (diagnosticsTimeoutBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (diagnosticsTimeoutBuildStage == STAGE_UNINITIALIZED) {
        diagnosticsTimeoutBuildStage = STAGE_INITIALIZING;
        this.diagnosticsTimeout = Objects.requireNonNull(diagnosticsTimeoutInitialize(), "diagnosticsTimeout");
        diagnosticsTimeoutBuildStage = STAGE_INITIALIZED;
      }
      return this.diagnosticsTimeout;
    }

    void diagnosticsTimeout(java.time.Duration diagnosticsTimeout) {
      this.diagnosticsTimeout = diagnosticsTimeout;
      diagnosticsTimeoutBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (shutdownGuaranteeBuildStage == STAGE_INITIALIZING) attributes.add("shutdownGuarantee");
      if (userCodeTimeoutBuildStage == STAGE_INITIALIZING) attributes.add("userCodeTimeout");
      if (diagnosticsTimeoutBuildStage == STAGE_INITIALIZING) attributes.add("diagnosticsTimeout");
      return "Cannot build ShutdownActionConfig, attribute initializers form cycle " + attributes;
    }
  }

  private java.time.Duration shutdownGuaranteeInitialize() {
    return ShutdownActions.ShutdownActionConfig.super.shutdownGuarantee();
  }

  private java.time.Duration userCodeTimeoutInitialize() {
    return ShutdownActions.ShutdownActionConfig.super.userCodeTimeout();
  }

  private java.time.Duration diagnosticsTimeoutInitialize() {
    return ShutdownActions.ShutdownActionConfig.super.diagnosticsTimeout();
  }

  /**
   * @return The value of the {@code shutdownGuarantee} attribute
   */
  @Override
  public java.time.Duration shutdownGuarantee() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.shutdownGuarantee()
        : this.shutdownGuarantee;
  }

  /**
   * @return The value of the {@code userCodeTimeout} attribute
   */
  @Override
  public java.time.Duration userCodeTimeout() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.userCodeTimeout()
        : this.userCodeTimeout;
  }

  /**
   * @return The value of the {@code diagnosticsTimeout} attribute
   */
  @Override
  public java.time.Duration diagnosticsTimeout() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.diagnosticsTimeout()
        : this.diagnosticsTimeout;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ShutdownActions.ShutdownActionConfig#shutdownGuarantee() shutdownGuarantee} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for shutdownGuarantee
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableShutdownActionConfig withShutdownGuarantee(java.time.Duration value) {
    if (this.shutdownGuarantee == value) return this;
    java.time.Duration newValue = Objects.requireNonNull(value, "shutdownGuarantee");
    return new ImmutableShutdownActionConfig(newValue, this.userCodeTimeout, this.diagnosticsTimeout);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ShutdownActions.ShutdownActionConfig#userCodeTimeout() userCodeTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for userCodeTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableShutdownActionConfig withUserCodeTimeout(java.time.Duration value) {
    if (this.userCodeTimeout == value) return this;
    java.time.Duration newValue = Objects.requireNonNull(value, "userCodeTimeout");
    return new ImmutableShutdownActionConfig(this.shutdownGuarantee, newValue, this.diagnosticsTimeout);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ShutdownActions.ShutdownActionConfig#diagnosticsTimeout() diagnosticsTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for diagnosticsTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableShutdownActionConfig withDiagnosticsTimeout(java.time.Duration value) {
    if (this.diagnosticsTimeout == value) return this;
    java.time.Duration newValue = Objects.requireNonNull(value, "diagnosticsTimeout");
    return new ImmutableShutdownActionConfig(this.shutdownGuarantee, this.userCodeTimeout, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableShutdownActionConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableShutdownActionConfig
        && equalTo(0, (ImmutableShutdownActionConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableShutdownActionConfig another) {
    return shutdownGuarantee.equals(another.shutdownGuarantee)
        && userCodeTimeout.equals(another.userCodeTimeout)
        && diagnosticsTimeout.equals(another.diagnosticsTimeout);
  }

  /**
   * Computes a hash code from attributes: {@code shutdownGuarantee}, {@code userCodeTimeout}, {@code diagnosticsTimeout}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + shutdownGuarantee.hashCode();
    h += (h << 5) + userCodeTimeout.hashCode();
    h += (h << 5) + diagnosticsTimeout.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ShutdownActionConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ShutdownActionConfig")
        .omitNullValues()
        .add("shutdownGuarantee", shutdownGuarantee)
        .add("userCodeTimeout", userCodeTimeout)
        .add("diagnosticsTimeout", diagnosticsTimeout)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link ShutdownActions.ShutdownActionConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ShutdownActionConfig instance
   */
  public static ImmutableShutdownActionConfig copyOf(ShutdownActions.ShutdownActionConfig instance) {
    if (instance instanceof ImmutableShutdownActionConfig) {
      return (ImmutableShutdownActionConfig) instance;
    }
    return ImmutableShutdownActionConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableShutdownActionConfig ImmutableShutdownActionConfig}.
   * <pre>
   * ImmutableShutdownActionConfig.builder()
   *    .shutdownGuarantee(java.time.Duration) // optional {@link ShutdownActions.ShutdownActionConfig#shutdownGuarantee() shutdownGuarantee}
   *    .userCodeTimeout(java.time.Duration) // optional {@link ShutdownActions.ShutdownActionConfig#userCodeTimeout() userCodeTimeout}
   *    .diagnosticsTimeout(java.time.Duration) // optional {@link ShutdownActions.ShutdownActionConfig#diagnosticsTimeout() diagnosticsTimeout}
   *    .build();
   * </pre>
   * @return A new ImmutableShutdownActionConfig builder
   */
  public static ImmutableShutdownActionConfig.Builder builder() {
    return new ImmutableShutdownActionConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableShutdownActionConfig ImmutableShutdownActionConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ShutdownActions.ShutdownActionConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable java.time.Duration shutdownGuarantee;
    private @Nullable java.time.Duration userCodeTimeout;
    private @Nullable java.time.Duration diagnosticsTimeout;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ShutdownActionConfig} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(ShutdownActions.ShutdownActionConfig instance) {
      Objects.requireNonNull(instance, "instance");
      shutdownGuarantee(instance.shutdownGuarantee());
      userCodeTimeout(instance.userCodeTimeout());
      diagnosticsTimeout(instance.diagnosticsTimeout());
      return this;
    }

    /**
     * Initializes the value for the {@link ShutdownActions.ShutdownActionConfig#shutdownGuarantee() shutdownGuarantee} attribute.
     * @param shutdownGuarantee The value for shutdownGuarantee 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder shutdownGuarantee(java.time.Duration shutdownGuarantee) {
      this.shutdownGuarantee = Objects.requireNonNull(shutdownGuarantee, "shutdownGuarantee");
      return this;
    }

    /**
     * Initializes the value for the {@link ShutdownActions.ShutdownActionConfig#userCodeTimeout() userCodeTimeout} attribute.
     * @param userCodeTimeout The value for userCodeTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder userCodeTimeout(java.time.Duration userCodeTimeout) {
      this.userCodeTimeout = Objects.requireNonNull(userCodeTimeout, "userCodeTimeout");
      return this;
    }

    /**
     * Initializes the value for the {@link ShutdownActions.ShutdownActionConfig#diagnosticsTimeout() diagnosticsTimeout} attribute.
     * @param diagnosticsTimeout The value for diagnosticsTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder diagnosticsTimeout(java.time.Duration diagnosticsTimeout) {
      this.diagnosticsTimeout = Objects.requireNonNull(diagnosticsTimeout, "diagnosticsTimeout");
      return this;
    }

    /**
     * Builds a new {@link ImmutableShutdownActionConfig ImmutableShutdownActionConfig}.
     * @return An immutable instance of ShutdownActionConfig
     */
    public ImmutableShutdownActionConfig build() {
      return new ImmutableShutdownActionConfig(this);
    }
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
}
