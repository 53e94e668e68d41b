package com.palantir.witchcraft;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Booleans;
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
 * Immutable implementation of {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableNetworkStatusDiagnosticForServiceUri.builder()}.
 */
@Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableNetworkStatusDiagnosticForServiceUri
    implements NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri {
  private final @Nullable String scheme;
  private final @Nullable String safeUri;
  private final boolean validUri;
  private final boolean successfulNameResolution;
  private final ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses;

  private ImmutableNetworkStatusDiagnosticForServiceUri(
      @Nullable String scheme,
      @Nullable String safeUri,
      boolean validUri,
      boolean successfulNameResolution,
      ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses) {
    this.scheme = scheme;
    this.safeUri = safeUri;
    this.validUri = validUri;
    this.successfulNameResolution = successfulNameResolution;
    this.inetAddresses = inetAddresses;
  }

  /**
   * The optional scheme of the URI.
   */
  @JsonProperty("scheme")
  @Override
  public Optional<String> scheme() {
    return Optional.ofNullable(scheme);
  }

  /**
   * The optional safe form of the URI.
   */
  @JsonProperty("safeUri")
  @Override
  public Optional<String> safeUri() {
    return Optional.ofNullable(safeUri);
  }

  /**
   * Whether or not the URI is valid.
   */
  @JsonProperty("validUri")
  @Override
  public boolean validUri() {
    return validUri;
  }

  /**
   * Whether or not name resolution succeeded.
   */
  @JsonProperty("successfulNameResolution")
  @Override
  public boolean successfulNameResolution() {
    return successfulNameResolution;
  }

  /**
   * A list of diagnostics for individual inet addresses.
   */
  @JsonProperty("inetAddresses")
  @Override
  public ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses() {
    return inetAddresses;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#scheme() scheme} attribute.
   * @param value A new value for scheme
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForServiceUri withScheme(String value) {
    @Nullable String newValue = Objects.requireNonNull(value, "scheme");
    if (Objects.equals(this.scheme, newValue)) return this;
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        newValue,
        this.safeUri,
        this.validUri,
        this.successfulNameResolution,
        this.inetAddresses);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#scheme() scheme} attribute.
   *
   * @param optional An optional value for scheme
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("unchecked")
  public final ImmutableNetworkStatusDiagnosticForServiceUri withScheme(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.scheme, value)) return this;
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        value,
        this.safeUri,
        this.validUri,
        this.successfulNameResolution,
        this.inetAddresses);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#safeUri() safeUri} attribute.
   * @param value A new value for safeUri
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForServiceUri withSafeUri(String value) {
    @Nullable String newValue = Objects.requireNonNull(value, "safeUri");
    if (Objects.equals(this.safeUri, newValue)) return this;
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        this.scheme,
        newValue,
        this.validUri,
        this.successfulNameResolution,
        this.inetAddresses);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#safeUri() safeUri} attribute.
   *
   * @param optional An optional value for safeUri
   * @return A modified copy of {@code this} object
   */
  @SuppressWarnings("unchecked")
  public final ImmutableNetworkStatusDiagnosticForServiceUri withSafeUri(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.safeUri, value)) return this;
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        this.scheme,
        value,
        this.validUri,
        this.successfulNameResolution,
        this.inetAddresses);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#validUri() validUri} attribute.
   * @param value A new value for validUri
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForServiceUri withValidUri(boolean value) {
    if (this.validUri == value) return this;
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        this.scheme,
        this.safeUri,
        value,
        this.successfulNameResolution,
        this.inetAddresses);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#successfulNameResolution() successfulNameResolution} attribute.
   * @param value A new value for successfulNameResolution
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForServiceUri withSuccessfulNameResolution(boolean value) {
    if (this.successfulNameResolution == value) return this;
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        this.scheme,
        this.safeUri,
        this.validUri,
        value,
        this.inetAddresses);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForServiceUri withInetAddresses(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress... elements) {
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        this.scheme,
        this.safeUri,
        this.validUri,
        this.successfulNameResolution,
        newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of inetAddresses elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForServiceUri withInetAddresses(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> elements) {
    if (this.inetAddresses == elements) return this;
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnosticForServiceUri(
        this.scheme,
        this.safeUri,
        this.validUri,
        this.successfulNameResolution,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNetworkStatusDiagnosticForServiceUri} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNetworkStatusDiagnosticForServiceUri
        && equalTo(0, (ImmutableNetworkStatusDiagnosticForServiceUri) another);
  }

  private boolean equalTo(int synthetic, ImmutableNetworkStatusDiagnosticForServiceUri another) {
    return Objects.equals(scheme, another.scheme)
        && Objects.equals(safeUri, another.safeUri)
        && validUri == another.validUri
        && successfulNameResolution == another.successfulNameResolution
        && inetAddresses.equals(another.inetAddresses);
  }

  /**
   * Computes a hash code from attributes: {@code scheme}, {@code safeUri}, {@code validUri}, {@code successfulNameResolution}, {@code inetAddresses}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(scheme);
    h += (h << 5) + Objects.hashCode(safeUri);
    h += (h << 5) + Booleans.hashCode(validUri);
    h += (h << 5) + Booleans.hashCode(successfulNameResolution);
    h += (h << 5) + inetAddresses.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code NetworkStatusDiagnosticForServiceUri} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("NetworkStatusDiagnosticForServiceUri")
        .omitNullValues()
        .add("scheme", scheme)
        .add("safeUri", safeUri)
        .add("validUri", validUri)
        .add("successfulNameResolution", successfulNameResolution)
        .add("inetAddresses", inetAddresses)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri", generator = "Immutables")
  static final class Json implements NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri {
    @Nullable Optional<String> scheme = Optional.empty();
    @Nullable Optional<String> safeUri = Optional.empty();
    boolean validUri;
    boolean validUriIsSet;
    boolean successfulNameResolution;
    boolean successfulNameResolutionIsSet;
    @Nullable List<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses = ImmutableList.of();
    @JsonProperty("scheme")
    public void setScheme(Optional<String> scheme) {
      this.scheme = scheme;
    }
    @JsonProperty("safeUri")
    public void setSafeUri(Optional<String> safeUri) {
      this.safeUri = safeUri;
    }
    @JsonProperty("validUri")
    public void setValidUri(boolean validUri) {
      this.validUri = validUri;
      this.validUriIsSet = true;
    }
    @JsonProperty("successfulNameResolution")
    public void setSuccessfulNameResolution(boolean successfulNameResolution) {
      this.successfulNameResolution = successfulNameResolution;
      this.successfulNameResolutionIsSet = true;
    }
    @JsonProperty("inetAddresses")
    public void setInetAddresses(List<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses) {
      this.inetAddresses = inetAddresses;
    }
    @Override
    public Optional<String> scheme() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> safeUri() { throw new UnsupportedOperationException(); }
    @Override
    public boolean validUri() { throw new UnsupportedOperationException(); }
    @Override
    public boolean successfulNameResolution() { throw new UnsupportedOperationException(); }
    @Override
    public List<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableNetworkStatusDiagnosticForServiceUri fromJson(Json json) {
    ImmutableNetworkStatusDiagnosticForServiceUri.Builder builder = ImmutableNetworkStatusDiagnosticForServiceUri.builder();
    if (json.scheme != null) {
      builder.scheme(json.scheme);
    }
    if (json.safeUri != null) {
      builder.safeUri(json.safeUri);
    }
    if (json.validUriIsSet) {
      builder.validUri(json.validUri);
    }
    if (json.successfulNameResolutionIsSet) {
      builder.successfulNameResolution(json.successfulNameResolution);
    }
    if (json.inetAddresses != null) {
      builder.addAllInetAddresses(json.inetAddresses);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable NetworkStatusDiagnosticForServiceUri instance
   */
  public static ImmutableNetworkStatusDiagnosticForServiceUri copyOf(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri instance) {
    if (instance instanceof ImmutableNetworkStatusDiagnosticForServiceUri) {
      return (ImmutableNetworkStatusDiagnosticForServiceUri) instance;
    }
    return ImmutableNetworkStatusDiagnosticForServiceUri.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableNetworkStatusDiagnosticForServiceUri ImmutableNetworkStatusDiagnosticForServiceUri}.
   * <pre>
   * ImmutableNetworkStatusDiagnosticForServiceUri.builder()
   *    .scheme(String | Optional[String]) // optional {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#scheme() scheme}
   *    .safeUri(String | Optional[String]) // optional {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#safeUri() safeUri}
   *    .validUri(boolean) // required {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#validUri() validUri}
   *    .successfulNameResolution(boolean) // required {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#successfulNameResolution() successfulNameResolution}
   *    .addInetAddresses|addAllInetAddresses(com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress) // {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses} elements
   *    .build();
   * </pre>
   * @return A new ImmutableNetworkStatusDiagnosticForServiceUri builder
   */
  public static ImmutableNetworkStatusDiagnosticForServiceUri.Builder builder() {
    return new ImmutableNetworkStatusDiagnosticForServiceUri.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableNetworkStatusDiagnosticForServiceUri ImmutableNetworkStatusDiagnosticForServiceUri}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_VALID_URI = 0x1L;
    private static final long INIT_BIT_SUCCESSFUL_NAME_RESOLUTION = 0x2L;
    private long initBits = 0x3L;

    private @Nullable String scheme;
    private @Nullable String safeUri;
    private boolean validUri;
    private boolean successfulNameResolution;
    private ImmutableList.Builder<NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> inetAddresses = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code NetworkStatusDiagnosticForServiceUri} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<String> schemeOptional = instance.scheme();
      if (schemeOptional.isPresent()) {
        scheme(schemeOptional);
      }
      Optional<String> safeUriOptional = instance.safeUri();
      if (safeUriOptional.isPresent()) {
        safeUri(safeUriOptional);
      }
      validUri(instance.validUri());
      successfulNameResolution(instance.successfulNameResolution());
      addAllInetAddresses(instance.inetAddresses());
      return this;
    }

    /**
     * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#scheme() scheme} attribute.
     * @param scheme The value for scheme
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder scheme(String scheme) {
      this.scheme = Objects.requireNonNull(scheme, "scheme");
      return this;
    }

    /**
     * Initializes the optional value {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#scheme() scheme} to scheme.
     * @param scheme The value for scheme
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("scheme")
    @CanIgnoreReturnValue 
    public final Builder scheme(Optional<String> scheme) {
      this.scheme = scheme.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#safeUri() safeUri} attribute.
     * @param safeUri The value for safeUri
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder safeUri(String safeUri) {
      this.safeUri = Objects.requireNonNull(safeUri, "safeUri");
      return this;
    }

    /**
     * Initializes the optional value {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#safeUri() safeUri} to safeUri.
     * @param safeUri The value for safeUri
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("safeUri")
    @CanIgnoreReturnValue 
    public final Builder safeUri(Optional<String> safeUri) {
      this.safeUri = safeUri.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#validUri() validUri} attribute.
     * @param validUri The value for validUri 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("validUri")
    @CanIgnoreReturnValue 
    public final Builder validUri(boolean validUri) {
      this.validUri = validUri;
      initBits &= ~INIT_BIT_VALID_URI;
      return this;
    }

    /**
     * Initializes the value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#successfulNameResolution() successfulNameResolution} attribute.
     * @param successfulNameResolution The value for successfulNameResolution 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("successfulNameResolution")
    @CanIgnoreReturnValue 
    public final Builder successfulNameResolution(boolean successfulNameResolution) {
      this.successfulNameResolution = successfulNameResolution;
      initBits &= ~INIT_BIT_SUCCESSFUL_NAME_RESOLUTION;
      return this;
    }

    /**
     * Adds one element to {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses} list.
     * @param element A inetAddresses element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addInetAddresses(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress element) {
      this.inetAddresses.add(element);
      return this;
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses} list.
     * @param elements An array of inetAddresses elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addInetAddresses(NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress... elements) {
      this.inetAddresses.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses} list.
     * @param elements An iterable of inetAddresses elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("inetAddresses")
    @CanIgnoreReturnValue 
    public final Builder inetAddresses(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> elements) {
      this.inetAddresses = ImmutableList.builder();
      return addAllInetAddresses(elements);
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnosticForServiceUri#inetAddresses() inetAddresses} list.
     * @param elements An iterable of inetAddresses elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllInetAddresses(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForServiceUriInetAddress> elements) {
      this.inetAddresses.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableNetworkStatusDiagnosticForServiceUri ImmutableNetworkStatusDiagnosticForServiceUri}.
     * @return An immutable instance of NetworkStatusDiagnosticForServiceUri
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableNetworkStatusDiagnosticForServiceUri build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableNetworkStatusDiagnosticForServiceUri(
          scheme,
          safeUri,
          validUri,
          successfulNameResolution,
          inetAddresses.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_VALID_URI) != 0) attributes.add("validUri");
      if ((initBits & INIT_BIT_SUCCESSFUL_NAME_RESOLUTION) != 0) attributes.add("successfulNameResolution");
      return "Cannot build NetworkStatusDiagnosticForServiceUri, some of required attributes are not set " + attributes;
    }
  }
}
