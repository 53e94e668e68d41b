package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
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

/**
 * Immutable implementation of {@link PemClientTrustStoreConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new PemClientTrustStoreConfiguration.Builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "PemClientTrustStoreConfiguration", generator = "Immutables")
@Immutable
final class ImmutablePemClientTrustStoreConfiguration
    implements PemClientTrustStoreConfiguration {
  private final String path;

  private ImmutablePemClientTrustStoreConfiguration(String path) {
    this.path = path;
  }

  /**
   * @return the value of {@code path} attribute
   */
  @JsonProperty("path")
  @Override
  public String path() {
    return path;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PemClientTrustStoreConfiguration#path() path} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for path
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePemClientTrustStoreConfiguration withPath(String value) {
    String newValue = Objects.requireNonNull(value, "path");
    if (this.path.equals(newValue)) return this;
    return validate(new ImmutablePemClientTrustStoreConfiguration(newValue));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePemClientTrustStoreConfiguration
        && equalTo(0, (ImmutablePemClientTrustStoreConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutablePemClientTrustStoreConfiguration another) {
    return path.equals(another.path);
  }

  /**
   * Computes a hash code from attributes: {@code path}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + path.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PemClientTrustStoreConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PemClientTrustStoreConfiguration{"
        + "path=" + path
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "PemClientTrustStoreConfiguration", generator = "Immutables")
  static final class Json implements PemClientTrustStoreConfiguration {
    @Nullable String path;
    @JsonProperty("path")
    public void setPath(String path) {
      this.path = path;
    }
    @Override
    public String path() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this constructor, for use by JSON-binding only.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePemClientTrustStoreConfiguration fromJson(Json json) {
    PemClientTrustStoreConfiguration.Builder builder = new PemClientTrustStoreConfiguration.Builder();
    if (json.path != null) {
      builder.path(json.path);
    }
    return (ImmutablePemClientTrustStoreConfiguration) builder.build();
  }

  private static ImmutablePemClientTrustStoreConfiguration validate(ImmutablePemClientTrustStoreConfiguration instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link PemClientTrustStoreConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PemClientTrustStoreConfiguration instance
   */
  public static PemClientTrustStoreConfiguration copyOf(PemClientTrustStoreConfiguration instance) {
    if (instance instanceof ImmutablePemClientTrustStoreConfiguration) {
      return (ImmutablePemClientTrustStoreConfiguration) instance;
    }
    return new PemClientTrustStoreConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutablePemClientTrustStoreConfiguration ImmutablePemClientTrustStoreConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "PemClientTrustStoreConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_PATH = 0x1L;
    private long initBits = 0x1L;

    private @Nullable String path;

    public Builder() {
      if (!(this instanceof PemClientTrustStoreConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new PemClientTrustStoreConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.config.ClientTrustStoreConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final PemClientTrustStoreConfiguration.Builder from(ClientTrustStoreConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (PemClientTrustStoreConfiguration.Builder) this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.config.PemClientTrustStoreConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final PemClientTrustStoreConfiguration.Builder from(PemClientTrustStoreConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (PemClientTrustStoreConfiguration.Builder) this;
    }

    // The bit mask keeps an attribute shared by several supertypes from being copied twice.
    private void from(short _unused, Object object) {
      long bits = 0;
      if (object instanceof ClientTrustStoreConfiguration) {
        ClientTrustStoreConfiguration instance = (ClientTrustStoreConfiguration) object;
        if ((bits & 0x1L) == 0) {
          path(instance.path());
          bits |= 0x1L;
        }
      }
      if (object instanceof PemClientTrustStoreConfiguration) {
        PemClientTrustStoreConfiguration instance = (PemClientTrustStoreConfiguration) object;
        if ((bits & 0x1L) == 0) {
          path(instance.path());
          bits |= 0x1L;
        }
      }
    }

    /**
     * Initializes the value for the {@link PemClientTrustStoreConfiguration#path() path} attribute.
     * @param path The value for path 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("path")
    @CanIgnoreReturnValue
    public final PemClientTrustStoreConfiguration.Builder path(String path) {
      this.path = Objects.requireNonNull(path, "path");
      initBits &= ~INIT_BIT_PATH;
      return (PemClientTrustStoreConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutablePemClientTrustStoreConfiguration ImmutablePemClientTrustStoreConfiguration}.
     * @return An immutable instance of PemClientTrustStoreConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public PemClientTrustStoreConfiguration build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutablePemClientTrustStoreConfiguration.validate(new ImmutablePemClientTrustStoreConfiguration(path));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PATH) != 0) attributes.add("path");
      return "Cannot build PemClientTrustStoreConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
