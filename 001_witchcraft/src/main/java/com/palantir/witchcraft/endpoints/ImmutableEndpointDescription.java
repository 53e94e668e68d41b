package com.palantir.witchcraft.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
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

@Generated(from = "EndpointDescription", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableEndpointDescription implements EndpointDescription {
  private final String resourceClass;
  private final String javaMethod;
  private final String method;
  private final String path;

  private ImmutableEndpointDescription(ImmutableEndpointDescription.Builder builder) {
    this.resourceClass = builder.resourceClass;
    this.javaMethod = builder.javaMethod;
    this.method = builder.method;
    this.path = builder.path != null
        ? builder.path
        : Objects.requireNonNull(EndpointDescription.super.path(), "path");
  }

  private ImmutableEndpointDescription(
      String resourceClass,
      String javaMethod,
      String method,
      String path) {
    this.resourceClass = resourceClass;
    this.javaMethod = javaMethod;
    this.method = method;
    this.path = path;
  }

  /**
   * @return The value of the {@code resourceClass} attribute
   */
  @Override
  @JsonProperty("resourceClass")
  public String resourceClass() {
    return resourceClass;
  }

  /**
   * @return The value of the {@code javaMethod} attribute
   */
  @Override
  @JsonProperty("javaMethod")
  public String javaMethod() {
    return javaMethod;
  }

  /**
   * @return The value of the {@code method} attribute
   */
  @Override
  @JsonProperty("method")
  public String method() {
    return method;
  }

  /**
   * @return The value of the {@code path} attribute
   */
  @Override
  @JsonProperty("path")
  public String path() {
    return path;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EndpointDescription#resourceClass() resourceClass} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resourceClass
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableEndpointDescription withResourceClass(String value) {
    String newValue = Objects.requireNonNull(value, "resourceClass");
    if (this.resourceClass.equals(newValue)) return this;
    return new ImmutableEndpointDescription(newValue, this.javaMethod, this.method, this.path);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EndpointDescription#javaMethod() javaMethod} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for javaMethod
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableEndpointDescription withJavaMethod(String value) {
    String newValue = Objects.requireNonNull(value, "javaMethod");
    if (this.javaMethod.equals(newValue)) return this;
    return new ImmutableEndpointDescription(this.resourceClass, newValue, this.method, this.path);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EndpointDescription#method() method} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for method
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableEndpointDescription withMethod(String value) {
    String newValue = Objects.requireNonNull(value, "method");
    if (this.method.equals(newValue)) return this;
    return new ImmutableEndpointDescription(this.resourceClass, this.javaMethod, newValue, this.path);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EndpointDescription#path() path} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for path
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableEndpointDescription withPath(String value) {
    String newValue = Objects.requireNonNull(value, "path");
    if (this.path.equals(newValue)) return this;
    return new ImmutableEndpointDescription(this.resourceClass, this.javaMethod, this.method, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEndpointDescription} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEndpointDescription
        && equalTo(0, (ImmutableEndpointDescription) another);
  }

  private boolean equalTo(int synthetic, ImmutableEndpointDescription another) {
    return resourceClass.equals(another.resourceClass)
        && javaMethod.equals(another.javaMethod)
        && method.equals(another.method)
        && path.equals(another.path);
  }

  /**
   * Computes a hash code from attributes: {@code resourceClass}, {@code javaMethod}, {@code method}, {@code path}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + resourceClass.hashCode();
    h += (h << 5) + javaMethod.hashCode();
    h += (h << 5) + method.hashCode();
    h += (h << 5) + path.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EndpointDescription} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EndpointDescription{"
        + "resourceClass=" + resourceClass
        + ", javaMethod=" + javaMethod
        + ", method=" + method
        + ", path=" + path
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "EndpointDescription", generator = "Immutables")
  static final class Json implements EndpointDescription {
    @Nullable String resourceClass;
    @Nullable String javaMethod;
    @Nullable String method;
    @Nullable String path;
    @JsonProperty("resourceClass")
    public void setResourceClass(String resourceClass) {
      this.resourceClass = resourceClass;
    }
    @JsonProperty("javaMethod")
    public void setJavaMethod(String javaMethod) {
      this.javaMethod = javaMethod;
    }
    @JsonProperty("method")
    public void setMethod(String method) {
      this.method = method;
    }
    @JsonProperty("path")
    public void setPath(String path) {
      this.path = path;
    }
    @Override
    public String resourceClass() { throw new UnsupportedOperationException(); }
    @Override
    public String javaMethod() { throw new UnsupportedOperationException(); }
    @Override
    public String method() { throw new UnsupportedOperationException(); }
    @Override
    public String path() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableEndpointDescription fromJson(Json json) {
    EndpointDescription.Builder builder = new EndpointDescription.Builder();
    if (json.resourceClass != null) {
      builder.resourceClass(json.resourceClass);
    }
    if (json.javaMethod != null) {
      builder.javaMethod(json.javaMethod);
    }
    if (json.method != null) {
      builder.method(json.method);
    }
    if (json.path != null) {
      builder.path(json.path);
    }
    return (ImmutableEndpointDescription) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link EndpointDescription} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EndpointDescription instance
   */
  public static EndpointDescription copyOf(EndpointDescription instance) {
    if (instance instanceof ImmutableEndpointDescription) {
      return (ImmutableEndpointDescription) instance;
    }
    return new EndpointDescription.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link EndpointDescription EndpointDescription}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "EndpointDescription", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_RESOURCE_CLASS = 0x1L;
    private static final long INIT_BIT_JAVA_METHOD = 0x2L;
    private static final long INIT_BIT_METHOD = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String resourceClass;
    private @Nullable String javaMethod;
    private @Nullable String method;
    private @Nullable String path;

    /**
     * Creates a builder for {@link EndpointDescription EndpointDescription} instances.
     * <pre>
     * EndpointDescription.builder()
     *    .resourceClass(String) // required {@link EndpointDescription#resourceClass() resourceClass}
     *    .javaMethod(String) // required {@link EndpointDescription#javaMethod() javaMethod}
     *    .method(String) // required {@link EndpointDescription#method() method}
     *    .path(String) // optional {@link EndpointDescription#path() path}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof EndpointDescription.Builder)) {
        throw new UnsupportedOperationException("Use: new EndpointDescription.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code EndpointDescription} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final EndpointDescription.Builder from(EndpointDescription instance) {
      Objects.requireNonNull(instance, "instance");
      resourceClass(instance.resourceClass());
      javaMethod(instance.javaMethod());
      method(instance.method());
      path(instance.path());
      return (EndpointDescription.Builder) this;
    }

    /**
     * Initializes the value for the {@link EndpointDescription#resourceClass() resourceClass} attribute.
     * @param resourceClass The value for resourceClass 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final EndpointDescription.Builder resourceClass(String resourceClass) {
      this.resourceClass = Objects.requireNonNull(resourceClass, "resourceClass");
      initBits &= ~INIT_BIT_RESOURCE_CLASS;
      return (EndpointDescription.Builder) this;
    }

    /**
     * Initializes the value for the {@link EndpointDescription#javaMethod() javaMethod} attribute.
     * @param javaMethod The value for javaMethod 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final EndpointDescription.Builder javaMethod(String javaMethod) {
      this.javaMethod = Objects.requireNonNull(javaMethod, "javaMethod");
      initBits &= ~INIT_BIT_JAVA_METHOD;
      return (EndpointDescription.Builder) this;
    }

    /**
     * Initializes the value for the {@link EndpointDescription#method() method} attribute.
     * @param method The value for method 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final EndpointDescription.Builder method(String method) {
      this.method = Objects.requireNonNull(method, "method");
      initBits &= ~INIT_BIT_METHOD;
      return (EndpointDescription.Builder) this;
    }

    /**
     * Initializes the value for the {@link EndpointDescription#path() path} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link EndpointDescription#path() path}.</em>
     * @param path The value for path 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final EndpointDescription.Builder path(String path) {
      this.path = Objects.requireNonNull(path, "path");
      return (EndpointDescription.Builder) this;
    }

    /**
     * Builds a new {@link EndpointDescription EndpointDescription}.
     * @return An immutable instance of EndpointDescription
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public EndpointDescription build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableEndpointDescription(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_RESOURCE_CLASS) != 0) attributes.add("resourceClass");
      if ((initBits & INIT_BIT_JAVA_METHOD) != 0) attributes.add("javaMethod");
      if ((initBits & INIT_BIT_METHOD) != 0) attributes.add("method");
      return "Cannot build EndpointDescription, some of required attributes are not set " + attributes;
    }
  }
}
