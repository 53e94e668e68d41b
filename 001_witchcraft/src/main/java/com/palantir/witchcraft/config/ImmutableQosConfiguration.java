package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link QosConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new QosConfiguration.Builder()}.
 * Use the static factory method to get the default singleton instance:
 * {@code ImmutableQosConfiguration.of()}.
 */
@Generated(from = "QosConfiguration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableQosConfiguration implements QosConfiguration {
  private final List<QosConfiguration.ClientDetail> clients;
  private final List<QosConfiguration.CustomGaugeMetric> customGauges;

  private ImmutableQosConfiguration() {
    this.clients = Collections.emptyList();
    this.customGauges = Collections.emptyList();
  }

  private ImmutableQosConfiguration(
      List<QosConfiguration.ClientDetail> clients,
      List<QosConfiguration.CustomGaugeMetric> customGauges) {
    this.clients = clients;
    this.customGauges = customGauges;
  }

  /**
   * @return The value of the {@code clients} attribute
   */
  @JsonProperty("clients")
  @Override
  public List<QosConfiguration.ClientDetail> clients() {
    return clients;
  }

  /**
   * @return The value of the {@code customGauges} attribute
   */
  @JsonProperty("customGauges")
  @Override
  public List<QosConfiguration.CustomGaugeMetric> customGauges() {
    return customGauges;
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link QosConfiguration#clients() clients}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableQosConfiguration withClients(QosConfiguration.ClientDetail... elements) {
    List<QosConfiguration.ClientDetail> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return validate(new ImmutableQosConfiguration(newValue, this.customGauges));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link QosConfiguration#clients() clients}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of clients elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableQosConfiguration withClients(Iterable<? extends QosConfiguration.ClientDetail> elements) {
    if (this.clients == elements) return this;
    List<QosConfiguration.ClientDetail> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return validate(new ImmutableQosConfiguration(newValue, this.customGauges));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link QosConfiguration#customGauges() customGauges}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableQosConfiguration withCustomGauges(QosConfiguration.CustomGaugeMetric... elements) {
    List<QosConfiguration.CustomGaugeMetric> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return validate(new ImmutableQosConfiguration(this.clients, newValue));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link QosConfiguration#customGauges() customGauges}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of customGauges elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableQosConfiguration withCustomGauges(Iterable<? extends QosConfiguration.CustomGaugeMetric> elements) {
    if (this.customGauges == elements) return this;
    List<QosConfiguration.CustomGaugeMetric> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return validate(new ImmutableQosConfiguration(this.clients, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableQosConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableQosConfiguration
        && equalTo(0, (ImmutableQosConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableQosConfiguration another) {
    return clients.equals(another.clients)
        && customGauges.equals(another.customGauges);
  }

  /**
   * Computes a hash code from attributes: {@code clients}, {@code customGauges}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + clients.hashCode();
    h += (h << 5) + customGauges.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code QosConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "QosConfiguration{"
        + "clients=" + clients
        + ", customGauges=" + customGauges
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "QosConfiguration", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements QosConfiguration {
    @Nullable List<QosConfiguration.ClientDetail> clients = Collections.emptyList();
    @Nullable List<QosConfiguration.CustomGaugeMetric> customGauges = Collections.emptyList();
    @JsonProperty("clients")
    public void setClients(List<QosConfiguration.ClientDetail> clients) {
      this.clients = clients;
    }
    @JsonProperty("customGauges")
    public void setCustomGauges(List<QosConfiguration.CustomGaugeMetric> customGauges) {
      this.customGauges = customGauges;
    }
    @Override
    public List<QosConfiguration.ClientDetail> clients() { throw new UnsupportedOperationException(); }
    @Override
    public List<QosConfiguration.CustomGaugeMetric> customGauges() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableQosConfiguration fromJson(Json json) {
    QosConfiguration.Builder builder = new QosConfiguration.Builder();
    if (json.clients != null) {
      builder.addAllClients(json.clients);
    }
    if (json.customGauges != null) {
      builder.addAllCustomGauges(json.customGauges);
    }
    return (ImmutableQosConfiguration) builder.build();
  }

  private static final ImmutableQosConfiguration INSTANCE = validate(new ImmutableQosConfiguration());

  /**
   * Returns the default immutable singleton value of {@code QosConfiguration}
   * @return An immutable instance of QosConfiguration
   */
  public static ImmutableQosConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableQosConfiguration validate(ImmutableQosConfiguration instance) {
    return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link QosConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable QosConfiguration instance
   */
  public static ImmutableQosConfiguration copyOf(QosConfiguration instance) {
    if (instance instanceof ImmutableQosConfiguration) {
      return (ImmutableQosConfiguration) instance;
    }
    return new QosConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableQosConfiguration ImmutableQosConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "QosConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private List<QosConfiguration.ClientDetail> clients = new ArrayList<QosConfiguration.ClientDetail>();
    private List<QosConfiguration.CustomGaugeMetric> customGauges = new ArrayList<QosConfiguration.CustomGaugeMetric>();

    /**
     * Creates a builder for {@link ImmutableQosConfiguration ImmutableQosConfiguration} instances.
     * <pre>
     * new QosConfiguration.Builder()
     *    .addClients|addAllClients(com.palantir.witchcraft.config.QosConfiguration.ClientDetail) // {@link QosConfiguration#clients() clients} elements
     *    .addCustomGauges|addAllCustomGauges(com.palantir.witchcraft.config.QosConfiguration.CustomGaugeMetric) // {@link QosConfiguration#customGauges() customGauges} elements
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof QosConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new QosConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code QosConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder from(QosConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      addAllClients(instance.clients());
      addAllCustomGauges(instance.customGauges());
      return (QosConfiguration.Builder) this;
    }

    /**
     * Adds one element to {@link QosConfiguration#clients() clients} list.
     * @param element A clients element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder addClients(QosConfiguration.ClientDetail element) {
      this.clients.add(Objects.requireNonNull(element, "clients element"));
      return (QosConfiguration.Builder) this;
    }

    /**
     * Adds elements to {@link QosConfiguration#clients() clients} list.
     * @param elements An array of clients elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder addClients(QosConfiguration.ClientDetail... elements) {
      for (QosConfiguration.ClientDetail element : elements) {
        this.clients.add(Objects.requireNonNull(element, "clients element"));
      }
      return (QosConfiguration.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link QosConfiguration#clients() clients} list.
     * @param elements An iterable of clients elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("clients")
    public final QosConfiguration.Builder clients(Iterable<? extends QosConfiguration.ClientDetail> elements) {
      this.clients.clear();
      return addAllClients(elements);
    }

    /**
     * Adds elements to {@link QosConfiguration#clients() clients} list.
     * @param elements An iterable of clients elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder addAllClients(Iterable<? extends QosConfiguration.ClientDetail> elements) {
      for (QosConfiguration.ClientDetail element : elements) {
        this.clients.add(Objects.requireNonNull(element, "clients element"));
      }
      return (QosConfiguration.Builder) this;
    }

    /**
     * Adds one element to {@link QosConfiguration#customGauges() customGauges} list.
     * @param element A customGauges element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder addCustomGauges(QosConfiguration.CustomGaugeMetric element) {
      this.customGauges.add(Objects.requireNonNull(element, "customGauges element"));
      return (QosConfiguration.Builder) this;
    }

    /**
     * Adds elements to {@link QosConfiguration#customGauges() customGauges} list.
     * @param elements An array of customGauges elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder addCustomGauges(QosConfiguration.CustomGaugeMetric... elements) {
      for (QosConfiguration.CustomGaugeMetric element : elements) {
        this.customGauges.add(Objects.requireNonNull(element, "customGauges element"));
      }
      return (QosConfiguration.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link QosConfiguration#customGauges() customGauges} list.
     * @param elements An iterable of customGauges elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("customGauges")
    public final QosConfiguration.Builder customGauges(Iterable<? extends QosConfiguration.CustomGaugeMetric> elements) {
      this.customGauges.clear();
      return addAllCustomGauges(elements);
    }

    /**
     * Adds elements to {@link QosConfiguration#customGauges() customGauges} list.
     * @param elements An iterable of customGauges elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final QosConfiguration.Builder addAllCustomGauges(Iterable<? extends QosConfiguration.CustomGaugeMetric> elements) {
      for (QosConfiguration.CustomGaugeMetric element : elements) {
        this.customGauges.add(Objects.requireNonNull(element, "customGauges element"));
      }
      return (QosConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableQosConfiguration ImmutableQosConfiguration}.
     * @return An immutable instance of QosConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableQosConfiguration build() {
      return ImmutableQosConfiguration.validate(new ImmutableQosConfiguration(createUnmodifiableList(true, clients), createUnmodifiableList(true, customGauges)));
    }
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>(size);
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
    }
  }
}
