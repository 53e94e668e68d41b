package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
import java.util.Objects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link RemotingConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new RemotingConfiguration.Builder()}.
 * Use the static factory method to get the default singleton instance:
 * {@code ImmutableRemotingConfiguration.of()}.
 */
@Generated(from = "RemotingConfiguration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableRemotingConfiguration
    implements RemotingConfiguration {
  private final boolean enableScala;

  private ImmutableRemotingConfiguration() {
    this.enableScala = RemotingConfiguration.super.enableScala();
  }

  private ImmutableRemotingConfiguration(ImmutableRemotingConfiguration.Builder builder) {
    this.enableScala = builder.enableScalaIsSet()
        ? builder.enableScala
        : RemotingConfiguration.super.enableScala();
  }

  private ImmutableRemotingConfiguration(boolean enableScala) {
    this.enableScala = enableScala;
  }

  /**
   * Turn on underlying support for scala-types (e.g. option, set, etc.).
   */
  @JsonProperty("enable-scala")
  @Override
  public boolean enableScala() {
    return enableScala;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RemotingConfiguration#enableScala() enableScala} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enableScala
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRemotingConfiguration withEnableScala(boolean value) {
    if (this.enableScala == value) return this;
    return validate(new ImmutableRemotingConfiguration(value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRemotingConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRemotingConfiguration
        && equalTo(0, (ImmutableRemotingConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableRemotingConfiguration another) {
    return enableScala == another.enableScala;
  }

  /**
   * Computes a hash code from attributes: {@code enableScala}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + Boolean.hashCode(enableScala);
    return h;
  }

  /**
   * Prints the immutable value {@code RemotingConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RemotingConfiguration{"
        + "enableScala=" + enableScala
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "RemotingConfiguration", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements RemotingConfiguration {
    boolean enableScala;
    boolean enableScalaIsSet;
    @JsonProperty("enable-scala")
    public void setEnableScala(boolean enableScala) {
      this.enableScala = enableScala;
      this.enableScalaIsSet = true;
    }
    @Override
    public boolean enableScala() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableRemotingConfiguration fromJson(Json json) {
    RemotingConfiguration.Builder builder = new RemotingConfiguration.Builder();
    if (json.enableScalaIsSet) {
      builder.enableScala(json.enableScala);
    }
    return (ImmutableRemotingConfiguration) builder.build();
  }

  private static final ImmutableRemotingConfiguration INSTANCE = validate(new ImmutableRemotingConfiguration());

  /**
   * Returns the default immutable singleton value of {@code RemotingConfiguration}
   * @return An immutable instance of RemotingConfiguration
   */
  public static ImmutableRemotingConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableRemotingConfiguration validate(ImmutableRemotingConfiguration instance) {
    return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link RemotingConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RemotingConfiguration instance
   */
  public static ImmutableRemotingConfiguration copyOf(RemotingConfiguration instance) {
    if (instance instanceof ImmutableRemotingConfiguration) {
      return (ImmutableRemotingConfiguration) instance;
    }
    return new RemotingConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableRemotingConfiguration ImmutableRemotingConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "RemotingConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long OPT_BIT_ENABLE_SCALA = 0x1L;
    private long optBits;

    private boolean enableScala;

    /**
     * Creates a builder for {@link ImmutableRemotingConfiguration ImmutableRemotingConfiguration} instances.
     * <pre>
     * new RemotingConfiguration.Builder()
     *    .enableScala(boolean) // optional {@link RemotingConfiguration#enableScala() enableScala}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof RemotingConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new RemotingConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code RemotingConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RemotingConfiguration.Builder from(RemotingConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      this.enableScala(instance.enableScala());
      return (RemotingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link RemotingConfiguration#enableScala() enableScala} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link RemotingConfiguration#enableScala() enableScala}.</em>
     * @param enableScala The value for enableScala 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enable-scala")
    public final RemotingConfiguration.Builder enableScala(boolean enableScala) {
      this.enableScala = enableScala;
      optBits |= OPT_BIT_ENABLE_SCALA;
      return (RemotingConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableRemotingConfiguration ImmutableRemotingConfiguration}.
     * @return An immutable instance of RemotingConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableRemotingConfiguration build() {
      return ImmutableRemotingConfiguration.validate(new ImmutableRemotingConfiguration(this));
    }

    private boolean enableScalaIsSet() {
      return (optBits & OPT_BIT_ENABLE_SCALA) != 0;
    }
  }
}
