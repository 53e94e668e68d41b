package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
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
 * Immutable implementation of {@link PemKeyStoreConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new PemKeyStoreConfiguration.Builder()}.
 */
@Generated(from = "PemKeyStoreConfiguration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutablePemKeyStoreConfiguration
    implements PemKeyStoreConfiguration {
  private final String keyPath;
  private final String certPath;

  private ImmutablePemKeyStoreConfiguration(String keyPath, String certPath) {
    this.keyPath = keyPath;
    this.certPath = certPath;
  }

  /**
   * Accepts "key-path" as well as the accessor name keyPath.
   */
  @JsonProperty("keyPath")
  @JsonAlias("key-path")
  @Override
  public String keyPath() {
    return keyPath;
  }

  /**
   * Accepts "cert-path" as well as the accessor name certPath.
   */
  @JsonProperty("certPath")
  @JsonAlias("cert-path")
  @Override
  public String certPath() {
    return certPath;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PemKeyStoreConfiguration#keyPath() keyPath} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keyPath
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePemKeyStoreConfiguration withKeyPath(String value) {
    String newValue = Objects.requireNonNull(value, "keyPath");
    if (this.keyPath.equals(newValue)) return this;
    return validate(new ImmutablePemKeyStoreConfiguration(newValue, this.certPath));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PemKeyStoreConfiguration#certPath() certPath} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for certPath
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePemKeyStoreConfiguration withCertPath(String value) {
    String newValue = Objects.requireNonNull(value, "certPath");
    if (this.certPath.equals(newValue)) return this;
    return validate(new ImmutablePemKeyStoreConfiguration(this.keyPath, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePemKeyStoreConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePemKeyStoreConfiguration
        && equalTo(0, (ImmutablePemKeyStoreConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutablePemKeyStoreConfiguration another) {
    return keyPath.equals(another.keyPath)
        && certPath.equals(another.certPath);
  }

  /**
   * Computes a hash code from attributes: {@code keyPath}, {@code certPath}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + keyPath.hashCode();
    h += (h << 5) + certPath.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PemKeyStoreConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PemKeyStoreConfiguration{"
        + "keyPath=" + keyPath
        + ", certPath=" + certPath
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "PemKeyStoreConfiguration", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements PemKeyStoreConfiguration {
    @Nullable String keyPath;
    @Nullable String certPath;
    @JsonProperty("keyPath")
    @JsonAlias("key-path")
    public void setKeyPath(String keyPath) {
      this.keyPath = keyPath;
    }
    @JsonProperty("certPath")
    @JsonAlias("cert-path")
    public void setCertPath(String certPath) {
      this.certPath = certPath;
    }
    @Override
    public String keyPath() { throw new UnsupportedOperationException(); }
    @Override
    public String certPath() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePemKeyStoreConfiguration fromJson(Json json) {
    PemKeyStoreConfiguration.Builder builder = new PemKeyStoreConfiguration.Builder();
    if (json.keyPath != null) {
      builder.keyPath(json.keyPath);
    }
    if (json.certPath != null) {
      builder.certPath(json.certPath);
    }
    return (ImmutablePemKeyStoreConfiguration) builder.build();
  }

  private static ImmutablePemKeyStoreConfiguration validate(ImmutablePemKeyStoreConfiguration instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link PemKeyStoreConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PemKeyStoreConfiguration instance
   */
  public static ImmutablePemKeyStoreConfiguration copyOf(PemKeyStoreConfiguration instance) {
    if (instance instanceof ImmutablePemKeyStoreConfiguration) {
      return (ImmutablePemKeyStoreConfiguration) instance;
    }
    return new PemKeyStoreConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutablePemKeyStoreConfiguration ImmutablePemKeyStoreConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "PemKeyStoreConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_KEY_PATH = 0x1L;
    private static final long INIT_BIT_CERT_PATH = 0x2L;
    private long initBits = 0x3L;

    private @Nullable String keyPath;
    private @Nullable String certPath;

    /**
     * Creates a builder for {@link ImmutablePemKeyStoreConfiguration ImmutablePemKeyStoreConfiguration} instances.
     * <pre>
     * new PemKeyStoreConfiguration.Builder()
     *    .keyPath(String) // required {@link PemKeyStoreConfiguration#keyPath() keyPath}
     *    .certPath(String) // required {@link PemKeyStoreConfiguration#certPath() certPath}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof PemKeyStoreConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new PemKeyStoreConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code PemKeyStoreConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final PemKeyStoreConfiguration.Builder from(PemKeyStoreConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      this.keyPath(instance.keyPath());
      this.certPath(instance.certPath());
      return (PemKeyStoreConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link PemKeyStoreConfiguration#keyPath() keyPath} attribute.
     * @param keyPath The value for keyPath 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("keyPath")
    @JsonAlias("key-path")
    public final PemKeyStoreConfiguration.Builder keyPath(String keyPath) {
      this.keyPath = Objects.requireNonNull(keyPath, "keyPath");
      initBits &= ~INIT_BIT_KEY_PATH;
      return (PemKeyStoreConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link PemKeyStoreConfiguration#certPath() certPath} attribute.
     * @param certPath The value for certPath 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("certPath")
    @JsonAlias("cert-path")
    public final PemKeyStoreConfiguration.Builder certPath(String certPath) {
      this.certPath = Objects.requireNonNull(certPath, "certPath");
      initBits &= ~INIT_BIT_CERT_PATH;
      return (PemKeyStoreConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutablePemKeyStoreConfiguration ImmutablePemKeyStoreConfiguration}.
     * @return An immutable instance of PemKeyStoreConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePemKeyStoreConfiguration build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutablePemKeyStoreConfiguration.validate(new ImmutablePemKeyStoreConfiguration(keyPath, certPath));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_KEY_PATH) != 0) attributes.add("keyPath");
      if ((initBits & INIT_BIT_CERT_PATH) != 0) attributes.add("certPath");
      return "Cannot build PemKeyStoreConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
