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

@Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableNetworkStatusDiagnosticForNetworkInterface
    implements NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface {
  private final ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses;

  private ImmutableNetworkStatusDiagnosticForNetworkInterface(
      ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses) {
    this.inetAddresses = inetAddresses;
  }

  /**
   * @return The value of the {@code inetAddresses} attribute
   */
  @JsonProperty("inetAddresses")
  @Override
  public ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses() {
    return inetAddresses;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForNetworkInterface withInetAddresses(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress... elements) {
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnosticForNetworkInterface(newValue);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of inetAddresses elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNetworkStatusDiagnosticForNetworkInterface withInetAddresses(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> elements) {
    if (this.inetAddresses == elements) return this;
    ImmutableList<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> newValue = ImmutableList.copyOf(elements);
    return new ImmutableNetworkStatusDiagnosticForNetworkInterface(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNetworkStatusDiagnosticForNetworkInterface} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNetworkStatusDiagnosticForNetworkInterface
        && equalTo(0, (ImmutableNetworkStatusDiagnosticForNetworkInterface) another);
  }

  private boolean equalTo(int synthetic, ImmutableNetworkStatusDiagnosticForNetworkInterface another) {
    return inetAddresses.equals(another.inetAddresses);
  }

  /**
   * Computes a hash code from attributes: {@code inetAddresses}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + inetAddresses.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code NetworkStatusDiagnosticForNetworkInterface} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("NetworkStatusDiagnosticForNetworkInterface")
        .omitNullValues()
        .add("inetAddresses", inetAddresses)
        .toString();
  }

  /**
   * Fixed JSON-binding version of {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface}.
   * Use {@link ImmutableNetworkStatusDiagnosticForNetworkInterface#builder()} to create immutable instance.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface", generator = "Immutables")
  static final class Json implements NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface {
    @Nullable
    List<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses = ImmutableList.of();
    @JsonProperty("inetAddresses")
    public void setInetAddresses(List<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses) {
      this.inetAddresses = inetAddresses;
    }
    @Override
    public List<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableNetworkStatusDiagnosticForNetworkInterface fromJson(Json json) {
    Builder builder = ImmutableNetworkStatusDiagnosticForNetworkInterface.builder();
    if (json.inetAddresses != null) {
      builder.addAllInetAddresses(json.inetAddresses);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable NetworkStatusDiagnosticForNetworkInterface instance
   */
  public static ImmutableNetworkStatusDiagnosticForNetworkInterface copyOf(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface instance) {
    if (instance instanceof ImmutableNetworkStatusDiagnosticForNetworkInterface) {
      return (ImmutableNetworkStatusDiagnosticForNetworkInterface) instance;
    }
    return ImmutableNetworkStatusDiagnosticForNetworkInterface.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableNetworkStatusDiagnosticForNetworkInterface ImmutableNetworkStatusDiagnosticForNetworkInterface}.
   * <pre>
   * ImmutableNetworkStatusDiagnosticForNetworkInterface.builder()
   *    .addInetAddresses|addAllInetAddresses(com.palantir.witchcraft.NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress) // {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} elements
   *    .build();
   * </pre>
   * @return A new ImmutableNetworkStatusDiagnosticForNetworkInterface builder
   */
  public static ImmutableNetworkStatusDiagnosticForNetworkInterface.Builder builder() {
    return new ImmutableNetworkStatusDiagnosticForNetworkInterface.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableNetworkStatusDiagnosticForNetworkInterface ImmutableNetworkStatusDiagnosticForNetworkInterface}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private ImmutableList.Builder<NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> inetAddresses = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code NetworkStatusDiagnosticForNetworkInterface} instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface instance) {
      Objects.requireNonNull(instance, "instance");
      addAllInetAddresses(instance.inetAddresses());
      return this;
    }

    /**
     * Adds one element to {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} list.
     * @param element A inetAddresses element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addInetAddresses(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress element) {
      inetAddresses.add(element);
      return this;
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} list.
     * @param elements An array of inetAddresses elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addInetAddresses(NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress... elements) {
      inetAddresses.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} list.
     * @param elements An iterable of inetAddresses elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("inetAddresses")
    @CanIgnoreReturnValue 
    public final Builder inetAddresses(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> elements) {
      this.inetAddresses = ImmutableList.builder();
      return addAllInetAddresses(elements);
    }

    /**
     * Adds elements to {@link NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterface#inetAddresses() inetAddresses} list.
     * @param elements An iterable of inetAddresses elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllInetAddresses(Iterable<? extends NetworkDiagnostics.NetworkStatusDiagnosticForNetworkInterfaceInetAddress> elements) {
      this.inetAddresses.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableNetworkStatusDiagnosticForNetworkInterface ImmutableNetworkStatusDiagnosticForNetworkInterface}.
     * @return An immutable instance of NetworkStatusDiagnosticForNetworkInterface
     */
    public ImmutableNetworkStatusDiagnosticForNetworkInterface build() {
      return new ImmutableNetworkStatusDiagnosticForNetworkInterface(inetAddresses.build());
    }
  }
}
