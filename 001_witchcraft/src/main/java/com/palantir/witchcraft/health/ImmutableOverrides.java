package com.palantir.witchcraft.health;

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
 * Immutable implementation of {@link InvalidConfigOverridesHealthCheck.Overrides}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableOverrides.builder()}.
 */
@Generated(from = "InvalidConfigOverridesHealthCheck.Overrides", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableOverrides
    implements InvalidConfigOverridesHealthCheck.Overrides {
  private final List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides;

  private ImmutableOverrides(
      List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides) {
    this.overrides = overrides;
  }

  /**
   * @return The value of the {@code overrides} attribute
   */
  @JsonProperty("overrides")
  @Override
  public List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides() {
    return overrides;
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOverrides withOverrides(InvalidConfigOverridesHealthCheck.PropertyOverride... elements) {
    List<InvalidConfigOverridesHealthCheck.PropertyOverride> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableOverrides(newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of overrides elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOverrides withOverrides(Iterable<? extends InvalidConfigOverridesHealthCheck.PropertyOverride> elements) {
    if (this.overrides == elements) return this;
    List<InvalidConfigOverridesHealthCheck.PropertyOverride> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableOverrides(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOverrides} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOverrides
        && equalTo(0, (ImmutableOverrides) another);
  }

  private boolean equalTo(int synthetic, ImmutableOverrides another) {
    return overrides.equals(another.overrides);
  }

  /**
   * Computes a hash code from attributes: {@code overrides}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + overrides.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Overrides} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Overrides{"
        + "overrides=" + overrides
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "InvalidConfigOverridesHealthCheck.Overrides", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json
      implements InvalidConfigOverridesHealthCheck.Overrides {
    @Nullable List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides = Collections.emptyList();
    @JsonProperty("overrides")
    public void setOverrides(List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides) {
      this.overrides = overrides;
    }
    @Override
    public List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableOverrides fromJson(Json json) {
    ImmutableOverrides.Builder builder = ImmutableOverrides.builder();
    if (json.overrides != null) {
      builder.addAllOverrides(json.overrides);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link InvalidConfigOverridesHealthCheck.Overrides} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Overrides instance
   */
  public static ImmutableOverrides copyOf(InvalidConfigOverridesHealthCheck.Overrides instance) {
    if (instance instanceof ImmutableOverrides) {
      return (ImmutableOverrides) instance;
    }
    return ImmutableOverrides.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableOverrides ImmutableOverrides}.
   * <pre>
   * ImmutableOverrides.builder()
   *    .addOverrides|addAllOverrides(com.palantir.witchcraft.health.InvalidConfigOverridesHealthCheck.PropertyOverride) // {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides} elements
   *    .build();
   * </pre>
   * @return A new ImmutableOverrides builder
   */
  public static ImmutableOverrides.Builder builder() {
    return new ImmutableOverrides.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableOverrides ImmutableOverrides}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "InvalidConfigOverridesHealthCheck.Overrides", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private List<InvalidConfigOverridesHealthCheck.PropertyOverride> overrides = new ArrayList<InvalidConfigOverridesHealthCheck.PropertyOverride>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Overrides} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(InvalidConfigOverridesHealthCheck.Overrides instance) {
      Objects.requireNonNull(instance, "instance");
      addAllOverrides(instance.overrides());
      return this;
    }

    /**
     * Adds one element to {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides} list.
     * @param element A overrides element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addOverrides(InvalidConfigOverridesHealthCheck.PropertyOverride element) {
      this.overrides.add(Objects.requireNonNull(element, "overrides element"));
      return this;
    }

    /**
     * Adds elements to {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides} list.
     * @param elements An array of overrides elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addOverrides(InvalidConfigOverridesHealthCheck.PropertyOverride... elements) {
      for (InvalidConfigOverridesHealthCheck.PropertyOverride element : elements) {
        this.overrides.add(Objects.requireNonNull(element, "overrides element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides} list.
     * @param elements An iterable of overrides elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("overrides")
    public final Builder overrides(Iterable<? extends InvalidConfigOverridesHealthCheck.PropertyOverride> elements) {
      this.overrides.clear();
      return addAllOverrides(elements);
    }

    /**
     * Adds elements to {@link InvalidConfigOverridesHealthCheck.Overrides#overrides() overrides} list.
     * @param elements An iterable of overrides elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllOverrides(Iterable<? extends InvalidConfigOverridesHealthCheck.PropertyOverride> elements) {
      for (InvalidConfigOverridesHealthCheck.PropertyOverride element : elements) {
        this.overrides.add(Objects.requireNonNull(element, "overrides element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableOverrides ImmutableOverrides}.
     * @return An immutable instance of Overrides
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableOverrides build() {
      return new ImmutableOverrides(createUnmodifiableList(true, overrides));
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
