package com.palantir.witchcraft.diagnostics;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
import com.palantir.jfr.logger.api.JfrConfiguration;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link JfrDiagnostics.DiagnosticJfrConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDiagnosticJfrConfig.builder()}.
 */
@Generated(from = "JfrDiagnostics.DiagnosticJfrConfig", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableDiagnosticJfrConfig
    implements JfrDiagnostics.DiagnosticJfrConfig {
  private final boolean enabled;
  private final String name;
  private final String baseConfiguration;
  private final Map<String, Map<String, String>> additionalEvents;
  private final long maxSize;
  private final Duration maxAge;

  private ImmutableDiagnosticJfrConfig(ImmutableDiagnosticJfrConfig.Builder builder) {
    this.enabled = builder.enabled;
    this.name = builder.name;
    this.baseConfiguration = builder.baseConfiguration;
    this.additionalEvents = createUnmodifiableMap(false, false, builder.additionalEvents);
    if (builder.maxSizeIsSet()) {
      initShim.maxSize(builder.maxSize);
    }
    if (builder.maxAge != null) {
      initShim.maxAge(builder.maxAge);
    }
    this.maxSize = initShim.maxSize();
    this.maxAge = initShim.maxAge();
    this.initShim = null;
  }

  private ImmutableDiagnosticJfrConfig(
      boolean enabled,
      String name,
      String baseConfiguration,
      Map<String, Map<String, String>> additionalEvents,
      long maxSize,
      Duration maxAge) {
    this.enabled = enabled;
    this.name = name;
    this.baseConfiguration = baseConfiguration;
    this.additionalEvents = additionalEvents;
    this.maxSize = maxSize;
    this.maxAge = maxAge;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  @SuppressWarnings("Immutable")
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "JfrDiagnostics.DiagnosticJfrConfig", generator = "Immutables")
  private final class InitShim {
    private byte maxSizeBuildStage = STAGE_UNINITIALIZED;
    private long maxSize;

    long maxSize() {
      if (maxSizeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxSizeBuildStage == STAGE_UNINITIALIZED) {
        maxSizeBuildStage = STAGE_INITIALIZING;
        this.maxSize = maxSizeInitialize();
        maxSizeBuildStage = STAGE_INITIALIZED;
      }
      return this.maxSize;
    }

    void maxSize(long maxSize) {
      this.maxSize = maxSize;
      maxSizeBuildStage = STAGE_INITIALIZED;
    }

    private byte maxAgeBuildStage = STAGE_UNINITIALIZED;
    private Duration maxAge;

    Duration maxAge() {
      if (maxAgeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxAgeBuildStage == STAGE_UNINITIALIZED) {
        maxAgeBuildStage = STAGE_INITIALIZING;
        this.maxAge = Objects.requireNonNull(maxAgeInitialize(), "maxAge");
        maxAgeBuildStage = STAGE_INITIALIZED;
      }
      return this.maxAge;
    }

    void maxAge(Duration maxAge) {
      this.maxAge = maxAge;
      maxAgeBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (maxSizeBuildStage == STAGE_INITIALIZING) attributes.add("maxSize");
      if (maxAgeBuildStage == STAGE_INITIALIZING) attributes.add("maxAge");
      return "Cannot build DiagnosticJfrConfig, attribute initializers form cycle " + attributes;
    }
  }

  private long maxSizeInitialize() {
    return JfrDiagnostics.DiagnosticJfrConfig.super.maxSize();
  }

  private Duration maxAgeInitialize() {
    return JfrDiagnostics.DiagnosticJfrConfig.super.maxAge();
  }

  /**
   * @return The value of the {@code enabled} attribute
   */
  @Override
  public boolean enabled() {
    return enabled;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String name() {
    return name;
  }

  /**
   * @return The value of the {@code baseConfiguration} attribute
   */
  @Override
  public String baseConfiguration() {
    return baseConfiguration;
  }

  /**
   * @return The value of the {@code additionalEvents} attribute
   */
  @Override
  public Map<String, Map<String, String>> additionalEvents() {
    return additionalEvents;
  }

  /**
   * @return The value of the {@code maxSize} attribute
   */
  @Override
  public long maxSize() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.maxSize()
        : this.maxSize;
  }

  /**
   * @return The value of the {@code maxAge} attribute
   */
  @Override
  public Duration maxAge() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.maxAge()
        : this.maxAge;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JfrDiagnostics.DiagnosticJfrConfig#enabled() enabled} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enabled
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticJfrConfig withEnabled(boolean value) {
    if (this.enabled == value) return this;
    return new ImmutableDiagnosticJfrConfig(value, this.name, this.baseConfiguration, this.additionalEvents, this.maxSize, this.maxAge);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JfrDiagnostics.DiagnosticJfrConfig#name() name} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticJfrConfig withName(String value) {
    String newValue = Objects.requireNonNull(value, "name");
    if (this.name.equals(newValue)) return this;
    return new ImmutableDiagnosticJfrConfig(
        this.enabled,
        newValue,
        this.baseConfiguration,
        this.additionalEvents,
        this.maxSize,
        this.maxAge);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JfrDiagnostics.DiagnosticJfrConfig#baseConfiguration() baseConfiguration} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for baseConfiguration
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticJfrConfig withBaseConfiguration(String value) {
    String newValue = Objects.requireNonNull(value, "baseConfiguration");
    if (this.baseConfiguration.equals(newValue)) return this;
    return new ImmutableDiagnosticJfrConfig(this.enabled, this.name, newValue, this.additionalEvents, this.maxSize, this.maxAge);
  }

  /**
   * Copy the current immutable object by replacing the {@link JfrDiagnostics.DiagnosticJfrConfig#additionalEvents() additionalEvents} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the additionalEvents map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiagnosticJfrConfig withAdditionalEvents(Map<String, ? extends Map<String, String>> entries) {
    if (this.additionalEvents == entries) return this;
    Map<String, Map<String, String>> newValue = createUnmodifiableMap(true, false, entries);
    return new ImmutableDiagnosticJfrConfig(this.enabled, this.name, this.baseConfiguration, newValue, this.maxSize, this.maxAge);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JfrDiagnostics.DiagnosticJfrConfig#maxSize() maxSize} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticJfrConfig withMaxSize(long value) {
    if (this.maxSize == value) return this;
    return new ImmutableDiagnosticJfrConfig(this.enabled, this.name, this.baseConfiguration, this.additionalEvents, value, this.maxAge);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JfrDiagnostics.DiagnosticJfrConfig#maxAge() maxAge} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxAge
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDiagnosticJfrConfig withMaxAge(Duration value) {
    if (this.maxAge == value) return this;
    Duration newValue = Objects.requireNonNull(value, "maxAge");
    return new ImmutableDiagnosticJfrConfig(this.enabled, this.name, this.baseConfiguration, this.additionalEvents, this.maxSize, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDiagnosticJfrConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDiagnosticJfrConfig
        && equalTo(0, (ImmutableDiagnosticJfrConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableDiagnosticJfrConfig another) {
    return enabled == another.enabled
        && name.equals(another.name)
        && baseConfiguration.equals(another.baseConfiguration)
        && additionalEvents.equals(another.additionalEvents)
        && maxSize == another.maxSize
        && maxAge.equals(another.maxAge);
  }

  /**
   * Computes a hash code from attributes: {@code enabled}, {@code name}, {@code baseConfiguration}, {@code additionalEvents}, {@code maxSize}, {@code maxAge}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + Boolean.hashCode(enabled);
    h += (h << 5) + name.hashCode();
    h += (h << 5) + baseConfiguration.hashCode();
    h += (h << 5) + additionalEvents.hashCode();
    h += (h << 5) + Long.hashCode(maxSize);
    h += (h << 5) + maxAge.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DiagnosticJfrConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "DiagnosticJfrConfig{"
        + "enabled=" + enabled
        + ", name=" + name
        + ", baseConfiguration=" + baseConfiguration
        + ", additionalEvents=" + additionalEvents
        + ", maxSize=" + maxSize
        + ", maxAge=" + maxAge
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link JfrDiagnostics.DiagnosticJfrConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DiagnosticJfrConfig instance
   */
  public static ImmutableDiagnosticJfrConfig copyOf(JfrDiagnostics.DiagnosticJfrConfig instance) {
    if (instance instanceof ImmutableDiagnosticJfrConfig) {
      return (ImmutableDiagnosticJfrConfig) instance;
    }
    return ImmutableDiagnosticJfrConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDiagnosticJfrConfig ImmutableDiagnosticJfrConfig}.
   * <pre>
   * ImmutableDiagnosticJfrConfig.builder()
   *    .enabled(boolean) // required {@link JfrDiagnostics.DiagnosticJfrConfig#enabled() enabled}
   *    .name(String) // required {@link JfrDiagnostics.DiagnosticJfrConfig#name() name}
   *    .baseConfiguration(String) // required {@link JfrDiagnostics.DiagnosticJfrConfig#baseConfiguration() baseConfiguration}
   *    .putAdditionalEvents|putAllAdditionalEvents(String =&gt; Map&amp;lt;String, String&amp;gt;) // {@link JfrDiagnostics.DiagnosticJfrConfig#additionalEvents() additionalEvents} mappings
   *    .maxSize(long) // optional {@link JfrDiagnostics.DiagnosticJfrConfig#maxSize() maxSize}
   *    .maxAge(java.time.Duration) // optional {@link JfrDiagnostics.DiagnosticJfrConfig#maxAge() maxAge}
   *    .build();
   * </pre>
   * @return A new ImmutableDiagnosticJfrConfig builder
   */
  public static ImmutableDiagnosticJfrConfig.Builder builder() {
    return new ImmutableDiagnosticJfrConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDiagnosticJfrConfig ImmutableDiagnosticJfrConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "JfrDiagnostics.DiagnosticJfrConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ENABLED = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_BASE_CONFIGURATION = 0x4L;
    private static final long OPT_BIT_MAX_SIZE = 0x1L;
    private long initBits = 0x7L;
    private long optBits;

    private boolean enabled;
    private @Nullable String name;
    private @Nullable String baseConfiguration;
    private Map<String, Map<String, String>> additionalEvents = new LinkedHashMap<String, Map<String, String>>();
    private long maxSize;
    private @Nullable Duration maxAge;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.jfr.logger.api.JfrConfiguration} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(JfrConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, (Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.diagnostics.JfrDiagnostics.DiagnosticJfrConfig} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(JfrDiagnostics.DiagnosticJfrConfig instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, (Object) instance);
      return this;
    }

    private void from(short _unused, Object object) {
      @Var long bits = 0;
      if (object instanceof JfrConfiguration) {
        JfrConfiguration instance = (JfrConfiguration) object;
        if ((bits & 0x20L) == 0) {
          this.name(instance.name());
          bits |= 0x20L;
        }
        if ((bits & 0x2L) == 0) {
          this.baseConfiguration(instance.baseConfiguration());
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          this.maxSize(instance.maxSize());
          bits |= 0x4L;
        }
        if ((bits & 0x10L) == 0) {
          this.maxAge(instance.maxAge());
          bits |= 0x10L;
        }
        if ((bits & 0x1L) == 0) {
          putAllAdditionalEvents(instance.additionalEvents());
          bits |= 0x1L;
        }
        if ((bits & 0x8L) == 0) {
          this.enabled(instance.enabled());
          bits |= 0x8L;
        }
      }
      if (object instanceof JfrDiagnostics.DiagnosticJfrConfig) {
        JfrDiagnostics.DiagnosticJfrConfig instance = (JfrDiagnostics.DiagnosticJfrConfig) object;
        if ((bits & 0x20L) == 0) {
          this.name(instance.name());
          bits |= 0x20L;
        }
        if ((bits & 0x2L) == 0) {
          this.baseConfiguration(instance.baseConfiguration());
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          this.maxSize(instance.maxSize());
          bits |= 0x4L;
        }
        if ((bits & 0x10L) == 0) {
          this.maxAge(instance.maxAge());
          bits |= 0x10L;
        }
        if ((bits & 0x1L) == 0) {
          putAllAdditionalEvents(instance.additionalEvents());
          bits |= 0x1L;
        }
        if ((bits & 0x8L) == 0) {
          this.enabled(instance.enabled());
          bits |= 0x8L;
        }
      }
    }

    /**
     * Initializes the value for the {@link JfrDiagnostics.DiagnosticJfrConfig#enabled() enabled} attribute.
     * @param enabled The value for enabled 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder enabled(boolean enabled) {
      this.enabled = enabled;
      initBits &= ~INIT_BIT_ENABLED;
      return this;
    }

    /**
     * Initializes the value for the {@link JfrDiagnostics.DiagnosticJfrConfig#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link JfrDiagnostics.DiagnosticJfrConfig#baseConfiguration() baseConfiguration} attribute.
     * @param baseConfiguration The value for baseConfiguration 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder baseConfiguration(String baseConfiguration) {
      this.baseConfiguration = Objects.requireNonNull(baseConfiguration, "baseConfiguration");
      initBits &= ~INIT_BIT_BASE_CONFIGURATION;
      return this;
    }

    /**
     * Put one entry to the {@link JfrDiagnostics.DiagnosticJfrConfig#additionalEvents() additionalEvents} map.
     * @param key The key in the additionalEvents map
     * @param value The associated value in the additionalEvents map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAdditionalEvents(String key, Map<String, String> value) {
      this.additionalEvents.put(
          Objects.requireNonNull(key, "additionalEvents key"),
          Objects.requireNonNull(value, value == null ? "additionalEvents value for key: " + key : null));
      return this;
    }

    /**
     * Put one entry to the {@link JfrDiagnostics.DiagnosticJfrConfig#additionalEvents() additionalEvents} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAdditionalEvents(Map.Entry<String, ? extends Map<String, String>> entry) {
      String k = entry.getKey();
      Map<String, String> v = entry.getValue();
      this.additionalEvents.put(
          Objects.requireNonNull(k, "additionalEvents key"),
          Objects.requireNonNull(v, v == null ? "additionalEvents value for key: " + k : null));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link JfrDiagnostics.DiagnosticJfrConfig#additionalEvents() additionalEvents} map. Nulls are not permitted
     * @param entries The entries that will be added to the additionalEvents map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder additionalEvents(Map<String, ? extends Map<String, String>> entries) {
      this.additionalEvents.clear();
      return putAllAdditionalEvents(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link JfrDiagnostics.DiagnosticJfrConfig#additionalEvents() additionalEvents} map. Nulls are not permitted
     * @param entries The entries that will be added to the additionalEvents map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAllAdditionalEvents(Map<String, ? extends Map<String, String>> entries) {
      for (Map.Entry<String, ? extends Map<String, String>> e : entries.entrySet()) {
        String k = e.getKey();
        Map<String, String> v = e.getValue();
        this.additionalEvents.put(
            Objects.requireNonNull(k, "additionalEvents key"),
            Objects.requireNonNull(v, v == null ? "additionalEvents value for key: " + k : null));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link JfrDiagnostics.DiagnosticJfrConfig#maxSize() maxSize} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link JfrDiagnostics.DiagnosticJfrConfig#maxSize() maxSize}.</em>
     * @param maxSize The value for maxSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maxSize(long maxSize) {
      this.maxSize = maxSize;
      optBits |= OPT_BIT_MAX_SIZE;
      return this;
    }

    /**
     * Initializes the value for the {@link JfrDiagnostics.DiagnosticJfrConfig#maxAge() maxAge} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link JfrDiagnostics.DiagnosticJfrConfig#maxAge() maxAge}.</em>
     * @param maxAge The value for maxAge 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maxAge(Duration maxAge) {
      this.maxAge = Objects.requireNonNull(maxAge, "maxAge");
      return this;
    }

    /**
     * Builds a new {@link ImmutableDiagnosticJfrConfig ImmutableDiagnosticJfrConfig}.
     * @return An immutable instance of DiagnosticJfrConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDiagnosticJfrConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDiagnosticJfrConfig(this);
    }

    private boolean maxSizeIsSet() {
      return (optBits & OPT_BIT_MAX_SIZE) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ENABLED) != 0) attributes.add("enabled");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_BASE_CONFIGURATION) != 0) attributes.add("baseConfiguration");
      return "Cannot build DiagnosticJfrConfig, some of required attributes are not set " + attributes;
    }
  }

  private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0: return Collections.emptyMap();
    case 1: {
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();
      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        Objects.requireNonNull(v, v == null ? "value for key: " + k : null);
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    }
    default: {
      Map<K, V> linkedMap = new LinkedHashMap<>(map.size() * 4 / 3 + 1);
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K k = e.getKey();
          V v = e.getValue();
          if (skipNulls) {
            if (k == null || v == null) continue;
          } else if (checkNulls) {
            Objects.requireNonNull(k, "key");
            Objects.requireNonNull(v, v == null ? "value for key: " + k : null);
          }
          linkedMap.put(k, v);
        }
      } else {
        linkedMap.putAll(map);
      }
      return Collections.unmodifiableMap(linkedMap);
    }
    }
  }
}
