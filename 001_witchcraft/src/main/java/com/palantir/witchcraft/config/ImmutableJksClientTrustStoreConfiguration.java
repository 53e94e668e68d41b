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
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/** Instead of using immutables directly, please use {@link JksClientTrustStoreConfiguration.Builder}. */
@SuppressWarnings("Immutable")
@ParametersAreNonnullByDefault
@Deprecated
@CheckReturnValue
@Generated(from = "JksClientTrustStoreConfiguration", generator = "Immutables")
@Immutable
final class ImmutableJksClientTrustStoreConfiguration implements JksClientTrustStoreConfiguration {
  private final String path;
  private final @Nullable String password;

  private ImmutableJksClientTrustStoreConfiguration(
      String path,
      @Nullable String password) {
    this.path = path;
    this.password = password;
  }

  /**
   * @return The value of the {@code path} attribute
   */
  @Override
  @JsonProperty("path")
  public String path() {
    return path;
  }

  /**
   * @return The value of the {@code password} attribute
   */
  @Override
  @JsonProperty("password")
  public Optional<String> password() {
    return Optional.ofNullable(password);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JksClientTrustStoreConfiguration#path()
   * path} attribute. An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for path
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJksClientTrustStoreConfiguration withPath(String value) {
    String newValue = Objects.requireNonNull(value, "path");
    if (this.path.equals(newValue)) return this;
    return validate(new ImmutableJksClientTrustStoreConfiguration(newValue, this.password));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link
   * JksClientTrustStoreConfiguration#password() password} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for password
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJksClientTrustStoreConfiguration withPassword(String value) {
    String newValue = Objects.requireNonNull(value, "password");
    if (Objects.equals(this.password, newValue)) return this;
    return validate(new ImmutableJksClientTrustStoreConfiguration(this.path, newValue));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link
   * JksClientTrustStoreConfiguration#password() password} attribute. An equality check
   * is used on the unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for password
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJksClientTrustStoreConfiguration withPassword(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.password, value)) return this;
    return validate(new ImmutableJksClientTrustStoreConfiguration(this.path, value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJksClientTrustStoreConfiguration} that have equal attribute
   * values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJksClientTrustStoreConfiguration
        && equalTo(0, (ImmutableJksClientTrustStoreConfiguration) another);
  }

  @SuppressWarnings("ShortCircuitBoolean")
  private boolean equalTo(int synthetic, ImmutableJksClientTrustStoreConfiguration another) {
    return path.equals(another.path)
        && Objects.equals(password, another.password);
  }

  /**
   * Computes a hash code from attributes: {@code path}, {@code password}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + path.hashCode();
    h += (h << 5) + Objects.hashCode(password);
    return h;
  }

  /**
   * Prints the immutable value {@code JksClientTrustStoreConfiguration} with its path; the password is left out.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("JksClientTrustStoreConfiguration{");
    builder.append("path=").append(path);
    return builder.append("}").toString();
  }

  /**
   * JSON-bindable form used only by Jackson to read a {@code JksClientTrustStoreConfiguration}.
   */
  @Deprecated
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "JksClientTrustStoreConfiguration", generator = "Immutables")
  static final class Json implements JksClientTrustStoreConfiguration {
    @Nullable String path;
    @Nullable Optional<String> password = Optional.empty();

    @JsonProperty("path")
    public void setPath(String path) {
      this.path = path;
    }

    @JsonProperty("password")
    public void setPassword(Optional<String> password) {
      this.password = password;
    }

    @Override
    public String path() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> password() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableJksClientTrustStoreConfiguration fromJson(Json json) {
    JksClientTrustStoreConfiguration.Builder builder = new JksClientTrustStoreConfiguration.Builder();
    if (json.path != null) {
      builder.path(json.path);
    }
    if (json.password != null) {
      builder.password(json.password);
    }
    return (ImmutableJksClientTrustStoreConfiguration) builder.build();
  }

  private static ImmutableJksClientTrustStoreConfiguration validate(ImmutableJksClientTrustStoreConfiguration instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link JksClientTrustStoreConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JksClientTrustStoreConfiguration instance
   */
  public static JksClientTrustStoreConfiguration copyOf(JksClientTrustStoreConfiguration instance) {
    if (instance instanceof ImmutableJksClientTrustStoreConfiguration) {
      return (ImmutableJksClientTrustStoreConfiguration) instance;
    }
    return new JksClientTrustStoreConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link JksClientTrustStoreConfiguration JksClientTrustStoreConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "JksClientTrustStoreConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_PATH = 0x1L;
    private long initBits = 0x1L;

    private @Nullable String path;
    private @Nullable String password;

    public Builder() {
      if (!(this instanceof JksClientTrustStoreConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new JksClientTrustStoreConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ClientTrustStoreConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JksClientTrustStoreConfiguration.Builder from(ClientTrustStoreConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (JksClientTrustStoreConfiguration.Builder) this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code JksClientTrustStoreConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JksClientTrustStoreConfiguration.Builder from(JksClientTrustStoreConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (JksClientTrustStoreConfiguration.Builder) this;
    }

    private void from(short _unused, Object object) {
      short _flag = 0;
      if (object instanceof ClientTrustStoreConfiguration
          && (_flag & 0x1) == 0) {
        ClientTrustStoreConfiguration instance = (ClientTrustStoreConfiguration) object;
        path(instance.path());
        _flag |= 0x1;
      }
      if (object instanceof JksClientTrustStoreConfiguration) {
        JksClientTrustStoreConfiguration instance = (JksClientTrustStoreConfiguration) object;
        if ((_flag & 0x1) == 0) {
           path(instance.path());
          _flag |= 0x1;
        }
        Optional<String> passwordOptional = instance.password();
        if (passwordOptional.isPresent()) {
           password(passwordOptional);
        }
      }
    }

    /**
     * Initializes the value for the {@link JksClientTrustStoreConfiguration#path() path} attribute.
     * @param path The value for path 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("path")
    @CanIgnoreReturnValue 
    public final JksClientTrustStoreConfiguration.Builder path(String path) {
      this.path = Objects.requireNonNull(path, "path");
      initBits &= ~INIT_BIT_PATH;
      return (JksClientTrustStoreConfiguration.Builder) this;
    }

    /**
     * Initializes {@link JksClientTrustStoreConfiguration#password() password} to password.
     * @param password The value for password
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final JksClientTrustStoreConfiguration.Builder password(String password) {
      this.password = Objects.requireNonNull(password, "password");
      return (JksClientTrustStoreConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link JksClientTrustStoreConfiguration#password() password} to password.
     * @param password The value for password
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("password")
    @CanIgnoreReturnValue 
    public final JksClientTrustStoreConfiguration.Builder password(Optional<String> password) {
      this.password = password.orElse(null);
      return (JksClientTrustStoreConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link JksClientTrustStoreConfiguration JksClientTrustStoreConfiguration}.
     * @return An immutable instance of JksClientTrustStoreConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public JksClientTrustStoreConfiguration build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableJksClientTrustStoreConfiguration.validate(new ImmutableJksClientTrustStoreConfiguration(path, password));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PATH) != 0) attributes.add("path");
      return "Cannot build JksClientTrustStoreConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
