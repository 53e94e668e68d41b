package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import java.util.Objects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link JfrDiagnosticsConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableJfrDiagnosticsConfiguration.builder()}.
 * Use the static factory method to get the default singleton instance:
 * {@code ImmutableJfrDiagnosticsConfiguration.of()}.
 */
@Generated(from = "JfrDiagnosticsConfiguration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableJfrDiagnosticsConfiguration
    implements JfrDiagnosticsConfiguration {

  private ImmutableJfrDiagnosticsConfiguration() {}

  /**
   * This instance is equal to all instances of {@code ImmutableJfrDiagnosticsConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJfrDiagnosticsConfiguration
        && equalTo(0, (ImmutableJfrDiagnosticsConfiguration) another);
  }

  @SuppressWarnings("MethodCanBeStatic")
  private boolean equalTo(int synthetic, ImmutableJfrDiagnosticsConfiguration another) {
    return true;
  }

  /**
   * Returns a constant hash code value.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    return 276235420;
  }

  /**
   * Prints the immutable value {@code JfrDiagnosticsConfiguration}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "JfrDiagnosticsConfiguration{}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "JfrDiagnosticsConfiguration", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements JfrDiagnosticsConfiguration {
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableJfrDiagnosticsConfiguration fromJson(Json json) {
    ImmutableJfrDiagnosticsConfiguration.Builder builder = ImmutableJfrDiagnosticsConfiguration.builder();
    return builder.build();
  }

  private static final ImmutableJfrDiagnosticsConfiguration INSTANCE = validate(new ImmutableJfrDiagnosticsConfiguration());

  /**
   * Returns the default immutable singleton value of {@code JfrDiagnosticsConfiguration}
   * @return An immutable instance of JfrDiagnosticsConfiguration
   */
  public static ImmutableJfrDiagnosticsConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableJfrDiagnosticsConfiguration validate(ImmutableJfrDiagnosticsConfiguration instance) {
    return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link JfrDiagnosticsConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JfrDiagnosticsConfiguration instance
   */
  public static ImmutableJfrDiagnosticsConfiguration copyOf(JfrDiagnosticsConfiguration instance) {
    if (instance instanceof ImmutableJfrDiagnosticsConfiguration) {
      return (ImmutableJfrDiagnosticsConfiguration) instance;
    }
    return ImmutableJfrDiagnosticsConfiguration.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableJfrDiagnosticsConfiguration ImmutableJfrDiagnosticsConfiguration}.
   * <pre>
   * ImmutableJfrDiagnosticsConfiguration.builder()
   *    .build();
   * </pre>
   * @return A new ImmutableJfrDiagnosticsConfiguration builder
   */
  public static ImmutableJfrDiagnosticsConfiguration.Builder builder() {
    return new ImmutableJfrDiagnosticsConfiguration.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableJfrDiagnosticsConfiguration ImmutableJfrDiagnosticsConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "JfrDiagnosticsConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code JfrDiagnosticsConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(JfrDiagnosticsConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      return this;
    }

    /**
     * Builds a new {@link ImmutableJfrDiagnosticsConfiguration ImmutableJfrDiagnosticsConfiguration}.
     * @return An immutable instance of JfrDiagnosticsConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableJfrDiagnosticsConfiguration build() {
      return ImmutableJfrDiagnosticsConfiguration.of();
    }
  }
}
