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

/**
 * Immutable implementation of {@link JksKeystoreConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new JksKeystoreConfiguration.Builder()}.
 */
@ParametersAreNonnullByDefault
@Deprecated
@CheckReturnValue
@Generated(from = "JksKeystoreConfiguration", generator = "Immutables")
@Immutable
final class ImmutableJksKeystoreConfiguration
    implements JksKeystoreConfiguration {
  private final String path;
  private final String password;
  private final String keyAlias;
  private final @Nullable String keyPassword;

  private ImmutableJksKeystoreConfiguration(String path, String password, String keyAlias,
      @Nullable String keyPassword) {
    this.path = path;
    this.password = password;
    this.keyAlias = keyAlias;
    this.keyPassword = keyPassword;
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
   * @return the value of {@code password} attribute
   */
  @JsonProperty("password")
  @Override
  public String password() {
    return password;
  }

  /**
   * @return the value of {@code keyAlias} attribute
   */
  @JsonProperty("key-alias")
  @Override
  public String keyAlias() {
    return keyAlias;
  }

  /**
   * @return the value of {@code keyPassword} attribute
   */
  @JsonProperty("key-password")
  @Override
  public Optional<String> keyPassword() {
    return Optional.ofNullable(keyPassword);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JksKeystoreConfiguration#path() path} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for path
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJksKeystoreConfiguration withPath(String value) {
    String newValue = Objects.requireNonNull(value, "path");
    if (this.path.equals(newValue)) return this;
    return validate(new ImmutableJksKeystoreConfiguration(newValue, this.password, this.keyAlias, this.keyPassword));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JksKeystoreConfiguration#password() password} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for password
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJksKeystoreConfiguration withPassword(String value) {
    String newValue = Objects.requireNonNull(value, "password");
    if (this.password.equals(newValue)) return this;
    return validate(new ImmutableJksKeystoreConfiguration(this.path, newValue, this.keyAlias, this.keyPassword));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JksKeystoreConfiguration#keyAlias() keyAlias} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keyAlias
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJksKeystoreConfiguration withKeyAlias(String value) {
    String newValue = Objects.requireNonNull(value, "keyAlias");
    if (this.keyAlias.equals(newValue)) return this;
    return validate(new ImmutableJksKeystoreConfiguration(this.path, this.password, newValue, this.keyPassword));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link JksKeystoreConfiguration#keyPassword() keyPassword} attribute.
   * @param value The value for keyPassword
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJksKeystoreConfiguration withKeyPassword(String value) {
    String newValue = Objects.requireNonNull(value, "keyPassword");
    if (Objects.equals(this.keyPassword, newValue)) return this;
    return validate(new ImmutableJksKeystoreConfiguration(this.path, this.password, this.keyAlias, newValue));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link JksKeystoreConfiguration#keyPassword() keyPassword} attribute.
   * An equals check on the unboxed value of {@code keyPassword} is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for keyPassword
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJksKeystoreConfiguration withKeyPassword(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.keyPassword, value)) return this;
    return validate(new ImmutableJksKeystoreConfiguration(this.path, this.password, this.keyAlias, value));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJksKeystoreConfiguration
        && equalTo(0, (ImmutableJksKeystoreConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableJksKeystoreConfiguration another) {
    return path.equals(another.path)
        && password.equals(another.password)
        && keyAlias.equals(another.keyAlias)
        && Objects.equals(keyPassword, another.keyPassword);
  }

  /**
   * Computes a hash code from attributes: {@code path}, {@code password}, {@code keyAlias}, {@code keyPassword}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + path.hashCode();
    h += (h << 5) + password.hashCode();
    h += (h << 5) + keyAlias.hashCode();
    h += (h << 5) + Objects.hashCode(keyPassword);
    return h;
  }

  /**
   * Prints the immutable value {@code JksKeystoreConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("JksKeystoreConfiguration{");
    builder.append("path=").append(path);
    builder.append(", ");
    builder.append("password=").append(password);
    builder.append(", ");
    builder.append("keyAlias=").append(keyAlias);
    if (keyPassword != null) {
      builder.append(", ");
      builder.append("keyPassword=").append(keyPassword);
    }
    return builder.append("}").toString();
  }

  @Deprecated
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "JksKeystoreConfiguration", generator = "Immutables")
  static final class Json implements JksKeystoreConfiguration {
    @Nullable String path;
    @Nullable String password;
    @Nullable String keyAlias;
    @Nullable Optional<String> keyPassword = Optional.empty();
    @JsonProperty("path")
    public void setPath(String path) {
      this.path = path;
    }
    @JsonProperty("password")
    public void setPassword(String password) {
      this.password = password;
    }
    @JsonProperty("key-alias")
    public void setKeyAlias(String keyAlias) {
      this.keyAlias = keyAlias;
    }
    @JsonProperty("key-password")
    public void setKeyPassword(Optional<String> keyPassword) {
      this.keyPassword = keyPassword;
    }
    @Override
    public String path() { throw new UnsupportedOperationException(); }
    @Override
    public String password() { throw new UnsupportedOperationException(); }
    @Override
    public String keyAlias() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> keyPassword() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this constructor, for use by JSON-binding only.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableJksKeystoreConfiguration fromJson(Json json) {
    JksKeystoreConfiguration.Builder builder = new JksKeystoreConfiguration.Builder();
    if (json.path != null) {
      builder.path(json.path);
    }
    if (json.password != null) {
      builder.password(json.password);
    }
    if (json.keyAlias != null) {
      builder.keyAlias(json.keyAlias);
    }
    if (json.keyPassword != null) {
      builder.keyPassword(json.keyPassword);
    }
    return (ImmutableJksKeystoreConfiguration) builder.build();
  }

  private static ImmutableJksKeystoreConfiguration validate(ImmutableJksKeystoreConfiguration instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link JksKeystoreConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JksKeystoreConfiguration instance
   */
  public static JksKeystoreConfiguration copyOf(JksKeystoreConfiguration instance) {
    if (instance instanceof ImmutableJksKeystoreConfiguration) {
      return (ImmutableJksKeystoreConfiguration) instance;
    }
    return new JksKeystoreConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableJksKeystoreConfiguration ImmutableJksKeystoreConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "JksKeystoreConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_PATH = 0x1L;
    private static final long INIT_BIT_PASSWORD = 0x2L;
    private static final long INIT_BIT_KEY_ALIAS = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String path;
    private @Nullable String password;
    private @Nullable String keyAlias;
    private @Nullable String keyPassword;

    public Builder() {
      if (!(this instanceof JksKeystoreConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new JksKeystoreConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.config.JksKeystoreConfiguration} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final JksKeystoreConfiguration.Builder from(JksKeystoreConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      path(instance.path());
      password(instance.password());
      keyAlias(instance.keyAlias());
      Optional<String> keyPasswordOptional = instance.keyPassword();
      if (keyPasswordOptional.isPresent()) {
        keyPassword(keyPasswordOptional);
      }
      return (JksKeystoreConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link JksKeystoreConfiguration#path() path} attribute.
     * @param path The value for path 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("path")
    @CanIgnoreReturnValue
    public final JksKeystoreConfiguration.Builder path(String path) {
      this.path = Objects.requireNonNull(path, "path");
      initBits &= ~INIT_BIT_PATH;
      return (JksKeystoreConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link JksKeystoreConfiguration#password() password} attribute.
     * @param password The value for password 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("password")
    @CanIgnoreReturnValue
    public final JksKeystoreConfiguration.Builder password(String password) {
      this.password = Objects.requireNonNull(password, "password");
      initBits &= ~INIT_BIT_PASSWORD;
      return (JksKeystoreConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link JksKeystoreConfiguration#keyAlias() keyAlias} attribute.
     * @param keyAlias The value for keyAlias 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("key-alias")
    @CanIgnoreReturnValue
    public final JksKeystoreConfiguration.Builder keyAlias(String keyAlias) {
      this.keyAlias = Objects.requireNonNull(keyAlias, "keyAlias");
      initBits &= ~INIT_BIT_KEY_ALIAS;
      return (JksKeystoreConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link JksKeystoreConfiguration#keyPassword() keyPassword} to keyPassword.
     * @param keyPassword The value for keyPassword
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue
    public final JksKeystoreConfiguration.Builder keyPassword(String keyPassword) {
      this.keyPassword = Objects.requireNonNull(keyPassword, "keyPassword");
      return (JksKeystoreConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link JksKeystoreConfiguration#keyPassword() keyPassword} to keyPassword.
     * @param keyPassword The value for keyPassword
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    @JsonProperty("key-password")
    public final JksKeystoreConfiguration.Builder keyPassword(Optional<String> keyPassword) {
      this.keyPassword = keyPassword.orElse(null);
      return (JksKeystoreConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableJksKeystoreConfiguration ImmutableJksKeystoreConfiguration}.
     * @return An immutable instance of JksKeystoreConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public JksKeystoreConfiguration build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableJksKeystoreConfiguration.validate(new ImmutableJksKeystoreConfiguration(path, password, keyAlias, keyPassword));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PATH) != 0) attributes.add("path");
      if ((initBits & INIT_BIT_PASSWORD) != 0) attributes.add("password");
      if ((initBits & INIT_BIT_KEY_ALIAS) != 0) attributes.add("keyAlias");
      return "Cannot build JksKeystoreConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
