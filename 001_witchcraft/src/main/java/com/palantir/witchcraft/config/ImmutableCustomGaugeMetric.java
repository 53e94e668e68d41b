package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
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

@ParametersAreNonnullByDefault
@Generated(from = "QosConfiguration.CustomGaugeMetric", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableCustomGaugeMetric implements QosConfiguration.CustomGaugeMetric {
  private final String name;
  private final double targetValue;
  private final double fallbackValue;
  private final Double slope;

  private ImmutableCustomGaugeMetric(
      String name,
      double targetValue,
      double fallbackValue,
      Double slope) {
    this.name = name;
    this.targetValue = targetValue;
    this.fallbackValue = fallbackValue;
    this.slope = slope;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  /**
   * @return The value of the {@code targetValue} attribute
   */
  @JsonProperty("targetValue")
  @Override
  public double targetValue() {
    return targetValue;
  }

  /**
   * @return The value of the {@code fallbackValue} attribute
   */
  @JsonProperty("fallbackValue")
  @Override
  public double fallbackValue() {
    return fallbackValue;
  }

  /**
   * @return The value of the {@code slope} attribute
   */
  @JsonProperty("slope")
  @Override
  public Double slope() {
    return slope;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QosConfiguration.CustomGaugeMetric#name() name} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomGaugeMetric withName(String value) {
    String newValue = Objects.requireNonNull(value, "name");
    if (this.name.equals(newValue)) return this;
    return new ImmutableCustomGaugeMetric(newValue, this.targetValue, this.fallbackValue, this.slope);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QosConfiguration.CustomGaugeMetric#targetValue() targetValue} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for targetValue
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomGaugeMetric withTargetValue(double value) {
    if (Double.doubleToLongBits(this.targetValue) == Double.doubleToLongBits(value)) return this;
    return new ImmutableCustomGaugeMetric(this.name, value, this.fallbackValue, this.slope);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QosConfiguration.CustomGaugeMetric#fallbackValue() fallbackValue} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for fallbackValue
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomGaugeMetric withFallbackValue(double value) {
    if (Double.doubleToLongBits(this.fallbackValue) == Double.doubleToLongBits(value)) return this;
    return new ImmutableCustomGaugeMetric(this.name, this.targetValue, value, this.slope);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QosConfiguration.CustomGaugeMetric#slope() slope} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for slope
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableCustomGaugeMetric withSlope(Double value) {
    Double newValue = Objects.requireNonNull(value, "slope");
    if (this.slope.equals(newValue)) return this;
    return new ImmutableCustomGaugeMetric(this.name, this.targetValue, this.fallbackValue, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableCustomGaugeMetric} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableCustomGaugeMetric
        && equalTo(0, (ImmutableCustomGaugeMetric) another);
  }

  private boolean equalTo(int synthetic, ImmutableCustomGaugeMetric another) {
    return name.equals(another.name)
        && Double.doubleToLongBits(targetValue) == Double.doubleToLongBits(another.targetValue)
        && Double.doubleToLongBits(fallbackValue) == Double.doubleToLongBits(another.fallbackValue)
        && slope.equals(another.slope);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code targetValue}, {@code fallbackValue}, {@code slope}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + Double.hashCode(targetValue);
    h += (h << 5) + Double.hashCode(fallbackValue);
    h += (h << 5) + slope.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code CustomGaugeMetric} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CustomGaugeMetric{"
        + "name=" + name
        + ", targetValue=" + targetValue
        + ", fallbackValue=" + fallbackValue
        + ", slope=" + slope
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "QosConfiguration.CustomGaugeMetric", generator = "Immutables")
  static final class Json implements QosConfiguration.CustomGaugeMetric {
    @Nullable String name;
    double targetValue;
    boolean targetValueIsSet;
    double fallbackValue;
    boolean fallbackValueIsSet;
    @Nullable Double slope;
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("targetValue")
    public void setTargetValue(double targetValue) {
      this.targetValue = targetValue;
      this.targetValueIsSet = true;
    }
    @JsonProperty("fallbackValue")
    public void setFallbackValue(double fallbackValue) {
      this.fallbackValue = fallbackValue;
      this.fallbackValueIsSet = true;
    }
    @JsonProperty("slope")
    public void setSlope(Double slope) {
      this.slope = slope;
    }
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public double targetValue() { throw new UnsupportedOperationException(); }
    @Override
    public double fallbackValue() { throw new UnsupportedOperationException(); }
    @Override
    public Double slope() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableCustomGaugeMetric fromJson(Json json) {
    QosConfiguration.CustomGaugeMetric.Builder builder = new QosConfiguration.CustomGaugeMetric.Builder();
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.targetValueIsSet) {
      builder.targetValue(json.targetValue);
    }
    if (json.fallbackValueIsSet) {
      builder.fallbackValue(json.fallbackValue);
    }
    if (json.slope != null) {
      builder.slope(json.slope);
    }
    return (ImmutableCustomGaugeMetric) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link QosConfiguration.CustomGaugeMetric} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable CustomGaugeMetric instance
   */
  public static QosConfiguration.CustomGaugeMetric copyOf(QosConfiguration.CustomGaugeMetric instance) {
    if (instance instanceof ImmutableCustomGaugeMetric) {
      return (ImmutableCustomGaugeMetric) instance;
    }
    return new QosConfiguration.CustomGaugeMetric.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link QosConfiguration.CustomGaugeMetric CustomGaugeMetric}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "QosConfiguration.CustomGaugeMetric", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_TARGET_VALUE = 0x2L;
    private static final long INIT_BIT_FALLBACK_VALUE = 0x4L;
    private static final long INIT_BIT_SLOPE = 0x8L;
    private long initBits = 0xfL;

    private @Nullable String name;
    private double targetValue;
    private double fallbackValue;
    private @Nullable Double slope;

    /**
     * Creates a builder for {@link QosConfiguration.CustomGaugeMetric CustomGaugeMetric} instances.
     * <pre>
     * {@code
     * new QosConfiguration.CustomGaugeMetric.Builder()
     *    .name(String) // required {@link QosConfiguration.CustomGaugeMetric#name() name}
     *    .targetValue(double) // required {@link QosConfiguration.CustomGaugeMetric#targetValue() targetValue}
     *    .fallbackValue(double) // required {@link QosConfiguration.CustomGaugeMetric#fallbackValue() fallbackValue}
     *    .slope(Double) // required {@link QosConfiguration.CustomGaugeMetric#slope() slope}
     *    .build();
     * }
     * </pre>
     */
    public Builder() {
      if (!(this instanceof QosConfiguration.CustomGaugeMetric.Builder)) {
        throw new UnsupportedOperationException("Use: new QosConfiguration.CustomGaugeMetric.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code CustomGaugeMetric} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.CustomGaugeMetric.Builder from(QosConfiguration.CustomGaugeMetric instance) {
      Objects.requireNonNull(instance, "instance");
      name(instance.name());
      targetValue(instance.targetValue());
      fallbackValue(instance.fallbackValue());
      slope(instance.slope());
      return (QosConfiguration.CustomGaugeMetric.Builder) this;
    }

    /**
     * Initializes the value for the {@link QosConfiguration.CustomGaugeMetric#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("name")
    public final QosConfiguration.CustomGaugeMetric.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (QosConfiguration.CustomGaugeMetric.Builder) this;
    }

    /**
     * Initializes the value for the {@link QosConfiguration.CustomGaugeMetric#targetValue() targetValue} attribute.
     * @param targetValue The value for targetValue 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("targetValue")
    public final QosConfiguration.CustomGaugeMetric.Builder targetValue(double targetValue) {
      this.targetValue = targetValue;
      initBits &= ~INIT_BIT_TARGET_VALUE;
      return (QosConfiguration.CustomGaugeMetric.Builder) this;
    }

    /**
     * Initializes the value for the {@link QosConfiguration.CustomGaugeMetric#fallbackValue() fallbackValue} attribute.
     * @param fallbackValue The value for fallbackValue 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("fallbackValue")
    public final QosConfiguration.CustomGaugeMetric.Builder fallbackValue(double fallbackValue) {
      this.fallbackValue = fallbackValue;
      initBits &= ~INIT_BIT_FALLBACK_VALUE;
      return (QosConfiguration.CustomGaugeMetric.Builder) this;
    }

    /**
     * Initializes the value for the {@link QosConfiguration.CustomGaugeMetric#slope() slope} attribute.
     * @param slope The value for slope 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("slope")
    public final QosConfiguration.CustomGaugeMetric.Builder slope(Double slope) {
      this.slope = Objects.requireNonNull(slope, "slope");
      initBits &= ~INIT_BIT_SLOPE;
      return (QosConfiguration.CustomGaugeMetric.Builder) this;
    }

    /**
     * Builds a new {@link QosConfiguration.CustomGaugeMetric CustomGaugeMetric}.
     * @return An immutable instance of CustomGaugeMetric
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public QosConfiguration.CustomGaugeMetric build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableCustomGaugeMetric(name, targetValue, fallbackValue, slope);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TARGET_VALUE) != 0) attributes.add("targetValue");
      if ((initBits & INIT_BIT_FALLBACK_VALUE) != 0) attributes.add("fallbackValue");
      if ((initBits & INIT_BIT_SLOPE) != 0) attributes.add("slope");
      return "Cannot build CustomGaugeMetric, some of required attributes are not set " + attributes;
    }
  }
}
