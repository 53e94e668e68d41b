package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.deadlines.Deadlines;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "DeadlinesConfiguration", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableDeadlinesConfiguration implements DeadlinesConfiguration {
  private final Deadlines.Enforcement enforcement;

  private ImmutableDeadlinesConfiguration() {
    this.enforcement = Objects.requireNonNull(DeadlinesConfiguration.super.enforcement(), "enforcement");
  }

  private ImmutableDeadlinesConfiguration(ImmutableDeadlinesConfiguration.Builder builder) {
    this.enforcement = builder.enforcement != null
        ? builder.enforcement
        : Objects.requireNonNull(DeadlinesConfiguration.super.enforcement(), "enforcement");
  }

  private ImmutableDeadlinesConfiguration(Deadlines.Enforcement enforcement) {
    this.enforcement = enforcement;
  }

  /**
   * @return The value of the {@code enforcement} attribute
   */
  @JsonProperty("enforcement")
  @Override
  public Deadlines.Enforcement enforcement() {
    return enforcement;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeadlinesConfiguration#enforcement() enforcement} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enforcement
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeadlinesConfiguration withEnforcement(Deadlines.Enforcement value) {
    Deadlines.Enforcement newValue = Objects.requireNonNull(value, "enforcement");
    if (this.enforcement == newValue) return this;
    ImmutableDeadlinesConfiguration newInstance = new ImmutableDeadlinesConfiguration(newValue);
    return validate(newInstance);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDeadlinesConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDeadlinesConfiguration
        && equalTo(0, (ImmutableDeadlinesConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableDeadlinesConfiguration another) {
    return enforcement.equals(another.enforcement);
  }

  /**
   * Computes a hash code from attributes: {@code enforcement}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + enforcement.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DeadlinesConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "DeadlinesConfiguration{"
        + "enforcement=" + enforcement
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "DeadlinesConfiguration", generator = "Immutables")
  static final class Json implements DeadlinesConfiguration {
    @Nullable Deadlines.Enforcement enforcement;
    @JsonProperty("enforcement")
    public void setEnforcement(Deadlines.Enforcement enforcement) {
      this.enforcement = enforcement;
    }
    @Override
    public Deadlines.Enforcement enforcement() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDeadlinesConfiguration fromJson(Json json) {
    DeadlinesConfiguration.Builder builder = new DeadlinesConfiguration.Builder();
    if (json.enforcement != null) {
      builder.enforcement(json.enforcement);
    }
    return (ImmutableDeadlinesConfiguration) builder.build();
  }

  private static final ImmutableDeadlinesConfiguration INSTANCE = validate(new ImmutableDeadlinesConfiguration());

  /**
   * Returns the shared instance of {@link DeadlinesConfiguration} with default attribute values.
   * @return An initialized immutable instance with default attribute values.
   */
  public static DeadlinesConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableDeadlinesConfiguration validate(ImmutableDeadlinesConfiguration instance) {
    if (INSTANCE != null && INSTANCE.equalTo(0, instance)) {
      return INSTANCE;
    }
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link DeadlinesConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DeadlinesConfiguration instance
   */
  public static DeadlinesConfiguration copyOf(DeadlinesConfiguration instance) {
    if (instance instanceof ImmutableDeadlinesConfiguration) {
      return (ImmutableDeadlinesConfiguration) instance;
    }
    return new DeadlinesConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link DeadlinesConfiguration DeadlinesConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DeadlinesConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private @Nullable Deadlines.Enforcement enforcement;

    /**
     * Creates a builder for {@link DeadlinesConfiguration DeadlinesConfiguration} instances.
     * <pre>
     * {@code
     * new DeadlinesConfiguration.Builder()
     *    .enforcement(com.palantir.deadlines.Deadlines.Enforcement) // optional {@link DeadlinesConfiguration#enforcement() enforcement}
     *    .build();
     * }
     * </pre>
     */
    public Builder() {
      if (!(this instanceof DeadlinesConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new DeadlinesConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code DeadlinesConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DeadlinesConfiguration.Builder from(DeadlinesConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      enforcement(instance.enforcement());
      return (DeadlinesConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeadlinesConfiguration#enforcement() enforcement} attribute.
     * @param enforcement The value for enforcement 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enforcement")
    public final DeadlinesConfiguration.Builder enforcement(Deadlines.Enforcement enforcement) {
      this.enforcement = Objects.requireNonNull(enforcement, "enforcement");
      return (DeadlinesConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link DeadlinesConfiguration DeadlinesConfiguration}.
     * @return An immutable instance of DeadlinesConfiguration
     */
    public DeadlinesConfiguration build() {
      return ImmutableDeadlinesConfiguration.validate(new ImmutableDeadlinesConfiguration(this));
    }
  }
}
