package com.palantir.witchcraft;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "NetworkDiagnostics.NetworkStatusDiagnostic", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableNetworkStatusDiagnostic implements NetworkDiagnostics.NetworkStatusDiagnostic {
  private final ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForService> services;
  private final ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces;

  private ImmutableNetworkStatusDiagnostic(
      ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForService> services,
      ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces) {
    this.services = services;
    this.networkInterfaces = networkInterfaces;
  }

  /**
   * @return The value of the {@code services} attribute
   */
  @JsonProperty("services")
  @Override
  public ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForService> services() {
    return services;
  }

  /**
   * @return The value of the {@code networkInterfaces} attribute
   */
  @JsonProperty("networkInterfaces")
  @Override
  public ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces() {
    return networkInterfaces;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnostic withServices(NetworkDiagnostics.NetworkStatusDiagnosticForService... elements) {
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForService> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnostic(newValue, this.networkInterfaces);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of services elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnostic withServices(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForService> elements) {
    if (this.services == elements) return this;
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForService> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnostic(newValue, this.networkInterfaces);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnostic withNetworkInterfaces(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface... elements) {
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnostic(this.services, newValue);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of networkInterfaces elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnostic withNetworkInterfaces(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> elements) {
    if (this.networkInterfaces == elements) return this;
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnostic(this.services, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNetworkStatusDiagnostic} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNetworkStatusDiagnostic
        && equalTo(0, (ImmutableNetworkStatusDiagnostic) another);
  }

  private boolean equalTo(int synthetic, ImmutableNetworkStatusDiagnostic another) {
    return services.equals(another.services)
        && networkInterfaces.equals(another.networkInterfaces);
  }

  /**
   * Computes a hash code from attributes: {@code services}, {@code networkInterfaces}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + services.hashCode();
    h += (h << 5) + networkInterfaces.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code NetworkStatusDiagnostic} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("NetworkStatusDiagnostic")
        .omitNullValues()
        .add("services", services)
        .add("networkInterfaces", networkInterfaces)
        .toString();
  }

  /**
   * Fixed JSON-binding version of {@link NetworkDiagnostics.NetworkStatusDiagnostic}.
   * Use {@link ImmutableNetworkStatusDiagnostic#builder()} to create immutable instance.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnostic", generator = "Immutables")
  static final class Json implements NetworkDiagnostics.NetworkStatusDiagnostic {
    @Nullable
    List<NetworkDiagnostics.NetworkStatusDiagnosticForService> services = ImmutableList.of();
    @Nullable
    List<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces = ImmutableList.of();
    @JsonProperty("services")
    public void setServices(List<NetworkDiagnostics.NetworkStatusDiagnosticForService> services) {
      this.services = services;
    }
    @JsonProperty("networkInterfaces")
    public void setNetworkInterfaces(List<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces) {
      this.networkInterfaces = networkInterfaces;
    }
    @Override
    public List<NetworkDiagnostics.NetworkStatusDiagnosticForService> services() { throw new UnsupportedOperationException(); }
    @Override
    public List<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableNetworkStatusDiagnostic fromJson(Json json) {
    Builder builder = ImmutableNetworkStatusDiagnostic.builder();
    if (json.services != null) {
      builder.addAllServices(json.services);
    }
    if (json.networkInterfaces != null) {
      builder.addAllNetworkInterfaces(json.networkInterfaces);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link NetworkDiagnostics.NetworkStatusDiagnostic} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable NetworkStatusDiagnostic instance
   */
  public static ImmutableNetworkStatusDiagnostic copyOf(NetworkDiagnostics.NetworkStatusDiagnostic instance) {
    if (instance instanceof ImmutableNetworkStatusDiagnostic) {
      return (ImmutableNetworkStatusDiagnostic) instance;
    }
    return ImmutableNetworkStatusDiagnostic.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableNetworkStatusDiagnostic ImmutableNetworkStatusDiagnostic}.
   * <pre>
   * ImmutableNetworkStatusDiagnostic.builder()
   *    .addServices|addAllServices(com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForService) // {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} elements
   *    .addNetworkInterfaces|addAllNetworkInterfaces(com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface) // {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} elements
   *    .build();
   * </pre>
   * @return A new ImmutableNetworkStatusDiagnostic builder
   */
  public static ImmutableNetworkStatusDiagnostic.Builder builder() {
    return new ImmutableNetworkStatusDiagnostic.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableNetworkStatusDiagnostic ImmutableNetworkStatusDiagnostic}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnostic", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private ImmutableList.Builder<NetworkDiagnostics.NetworkStatusDiagnosticForService> services = ImmutableList.builder();
    private ImmutableList.Builder<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> networkInterfaces = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code NetworkStatusDiagnostic} instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(NetworkDiagnostics.NetworkStatusDiagnostic instance) {
      Objects.requireNonNull(instance, "instance");
      addAllServices(instance.services());
      addAllNetworkInterfaces(instance.networkInterfaces());
      return this;
    }

    /**
     * Adds one element to {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} list.
     * @param element A services element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addServices(NetworkDiagnostics.NetworkStatusDiagnosticForService element) {
      services.add(element);
      return this;
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} list.
     * @param elements An array of services elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addServices(NetworkDiagnostics.NetworkStatusDiagnosticForService... elements) {
      services.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} list.
     * @param elements An iterable of services elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("services")
    @CanIgnoreReturnValue 
    public final Builder services(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForService> elements) {
      this.services = ImmutableList.builder();
      return addAllServices(elements);
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnostic#services() services} list.
     * @param elements An iterable of services elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllServices(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForService> elements) {
      this.services.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} list.
     * @param element A networkInterfaces element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addNetworkInterfaces(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface element) {
      networkInterfaces.add(element);
      return this;
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} list.
     * @param elements An array of networkInterfaces elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addNetworkInterfaces(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface... elements) {
      networkInterfaces.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} list.
     * @param elements An iterable of networkInterfaces elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("networkInterfaces")
    @CanIgnoreReturnValue 
    public final Builder networkInterfaces(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> elements) {
      this.networkInterfaces = ImmutableList.builder();
      return addAllNetworkInterfaces(elements);
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnostic#networkInterfaces() networkInterfaces} list.
     * @param elements An iterable of networkInterfaces elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllNetworkInterfaces(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface> elements) {
      this.networkInterfaces.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableNetworkStatusDiagnostic ImmutableNetworkStatusDiagnostic}.
     * @return An immutable instance of NetworkStatusDiagnostic
     */
    public ImmutableNetworkStatusDiagnostic build() {
      return new ImmutableNetworkStatusDiagnostic(services.build(), networkInterfaces.build());
    }
  }
}
