package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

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
 * Immutable implementation of {@link RequestLoggingConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new RequestLoggingConfiguration.Builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "RequestLoggingConfiguration", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableRequestLoggingConfiguration
    implements RequestLoggingConfiguration {
  private final RequestLoggingMode mode;
  private final RequestLoggingHeaderVerbosity headers;
  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private ImmutableRequestLoggingConfiguration() {
    this.mode = initShim.mode();
    this.headers = initShim.headers();
    this.initShim = null;
  }

  private ImmutableRequestLoggingConfiguration(ImmutableRequestLoggingConfiguration.Builder builder) {
    if (builder.mode != null) {
      initShim.mode(builder.mode);
    }
    if (builder.headers != null) {
      initShim.headers(builder.headers);
    }
    this.mode = initShim.mode();
    this.headers = initShim.headers();
    this.initShim = null;
  }

  private ImmutableRequestLoggingConfiguration(
      RequestLoggingMode mode,
      RequestLoggingHeaderVerbosity headers) {
    this.mode = mode;
    this.headers = headers;
    this.initShim = null;
  }

  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "RequestLoggingConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte modeBuildStage = STAGE_UNINITIALIZED;
    private RequestLoggingMode mode;

    RequestLoggingMode mode() {
      if (modeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (modeBuildStage == STAGE_UNINITIALIZED) {
        modeBuildStage = STAGE_INITIALIZING;
        this.mode = Objects.requireNonNull(modeInitialize(), "mode");
        modeBuildStage = STAGE_INITIALIZED;
      }
      return this.mode;
    }

    void mode(RequestLoggingMode mode) {
      this.mode = mode;
      modeBuildStage = STAGE_INITIALIZED;
    }

    private byte headersBuildStage = STAGE_UNINITIALIZED;
    private RequestLoggingHeaderVerbosity headers;

    RequestLoggingHeaderVerbosity headers() {
      if (headersBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (headersBuildStage == STAGE_UNINITIALIZED) {
        headersBuildStage = STAGE_INITIALIZING;
        this.headers = Objects.requireNonNull(headersInitialize(), "headers");
        headersBuildStage = STAGE_INITIALIZED;
      }
      return this.headers;
    }

    void headers(RequestLoggingHeaderVerbosity headers) {
      this.headers = headers;
      headersBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (modeBuildStage == STAGE_INITIALIZING) attributes.add("mode");
      if (headersBuildStage == STAGE_INITIALIZING) attributes.add("headers");
      return "Cannot build RequestLoggingConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private RequestLoggingMode modeInitialize() {
    return RequestLoggingConfiguration.super.mode();
  }

  private RequestLoggingHeaderVerbosity headersInitialize() {
    return RequestLoggingConfiguration.super.headers();
  }

  /**
   * @return The value of the {@code mode} attribute
   */
  @JsonProperty("mode")
  @Override
  public RequestLoggingMode mode() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.mode()
        : this.mode;
  }

  /**
   * @return The value of the {@code headers} attribute
   */
  @JsonProperty("headers")
  @Override
  public RequestLoggingHeaderVerbosity headers() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.headers()
        : this.headers;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RequestLoggingConfiguration#mode() mode} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for mode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRequestLoggingConfiguration withMode(RequestLoggingMode value) {
    RequestLoggingMode newValue = Objects.requireNonNull(value, "mode");
    if (this.mode == newValue) return this;
    return validate(new ImmutableRequestLoggingConfiguration(newValue, this.headers));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RequestLoggingConfiguration#headers() headers} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for headers
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRequestLoggingConfiguration withHeaders(RequestLoggingHeaderVerbosity value) {
    RequestLoggingHeaderVerbosity newValue = Objects.requireNonNull(value, "headers");
    if (this.headers == newValue) return this;
    return validate(new ImmutableRequestLoggingConfiguration(this.mode, newValue));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRequestLoggingConfiguration
        && equalTo(0, (ImmutableRequestLoggingConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableRequestLoggingConfiguration another) {
    return mode.equals(another.mode)
        && headers.equals(another.headers);
  }

  /**
   * Computes a hash code from attributes: {@code mode}, {@code headers}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + mode.hashCode();
    h += (h << 5) + headers.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RequestLoggingConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RequestLoggingConfiguration{"
        + "mode=" + mode
        + ", headers=" + headers
        + "}";
  }

  /** @deprecated Do not use this type directly, it exists for the Jackson serialization only. */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  @Generated(from = "RequestLoggingConfiguration", generator = "Immutables")
  static final class Json implements RequestLoggingConfiguration {
    @Nullable RequestLoggingMode mode;
    @Nullable RequestLoggingHeaderVerbosity headers;

    @JsonProperty("mode")
    public void setMode(RequestLoggingMode mode) {
      this.mode = mode;
    }

    @JsonProperty("headers")
    public void setHeaders(RequestLoggingHeaderVerbosity headers) {
      this.headers = headers;
    }

    @Override
    public RequestLoggingMode mode() { throw new UnsupportedOperationException(); }

    @Override
    public RequestLoggingHeaderVerbosity headers() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableRequestLoggingConfiguration fromJson(Json json) {
    RequestLoggingConfiguration.Builder builder = new RequestLoggingConfiguration.Builder();
    if (json.mode != null) {
      builder.mode(json.mode);
    }
    if (json.headers != null) {
      builder.headers(json.headers);
    }
    return (ImmutableRequestLoggingConfiguration) builder.build();
  }

  private static final ImmutableRequestLoggingConfiguration INSTANCE = validate(new ImmutableRequestLoggingConfiguration());

  /**
   * Returns a singleton immutable value type instance.
   * Returns equal value to a result of the builder initialized with all default attribute values.
   * @return A shared immutable default instance
   */
  public static RequestLoggingConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableRequestLoggingConfiguration validate(ImmutableRequestLoggingConfiguration instance) {
    return (INSTANCE != null && INSTANCE.equalTo(0, instance)) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link RequestLoggingConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RequestLoggingConfiguration instance
   */
  public static RequestLoggingConfiguration copyOf(RequestLoggingConfiguration instance) {
    if (instance instanceof ImmutableRequestLoggingConfiguration) {
      return (ImmutableRequestLoggingConfiguration) instance;
    }
    return new RequestLoggingConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableRequestLoggingConfiguration ImmutableRequestLoggingConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "RequestLoggingConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private @Nullable RequestLoggingMode mode;
    private @Nullable RequestLoggingHeaderVerbosity headers;

    /**
     * Creates a builder for {@link ImmutableRequestLoggingConfiguration ImmutableRequestLoggingConfiguration} instances.
     */
    public Builder() {
      if (!(this instanceof RequestLoggingConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new RequestLoggingConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code RequestLoggingConfiguration} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RequestLoggingConfiguration.Builder from(RequestLoggingConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      mode(instance.mode());
      headers(instance.headers());
      return (RequestLoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link RequestLoggingConfiguration#mode() mode} attribute.
     * @param mode The value for mode 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("mode")
    @CanIgnoreReturnValue 
    public final RequestLoggingConfiguration.Builder mode(RequestLoggingMode mode) {
      this.mode = Objects.requireNonNull(mode, "mode");
      return (RequestLoggingConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link RequestLoggingConfiguration#headers() headers} attribute.
     * @param headers The value for headers 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("headers")
    @CanIgnoreReturnValue 
    public final RequestLoggingConfiguration.Builder headers(RequestLoggingHeaderVerbosity headers) {
      this.headers = Objects.requireNonNull(headers, "headers");
      return (RequestLoggingConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableRequestLoggingConfiguration ImmutableRequestLoggingConfiguration}.
     * @return An immutable instance of RequestLoggingConfiguration
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public RequestLoggingConfiguration build() {
      return ImmutableRequestLoggingConfiguration.validate(new ImmutableRequestLoggingConfiguration(this));
    }
  }
}
