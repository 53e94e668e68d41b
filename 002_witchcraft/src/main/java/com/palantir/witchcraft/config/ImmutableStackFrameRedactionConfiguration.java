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
 * Immutable implementation of {@link StackFrameRedactionConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new StackFrameRedactionConfiguration.Builder()}.
 */
@Generated(from = "StackFrameRedactionConfiguration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableStackFrameRedactionConfiguration
    implements StackFrameRedactionConfiguration {
  private final List<String> prefixBlacklist;
  private final List<String> prefixWhitelist;

  private ImmutableStackFrameRedactionConfiguration(List<String> prefixBlacklist, List<String> prefixWhitelist) {
    this.prefixBlacklist = prefixBlacklist;
    this.prefixWhitelist = prefixWhitelist;
  }

  /**
   * Both lists default to empty when not set, and the generated builder rejects null elements.
   */
  @JsonProperty("prefixBlacklist")
  @Override
  public List<String> prefixBlacklist() {
    return prefixBlacklist;
  }

  /**
   * @return The value of the {@code prefixWhitelist} attribute
   */
  @JsonProperty("prefixWhitelist")
  @Override
  public List<String> prefixWhitelist() {
    return prefixWhitelist;
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStackFrameRedactionConfiguration withPrefixBlacklist(String... elements) {
    List<String> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableStackFrameRedactionConfiguration(newValue, this.prefixWhitelist);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of prefixBlacklist elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStackFrameRedactionConfiguration withPrefixBlacklist(Iterable<String> elements) {
    if (this.prefixBlacklist == elements) return this;
    List<String> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableStackFrameRedactionConfiguration(newValue, this.prefixWhitelist);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStackFrameRedactionConfiguration withPrefixWhitelist(String... elements) {
    List<String> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableStackFrameRedactionConfiguration(this.prefixBlacklist, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of prefixWhitelist elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStackFrameRedactionConfiguration withPrefixWhitelist(Iterable<String> elements) {
    if (this.prefixWhitelist == elements) return this;
    List<String> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableStackFrameRedactionConfiguration(this.prefixBlacklist, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStackFrameRedactionConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStackFrameRedactionConfiguration
        && equalTo(0, (ImmutableStackFrameRedactionConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableStackFrameRedactionConfiguration another) {
    return prefixBlacklist.equals(another.prefixBlacklist)
        && prefixWhitelist.equals(another.prefixWhitelist);
  }

  /**
   * Computes a hash code from attributes: {@code prefixBlacklist}, {@code prefixWhitelist}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + prefixBlacklist.hashCode();
    h += (h << 5) + prefixWhitelist.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code StackFrameRedactionConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "StackFrameRedactionConfiguration{"
        + "prefixBlacklist=" + prefixBlacklist
        + ", prefixWhitelist=" + prefixWhitelist
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "StackFrameRedactionConfiguration", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements StackFrameRedactionConfiguration {
    @Nullable List<String> prefixBlacklist = Collections.emptyList();
    @Nullable List<String> prefixWhitelist = Collections.emptyList();
    @JsonProperty("prefixBlacklist")
    public void setPrefixBlacklist(List<String> prefixBlacklist) {
      this.prefixBlacklist = prefixBlacklist;
    }
    @JsonProperty("prefixWhitelist")
    public void setPrefixWhitelist(List<String> prefixWhitelist) {
      this.prefixWhitelist = prefixWhitelist;
    }
    @Override
    public List<String> prefixBlacklist() { throw new UnsupportedOperationException(); }
    @Override
    public List<String> prefixWhitelist() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableStackFrameRedactionConfiguration fromJson(Json json) {
    StackFrameRedactionConfiguration.Builder builder = new StackFrameRedactionConfiguration.Builder();
    if (json.prefixBlacklist != null) {
      builder.addAllPrefixBlacklist(json.prefixBlacklist);
    }
    if (json.prefixWhitelist != null) {
      builder.addAllPrefixWhitelist(json.prefixWhitelist);
    }
    return (ImmutableStackFrameRedactionConfiguration) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link StackFrameRedactionConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StackFrameRedactionConfiguration instance
   */
  public static ImmutableStackFrameRedactionConfiguration copyOf(StackFrameRedactionConfiguration instance) {
    if (instance instanceof ImmutableStackFrameRedactionConfiguration) {
      return (ImmutableStackFrameRedactionConfiguration) instance;
    }
    return new StackFrameRedactionConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableStackFrameRedactionConfiguration ImmutableStackFrameRedactionConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "StackFrameRedactionConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private List<String> prefixBlacklist = new ArrayList<String>();
    private List<String> prefixWhitelist = new ArrayList<String>();

    /**
     * Creates a builder for {@link ImmutableStackFrameRedactionConfiguration ImmutableStackFrameRedactionConfiguration} instances.
     * <pre>
     * new StackFrameRedactionConfiguration.Builder()
     *    .addPrefixBlacklist|addAllPrefixBlacklist(String) // {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist} elements
     *    .addPrefixWhitelist|addAllPrefixWhitelist(String) // {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist} elements
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof StackFrameRedactionConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new StackFrameRedactionConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code StackFrameRedactionConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder from(StackFrameRedactionConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      addAllPrefixBlacklist(instance.prefixBlacklist());
      addAllPrefixWhitelist(instance.prefixWhitelist());
      return (StackFrameRedactionConfiguration.Builder) this;
    }

    /**
     * Adds one element to {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist} list.
     * @param element A prefixBlacklist element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder addPrefixBlacklist(String element) {
      this.prefixBlacklist.add(Objects.requireNonNull(element, "prefixBlacklist element"));
      return (StackFrameRedactionConfiguration.Builder) this;
    }

    /**
     * Adds elements to {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist} list.
     * @param elements An array of prefixBlacklist elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder addPrefixBlacklist(String... elements) {
      for (String element : elements) {
        this.prefixBlacklist.add(Objects.requireNonNull(element, "prefixBlacklist element"));
      }
      return (StackFrameRedactionConfiguration.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist} list.
     * @param elements An iterable of prefixBlacklist elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("prefixBlacklist")
    public final StackFrameRedactionConfiguration.Builder prefixBlacklist(Iterable<String> elements) {
      this.prefixBlacklist.clear();
      return addAllPrefixBlacklist(elements);
    }

    /**
     * Adds elements to {@link StackFrameRedactionConfiguration#prefixBlacklist() prefixBlacklist} list.
     * @param elements An iterable of prefixBlacklist elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder addAllPrefixBlacklist(Iterable<String> elements) {
      for (String element : elements) {
        this.prefixBlacklist.add(Objects.requireNonNull(element, "prefixBlacklist element"));
      }
      return (StackFrameRedactionConfiguration.Builder) this;
    }

    /**
     * Adds one element to {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist} list.
     * @param element A prefixWhitelist element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder addPrefixWhitelist(String element) {
      this.prefixWhitelist.add(Objects.requireNonNull(element, "prefixWhitelist element"));
      return (StackFrameRedactionConfiguration.Builder) this;
    }

    /**
     * Adds elements to {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist} list.
     * @param elements An array of prefixWhitelist elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder addPrefixWhitelist(String... elements) {
      for (String element : elements) {
        this.prefixWhitelist.add(Objects.requireNonNull(element, "prefixWhitelist element"));
      }
      return (StackFrameRedactionConfiguration.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist} list.
     * @param elements An iterable of prefixWhitelist elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("prefixWhitelist")
    public final StackFrameRedactionConfiguration.Builder prefixWhitelist(Iterable<String> elements) {
      this.prefixWhitelist.clear();
      return addAllPrefixWhitelist(elements);
    }

    /**
     * Adds elements to {@link StackFrameRedactionConfiguration#prefixWhitelist() prefixWhitelist} list.
     * @param elements An iterable of prefixWhitelist elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StackFrameRedactionConfiguration.Builder addAllPrefixWhitelist(Iterable<String> elements) {
      for (String element : elements) {
        this.prefixWhitelist.add(Objects.requireNonNull(element, "prefixWhitelist element"));
      }
      return (StackFrameRedactionConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableStackFrameRedactionConfiguration ImmutableStackFrameRedactionConfiguration}.
     * @return An immutable instance of StackFrameRedactionConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStackFrameRedactionConfiguration build() {
      return new ImmutableStackFrameRedactionConfiguration(createUnmodifiableList(true, prefixBlacklist), createUnmodifiableList(true, prefixWhitelist));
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
