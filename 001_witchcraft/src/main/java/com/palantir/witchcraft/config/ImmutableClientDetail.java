package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
import com.palantir.sls.versions.OrderableSlsVersion;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link QosConfiguration.ClientDetail}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new QosConfiguration.ClientDetail.Builder()}.
 */
@Generated(from = "QosConfiguration.ClientDetail", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableClientDetail
    implements QosConfiguration.ClientDetail {
  private final @Nullable String name;
  private final @Nullable OrderableSlsVersion version;
  private final @Nullable OrderableSlsVersion httpRemotingVersion;

  private ImmutableClientDetail(
      @Nullable String name,
      @Nullable OrderableSlsVersion version,
      @Nullable OrderableSlsVersion httpRemotingVersion) {
    this.name = name;
    this.version = version;
    this.httpRemotingVersion = httpRemotingVersion;
  }

  /**
   * Every field is optional, so a client entry may carry any subset of name, version and
   * remoting version.
   */
  @JsonProperty("name")
  @Override
  public Optional<String> name() {
    return Optional.ofNullable(name);
  }

  /**
   * @return The value of the {@code version} attribute
   */
  @JsonProperty("version")
  @Override
  public Optional<OrderableSlsVersion> version() {
    return Optional.ofNullable(version);
  }

  /**
   * @return The value of the {@code httpRemotingVersion} attribute
   */
  @JsonProperty("httpRemotingVersion")
  @Override
  public Optional<OrderableSlsVersion> httpRemotingVersion() {
    return Optional.ofNullable(httpRemotingVersion);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link QosConfiguration.ClientDetail#name() name} attribute.
   * @param value The value for name
   * @return A modified copy of {@code this} object
   */
  public final ImmutableClientDetail withName(String value) {
    String newValue = Objects.requireNonNull(value, "name");
    if (Objects.equals(this.name, newValue)) return this;
    return new ImmutableClientDetail(newValue, this.version, this.httpRemotingVersion);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link QosConfiguration.ClientDetail#name() name} attribute.
   * An equality check is used on inner nullable value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for name
   * @return A modified copy of {@code this} object
   */
  public final ImmutableClientDetail withName(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.name, value)) return this;
    return new ImmutableClientDetail(value, this.version, this.httpRemotingVersion);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link QosConfiguration.ClientDetail#version() version} attribute.
   * @param value The value for version
   * @return A modified copy of {@code this} object
   */
  public final ImmutableClientDetail withVersion(OrderableSlsVersion value) {
    OrderableSlsVersion newValue = Objects.requireNonNull(value, "version");
    if (this.version == newValue) return this;
    return new ImmutableClientDetail(this.name, newValue, this.httpRemotingVersion);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link QosConfiguration.ClientDetail#version() version} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for version
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("unchecked") // safe covariant cast
  public final ImmutableClientDetail withVersion(Optional<? extends OrderableSlsVersion> optional) {
    @Nullable OrderableSlsVersion value = optional.orElse(null);
    if (this.version == value) return this;
    return new ImmutableClientDetail(this.name, value, this.httpRemotingVersion);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link QosConfiguration.ClientDetail#httpRemotingVersion() httpRemotingVersion} attribute.
   * @param value The value for httpRemotingVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableClientDetail withHttpRemotingVersion(OrderableSlsVersion value) {
    OrderableSlsVersion newValue = Objects.requireNonNull(value, "httpRemotingVersion");
    if (this.httpRemotingVersion == newValue) return this;
    return new ImmutableClientDetail(this.name, this.version, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link QosConfiguration.ClientDetail#httpRemotingVersion() httpRemotingVersion} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for httpRemotingVersion
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("unchecked") // safe covariant cast
  public final ImmutableClientDetail withHttpRemotingVersion(Optional<? extends OrderableSlsVersion> optional) {
    @Nullable OrderableSlsVersion value = optional.orElse(null);
    if (this.httpRemotingVersion == value) return this;
    return new ImmutableClientDetail(this.name, this.version, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableClientDetail} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableClientDetail
        && equalTo(0, (ImmutableClientDetail) another);
  }

  private boolean equalTo(int synthetic, ImmutableClientDetail another) {
    return Objects.equals(name, another.name)
        && Objects.equals(version, another.version)
        && Objects.equals(httpRemotingVersion, another.httpRemotingVersion);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code version}, {@code httpRemotingVersion}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + Objects.hashCode(name);
    h += (h << 5) + Objects.hashCode(version);
    h += (h << 5) + Objects.hashCode(httpRemotingVersion);
    return h;
  }

  /**
   * Prints the immutable value {@code ClientDetail} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("ClientDetail{");
    if (name != null) {
      builder.append("name=").append(name);
    }
    if (version != null) {
      if (builder.length() > 13) builder.append(", ");
      builder.append("version=").append(version);
    }
    if (httpRemotingVersion != null) {
      if (builder.length() > 13) builder.append(", ");
      builder.append("httpRemotingVersion=").append(httpRemotingVersion);
    }
    return builder.append("}").toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "QosConfiguration.ClientDetail", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements QosConfiguration.ClientDetail {
    @Nullable Optional<String> name = Optional.empty();
    @Nullable Optional<OrderableSlsVersion> version = Optional.empty();
    @Nullable Optional<OrderableSlsVersion> httpRemotingVersion = Optional.empty();
    @JsonProperty("name")
    public void setName(Optional<String> name) {
      this.name = name;
    }
    @JsonProperty("version")
    public void setVersion(Optional<OrderableSlsVersion> version) {
      this.version = version;
    }
    @JsonProperty("httpRemotingVersion")
    public void setHttpRemotingVersion(Optional<OrderableSlsVersion> httpRemotingVersion) {
      this.httpRemotingVersion = httpRemotingVersion;
    }
    @Override
    public Optional<String> name() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<OrderableSlsVersion> version() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<OrderableSlsVersion> httpRemotingVersion() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableClientDetail fromJson(Json json) {
    QosConfiguration.ClientDetail.Builder builder = new QosConfiguration.ClientDetail.Builder();
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.version != null) {
      builder.version(json.version);
    }
    if (json.httpRemotingVersion != null) {
      builder.httpRemotingVersion(json.httpRemotingVersion);
    }
    return (ImmutableClientDetail) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link QosConfiguration.ClientDetail} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ClientDetail instance
   */
  public static ImmutableClientDetail copyOf(QosConfiguration.ClientDetail instance) {
    if (instance instanceof ImmutableClientDetail) {
      return (ImmutableClientDetail) instance;
    }
    return new QosConfiguration.ClientDetail.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableClientDetail ImmutableClientDetail}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "QosConfiguration.ClientDetail", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private @Nullable String name;
    private @Nullable OrderableSlsVersion version;
    private @Nullable OrderableSlsVersion httpRemotingVersion;

    /**
     * Creates a builder for {@link ImmutableClientDetail ImmutableClientDetail} instances.
     * <pre>
     * new QosConfiguration.ClientDetail.Builder()
     *    .name(String) // optional {@link QosConfiguration.ClientDetail#name() name}
     *    .version(com.palantir.sls.versions.OrderableSlsVersion) // optional {@link QosConfiguration.ClientDetail#version() version}
     *    .httpRemotingVersion(com.palantir.sls.versions.OrderableSlsVersion) // optional {@link QosConfiguration.ClientDetail#httpRemotingVersion() httpRemotingVersion}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof QosConfiguration.ClientDetail.Builder)) {
        throw new UnsupportedOperationException("Use: new QosConfiguration.ClientDetail.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ClientDetail} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.ClientDetail.Builder from(QosConfiguration.ClientDetail instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<String> nameOptional = instance.name();
      if (nameOptional.isPresent()) {
        name(nameOptional);
      }
      Optional<OrderableSlsVersion> versionOptional = instance.version();
      if (versionOptional.isPresent()) {
        version(versionOptional);
      }
      Optional<OrderableSlsVersion> httpRemotingVersionOptional = instance.httpRemotingVersion();
      if (httpRemotingVersionOptional.isPresent()) {
        httpRemotingVersion(httpRemotingVersionOptional);
      }
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Initializes the optional value {@link QosConfiguration.ClientDetail#name() name} to name.
     * @param name The value for name
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.ClientDetail.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Initializes the optional value {@link QosConfiguration.ClientDetail#name() name} to name.
     * @param name The value for name
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("name")
    public final QosConfiguration.ClientDetail.Builder name(Optional<String> name) {
      this.name = name.orElse(null);
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Initializes the optional value {@link QosConfiguration.ClientDetail#version() version} to version.
     * @param version The value for version
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.ClientDetail.Builder version(OrderableSlsVersion version) {
      this.version = Objects.requireNonNull(version, "version");
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Initializes the optional value {@link QosConfiguration.ClientDetail#version() version} to version.
     * @param version The value for version
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("version")
    public final QosConfiguration.ClientDetail.Builder version(Optional<? extends OrderableSlsVersion> version) {
      this.version = version.orElse(null);
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Initializes the optional value {@link QosConfiguration.ClientDetail#httpRemotingVersion() httpRemotingVersion} to httpRemotingVersion.
     * @param httpRemotingVersion The value for httpRemotingVersion
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.ClientDetail.Builder httpRemotingVersion(OrderableSlsVersion httpRemotingVersion) {
      this.httpRemotingVersion = Objects.requireNonNull(httpRemotingVersion, "httpRemotingVersion");
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Initializes the optional value {@link QosConfiguration.ClientDetail#httpRemotingVersion() httpRemotingVersion} to httpRemotingVersion.
     * @param httpRemotingVersion The value for httpRemotingVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("httpRemotingVersion")
    public final QosConfiguration.ClientDetail.Builder httpRemotingVersion(Optional<? extends OrderableSlsVersion> httpRemotingVersion) {
      this.httpRemotingVersion = httpRemotingVersion.orElse(null);
      return (QosConfiguration.ClientDetail.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableClientDetail ImmutableClientDetail}.
     * @return An immutable instance of ClientDetail
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableClientDetail build() {
      return new ImmutableClientDetail(name, version, httpRemotingVersion);
    }
  }
}
