package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.Var;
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
 * Immutable implementation of {@link LimitsConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new LimitsConfiguration.Builder()}.
 */
@Generated(from = "LimitsConfiguration", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableLimitsConfiguration implements LimitsConfiguration {
  private final Map<String, Integer> clientConcurrency;
  private final boolean enforceUserAgentConcurrency;
  private final boolean enforceUserConcurrency;
  private final boolean enforceServiceUserConcurrency;
  private final boolean enforceOrgConcurrency;

  private ImmutableLimitsConfiguration(ImmutableLimitsConfiguration.Builder builder) {
    this.clientConcurrency = createUnmodifiableMap(false, false, builder.clientConcurrency);
    if (builder.enforceUserAgentConcurrencyIsSet()) {
      initShim.enforceUserAgentConcurrency(builder.enforceUserAgentConcurrency);
    }
    if (builder.enforceUserConcurrencyIsSet()) {
      initShim.enforceUserConcurrency(builder.enforceUserConcurrency);
    }
    if (builder.enforceServiceUserConcurrencyIsSet()) {
      initShim.enforceServiceUserConcurrency(builder.enforceServiceUserConcurrency);
    }
    if (builder.enforceOrgConcurrencyIsSet()) {
      initShim.enforceOrgConcurrency(builder.enforceOrgConcurrency);
    }
    this.enforceUserAgentConcurrency = initShim.enforceUserAgentConcurrency();
    this.enforceUserConcurrency = initShim.enforceUserConcurrency();
    this.enforceServiceUserConcurrency = initShim.enforceServiceUserConcurrency();
    this.enforceOrgConcurrency = initShim.enforceOrgConcurrency();
    this.initShim = null;
  }

  private ImmutableLimitsConfiguration(
      Map<String, Integer> clientConcurrency,
      boolean enforceUserAgentConcurrency,
      boolean enforceUserConcurrency,
      boolean enforceServiceUserConcurrency,
      boolean enforceOrgConcurrency) {
    this.clientConcurrency = clientConcurrency;
    this.enforceUserAgentConcurrency = enforceUserAgentConcurrency;
    this.enforceUserConcurrency = enforceUserConcurrency;
    this.enforceServiceUserConcurrency = enforceServiceUserConcurrency;
    this.enforceOrgConcurrency = enforceOrgConcurrency;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  @SuppressWarnings("Immutable")
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "LimitsConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte enforceUserAgentConcurrencyBuildStage = STAGE_UNINITIALIZED;
    private boolean enforceUserAgentConcurrency;

    boolean enforceUserAgentConcurrency() {
      if (enforceUserAgentConcurrencyBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (enforceUserAgentConcurrencyBuildStage == STAGE_UNINITIALIZED) {
        enforceUserAgentConcurrencyBuildStage = STAGE_INITIALIZING;
        this.enforceUserAgentConcurrency = enforceUserAgentConcurrencyInitialize();
        enforceUserAgentConcurrencyBuildStage = STAGE_INITIALIZED;
      }
      return this.enforceUserAgentConcurrency;
    }

    void enforceUserAgentConcurrency(boolean enforceUserAgentConcurrency) {
      this.enforceUserAgentConcurrency = enforceUserAgentConcurrency;
      enforceUserAgentConcurrencyBuildStage = STAGE_INITIALIZED;
    }

    private byte enforceUserConcurrencyBuildStage = STAGE_UNINITIALIZED;
    private boolean enforceUserConcurrency;

    boolean enforceUserConcurrency() {
      if (enforceUserConcurrencyBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (enforceUserConcurrencyBuildStage == STAGE_UNINITIALIZED) {
        enforceUserConcurrencyBuildStage = STAGE_INITIALIZING;
        this.enforceUserConcurrency = enforceUserConcurrencyInitialize();
        enforceUserConcurrencyBuildStage = STAGE_INITIALIZED;
      }
      return this.enforceUserConcurrency;
    }

    void enforceUserConcurrency(boolean enforceUserConcurrency) {
      this.enforceUserConcurrency = enforceUserConcurrency;
      enforceUserConcurrencyBuildStage = STAGE_INITIALIZED;
    }

    private byte enforceServiceUserConcurrencyBuildStage = STAGE_UNINITIALIZED;
    private boolean enforceServiceUserConcurrency;

    boolean enforceServiceUserConcurrency() {
      if (enforceServiceUserConcurrencyBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (enforceServiceUserConcurrencyBuildStage == STAGE_UNINITIALIZED) {
        enforceServiceUserConcurrencyBuildStage = STAGE_INITIALIZING;
        this.enforceServiceUserConcurrency = enforceServiceUserConcurrencyInitialize();
        enforceServiceUserConcurrencyBuildStage = STAGE_INITIALIZED;
      }
      return this.enforceServiceUserConcurrency;
    }

    void enforceServiceUserConcurrency(boolean enforceServiceUserConcurrency) {
      this.enforceServiceUserConcurrency = enforceServiceUserConcurrency;
      enforceServiceUserConcurrencyBuildStage = STAGE_INITIALIZED;
    }

    private byte enforceOrgConcurrencyBuildStage = STAGE_UNINITIALIZED;
    private boolean enforceOrgConcurrency;

    boolean enforceOrgConcurrency() {
      if (enforceOrgConcurrencyBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (enforceOrgConcurrencyBuildStage == STAGE_UNINITIALIZED) {
        enforceOrgConcurrencyBuildStage = STAGE_INITIALIZING;
        this.enforceOrgConcurrency = enforceOrgConcurrencyInitialize();
        enforceOrgConcurrencyBuildStage = STAGE_INITIALIZED;
      }
      return this.enforceOrgConcurrency;
    }

    void enforceOrgConcurrency(boolean enforceOrgConcurrency) {
      this.enforceOrgConcurrency = enforceOrgConcurrency;
      enforceOrgConcurrencyBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (enforceUserAgentConcurrencyBuildStage == STAGE_INITIALIZING) attributes.add("enforceUserAgentConcurrency");
      if (enforceUserConcurrencyBuildStage == STAGE_INITIALIZING) attributes.add("enforceUserConcurrency");
      if (enforceServiceUserConcurrencyBuildStage == STAGE_INITIALIZING) attributes.add("enforceServiceUserConcurrency");
      if (enforceOrgConcurrencyBuildStage == STAGE_INITIALIZING) attributes.add("enforceOrgConcurrency");
      return "Cannot build LimitsConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private boolean enforceUserAgentConcurrencyInitialize() {
    return LimitsConfiguration.super.enforceUserAgentConcurrency();
  }

  private boolean enforceUserConcurrencyInitialize() {
    return LimitsConfiguration.super.enforceUserConcurrency();
  }

  private boolean enforceServiceUserConcurrencyInitialize() {
    return LimitsConfiguration.super.enforceServiceUserConcurrency();
  }

  private boolean enforceOrgConcurrencyInitialize() {
    return LimitsConfiguration.super.enforceOrgConcurrency();
  }

  /**
   * The concurrency limit enforced regardless of user-agent or user-id.
   */
  @JsonProperty("clientConcurrency")
  @Override
  public Map<String, Integer> clientConcurrency() {
    return clientConcurrency;
  }

  /**
   * Limit inflight requests per user-agent.
   */
  @JsonProperty("enforce-user-agent-concurrency")
  @Override
  public boolean enforceUserAgentConcurrency() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.enforceUserAgentConcurrency()
        : this.enforceUserAgentConcurrency;
  }

  /**
   * Limit inflight requests per user.
   */
  @JsonProperty("enforce-user-concurrency")
  @Override
  public boolean enforceUserConcurrency() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.enforceUserConcurrency()
        : this.enforceUserConcurrency;
  }

  /**
   * Limit inflight requests per service user.
   */
  @JsonProperty("enforce-service-user-concurrency")
  @Override
  public boolean enforceServiceUserConcurrency() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.enforceServiceUserConcurrency()
        : this.enforceServiceUserConcurrency;
  }

  /**
   * Limit inflight requests per organization.
   */
  @JsonProperty("enforce-org-concurrency")
  @Override
  public boolean enforceOrgConcurrency() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.enforceOrgConcurrency()
        : this.enforceOrgConcurrency;
  }

  /**
   * Copy the current immutable object by replacing the {@link LimitsConfiguration#clientConcurrency() clientConcurrency} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the clientConcurrency map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLimitsConfiguration withClientConcurrency(Map<String, ? extends Integer> entries) {
    if (this.clientConcurrency == entries) return this;
    Map<String, Integer> newValue = createUnmodifiableMap(true, false, entries);
    return new ImmutableLimitsConfiguration(
        newValue,
        this.enforceUserAgentConcurrency,
        this.enforceUserConcurrency,
        this.enforceServiceUserConcurrency,
        this.enforceOrgConcurrency);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LimitsConfiguration#enforceUserAgentConcurrency() enforceUserAgentConcurrency} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enforceUserAgentConcurrency
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLimitsConfiguration withEnforceUserAgentConcurrency(boolean value) {
    if (this.enforceUserAgentConcurrency == value) return this;
    return new ImmutableLimitsConfiguration(
        this.clientConcurrency,
        value,
        this.enforceUserConcurrency,
        this.enforceServiceUserConcurrency,
        this.enforceOrgConcurrency);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LimitsConfiguration#enforceUserConcurrency() enforceUserConcurrency} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enforceUserConcurrency
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLimitsConfiguration withEnforceUserConcurrency(boolean value) {
    if (this.enforceUserConcurrency == value) return this;
    return new ImmutableLimitsConfiguration(
        this.clientConcurrency,
        this.enforceUserAgentConcurrency,
        value,
        this.enforceServiceUserConcurrency,
        this.enforceOrgConcurrency);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LimitsConfiguration#enforceServiceUserConcurrency() enforceServiceUserConcurrency} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enforceServiceUserConcurrency
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLimitsConfiguration withEnforceServiceUserConcurrency(boolean value) {
    if (this.enforceServiceUserConcurrency == value) return this;
    return new ImmutableLimitsConfiguration(
        this.clientConcurrency,
        this.enforceUserAgentConcurrency,
        this.enforceUserConcurrency,
        value,
        this.enforceOrgConcurrency);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LimitsConfiguration#enforceOrgConcurrency() enforceOrgConcurrency} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for enforceOrgConcurrency
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLimitsConfiguration withEnforceOrgConcurrency(boolean value) {
    if (this.enforceOrgConcurrency == value) return this;
    return new ImmutableLimitsConfiguration(
        this.clientConcurrency,
        this.enforceUserAgentConcurrency,
        this.enforceUserConcurrency,
        this.enforceServiceUserConcurrency,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLimitsConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLimitsConfiguration
        && equalTo(0, (ImmutableLimitsConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableLimitsConfiguration another) {
    return clientConcurrency.equals(another.clientConcurrency)
        && enforceUserAgentConcurrency == another.enforceUserAgentConcurrency
        && enforceUserConcurrency == another.enforceUserConcurrency
        && enforceServiceUserConcurrency == another.enforceServiceUserConcurrency
        && enforceOrgConcurrency == another.enforceOrgConcurrency;
  }

  /**
   * Computes a hash code from attributes: {@code clientConcurrency}, {@code enforceUserAgentConcurrency}, {@code enforceUserConcurrency}, {@code enforceServiceUserConcurrency}, {@code enforceOrgConcurrency}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + clientConcurrency.hashCode();
    h += (h << 5) + Boolean.hashCode(enforceUserAgentConcurrency);
    h += (h << 5) + Boolean.hashCode(enforceUserConcurrency);
    h += (h << 5) + Boolean.hashCode(enforceServiceUserConcurrency);
    h += (h << 5) + Boolean.hashCode(enforceOrgConcurrency);
    return h;
  }

  /**
   * Prints the immutable value {@code LimitsConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LimitsConfiguration{"
        + "clientConcurrency=" + clientConcurrency
        + ", enforceUserAgentConcurrency=" + enforceUserAgentConcurrency
        + ", enforceUserConcurrency=" + enforceUserConcurrency
        + ", enforceServiceUserConcurrency=" + enforceServiceUserConcurrency
        + ", enforceOrgConcurrency=" + enforceOrgConcurrency
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "LimitsConfiguration", generator = "Immutables")
  @Deprecated
  @SuppressWarnings("Immutable")
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements LimitsConfiguration {
    @Nullable Map<String, Integer> clientConcurrency = Collections.emptyMap();
    boolean enforceUserAgentConcurrency;
    boolean enforceUserAgentConcurrencyIsSet;
    boolean enforceUserConcurrency;
    boolean enforceUserConcurrencyIsSet;
    boolean enforceServiceUserConcurrency;
    boolean enforceServiceUserConcurrencyIsSet;
    boolean enforceOrgConcurrency;
    boolean enforceOrgConcurrencyIsSet;
    @JsonProperty("clientConcurrency")
    public void setClientConcurrency(Map<String, Integer> clientConcurrency) {
      this.clientConcurrency = clientConcurrency;
    }
    @JsonProperty("enforce-user-agent-concurrency")
    public void setEnforceUserAgentConcurrency(boolean enforceUserAgentConcurrency) {
      this.enforceUserAgentConcurrency = enforceUserAgentConcurrency;
      this.enforceUserAgentConcurrencyIsSet = true;
    }
    @JsonProperty("enforce-user-concurrency")
    public void setEnforceUserConcurrency(boolean enforceUserConcurrency) {
      this.enforceUserConcurrency = enforceUserConcurrency;
      this.enforceUserConcurrencyIsSet = true;
    }
    @JsonProperty("enforce-service-user-concurrency")
    public void setEnforceServiceUserConcurrency(boolean enforceServiceUserConcurrency) {
      this.enforceServiceUserConcurrency = enforceServiceUserConcurrency;
      this.enforceServiceUserConcurrencyIsSet = true;
    }
    @JsonProperty("enforce-org-concurrency")
    public void setEnforceOrgConcurrency(boolean enforceOrgConcurrency) {
      this.enforceOrgConcurrency = enforceOrgConcurrency;
      this.enforceOrgConcurrencyIsSet = true;
    }
    @Override
    public Map<String, Integer> clientConcurrency() { throw new UnsupportedOperationException(); }
    @Override
    public boolean enforceUserAgentConcurrency() { throw new UnsupportedOperationException(); }
    @Override
    public boolean enforceUserConcurrency() { throw new UnsupportedOperationException(); }
    @Override
    public boolean enforceServiceUserConcurrency() { throw new UnsupportedOperationException(); }
    @Override
    public boolean enforceOrgConcurrency() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableLimitsConfiguration fromJson(Json json) {
    LimitsConfiguration.Builder builder = new LimitsConfiguration.Builder();
    if (json.clientConcurrency != null) {
      builder.putAllClientConcurrency(json.clientConcurrency);
    }
    if (json.enforceUserAgentConcurrencyIsSet) {
      builder.enforceUserAgentConcurrency(json.enforceUserAgentConcurrency);
    }
    if (json.enforceUserConcurrencyIsSet) {
      builder.enforceUserConcurrency(json.enforceUserConcurrency);
    }
    if (json.enforceServiceUserConcurrencyIsSet) {
      builder.enforceServiceUserConcurrency(json.enforceServiceUserConcurrency);
    }
    if (json.enforceOrgConcurrencyIsSet) {
      builder.enforceOrgConcurrency(json.enforceOrgConcurrency);
    }
    return (ImmutableLimitsConfiguration) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link LimitsConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LimitsConfiguration instance
   */
  public static ImmutableLimitsConfiguration copyOf(LimitsConfiguration instance) {
    if (instance instanceof ImmutableLimitsConfiguration) {
      return (ImmutableLimitsConfiguration) instance;
    }
    return new LimitsConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableLimitsConfiguration ImmutableLimitsConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "LimitsConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long OPT_BIT_ENFORCE_USER_AGENT_CONCURRENCY = 0x1L;
    private static final long OPT_BIT_ENFORCE_USER_CONCURRENCY = 0x2L;
    private static final long OPT_BIT_ENFORCE_SERVICE_USER_CONCURRENCY = 0x4L;
    private static final long OPT_BIT_ENFORCE_ORG_CONCURRENCY = 0x8L;
    private long optBits;

    private Map<String, Integer> clientConcurrency = new LinkedHashMap<String, Integer>();
    private boolean enforceUserAgentConcurrency;
    private boolean enforceUserConcurrency;
    private boolean enforceServiceUserConcurrency;
    private boolean enforceOrgConcurrency;

    /**
     * Creates a builder for {@link ImmutableLimitsConfiguration ImmutableLimitsConfiguration} instances.
     * <pre>
     * new LimitsConfiguration.Builder()
     *    .putClientConcurrency|putAllClientConcurrency(String =&gt; int) // {@link LimitsConfiguration#clientConcurrency() clientConcurrency} mappings
     *    .enforceUserAgentConcurrency(boolean) // optional {@link LimitsConfiguration#enforceUserAgentConcurrency() enforceUserAgentConcurrency}
     *    .enforceUserConcurrency(boolean) // optional {@link LimitsConfiguration#enforceUserConcurrency() enforceUserConcurrency}
     *    .enforceServiceUserConcurrency(boolean) // optional {@link LimitsConfiguration#enforceServiceUserConcurrency() enforceServiceUserConcurrency}
     *    .enforceOrgConcurrency(boolean) // optional {@link LimitsConfiguration#enforceOrgConcurrency() enforceOrgConcurrency}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof LimitsConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new LimitsConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code LimitsConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LimitsConfiguration.Builder from(LimitsConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      putAllClientConcurrency(instance.clientConcurrency());
      this.enforceUserAgentConcurrency(instance.enforceUserAgentConcurrency());
      this.enforceUserConcurrency(instance.enforceUserConcurrency());
      this.enforceServiceUserConcurrency(instance.enforceServiceUserConcurrency());
      this.enforceOrgConcurrency(instance.enforceOrgConcurrency());
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Put one entry to the {@link LimitsConfiguration#clientConcurrency() clientConcurrency} map.
     * @param key The key in the clientConcurrency map
     * @param value The associated value in the clientConcurrency map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LimitsConfiguration.Builder putClientConcurrency(String key, int value) {
      this.clientConcurrency.put(
          Objects.requireNonNull(key, "clientConcurrency key"),
          value);
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Put one entry to the {@link LimitsConfiguration#clientConcurrency() clientConcurrency} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LimitsConfiguration.Builder putClientConcurrency(Map.Entry<String, ? extends Integer> entry) {
      String k = entry.getKey();
      Integer v = entry.getValue();
      this.clientConcurrency.put(
          Objects.requireNonNull(k, "clientConcurrency key"),
          Objects.requireNonNull(v, v == null ? "clientConcurrency value for key: " + k : null));
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link LimitsConfiguration#clientConcurrency() clientConcurrency} map. Nulls are not permitted
     * @param entries The entries that will be added to the clientConcurrency map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("clientConcurrency")
    public final LimitsConfiguration.Builder clientConcurrency(Map<String, ? extends Integer> entries) {
      this.clientConcurrency.clear();
      return putAllClientConcurrency(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link LimitsConfiguration#clientConcurrency() clientConcurrency} map. Nulls are not permitted
     * @param entries The entries that will be added to the clientConcurrency map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LimitsConfiguration.Builder putAllClientConcurrency(Map<String, ? extends Integer> entries) {
      for (Map.Entry<String, ? extends Integer> e : entries.entrySet()) {
        String k = e.getKey();
        Integer v = e.getValue();
        this.clientConcurrency.put(
            Objects.requireNonNull(k, "clientConcurrency key"),
            Objects.requireNonNull(v, v == null ? "clientConcurrency value for key: " + k : null));
      }
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LimitsConfiguration#enforceUserAgentConcurrency() enforceUserAgentConcurrency} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LimitsConfiguration#enforceUserAgentConcurrency() enforceUserAgentConcurrency}.</em>
     * @param enforceUserAgentConcurrency The value for enforceUserAgentConcurrency 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enforce-user-agent-concurrency")
    public final LimitsConfiguration.Builder enforceUserAgentConcurrency(boolean enforceUserAgentConcurrency) {
      this.enforceUserAgentConcurrency = enforceUserAgentConcurrency;
      optBits |= OPT_BIT_ENFORCE_USER_AGENT_CONCURRENCY;
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LimitsConfiguration#enforceUserConcurrency() enforceUserConcurrency} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LimitsConfiguration#enforceUserConcurrency() enforceUserConcurrency}.</em>
     * @param enforceUserConcurrency The value for enforceUserConcurrency 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enforce-user-concurrency")
    public final LimitsConfiguration.Builder enforceUserConcurrency(boolean enforceUserConcurrency) {
      this.enforceUserConcurrency = enforceUserConcurrency;
      optBits |= OPT_BIT_ENFORCE_USER_CONCURRENCY;
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LimitsConfiguration#enforceServiceUserConcurrency() enforceServiceUserConcurrency} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LimitsConfiguration#enforceServiceUserConcurrency() enforceServiceUserConcurrency}.</em>
     * @param enforceServiceUserConcurrency The value for enforceServiceUserConcurrency 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enforce-service-user-concurrency")
    public final LimitsConfiguration.Builder enforceServiceUserConcurrency(boolean enforceServiceUserConcurrency) {
      this.enforceServiceUserConcurrency = enforceServiceUserConcurrency;
      optBits |= OPT_BIT_ENFORCE_SERVICE_USER_CONCURRENCY;
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link LimitsConfiguration#enforceOrgConcurrency() enforceOrgConcurrency} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link LimitsConfiguration#enforceOrgConcurrency() enforceOrgConcurrency}.</em>
     * @param enforceOrgConcurrency The value for enforceOrgConcurrency 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("enforce-org-concurrency")
    public final LimitsConfiguration.Builder enforceOrgConcurrency(boolean enforceOrgConcurrency) {
      this.enforceOrgConcurrency = enforceOrgConcurrency;
      optBits |= OPT_BIT_ENFORCE_ORG_CONCURRENCY;
      return (LimitsConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableLimitsConfiguration ImmutableLimitsConfiguration}.
     * @return An immutable instance of LimitsConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableLimitsConfiguration build() {
      return new ImmutableLimitsConfiguration(this);
    }

    private boolean enforceUserAgentConcurrencyIsSet() {
      return (optBits & OPT_BIT_ENFORCE_USER_AGENT_CONCURRENCY) != 0;
    }

    private boolean enforceUserConcurrencyIsSet() {
      return (optBits & OPT_BIT_ENFORCE_USER_CONCURRENCY) != 0;
    }

    private boolean enforceServiceUserConcurrencyIsSet() {
      return (optBits & OPT_BIT_ENFORCE_SERVICE_USER_CONCURRENCY) != 0;
    }

    private boolean enforceOrgConcurrencyIsSet() {
      return (optBits & OPT_BIT_ENFORCE_ORG_CONCURRENCY) != 0;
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
