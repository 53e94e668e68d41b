package com.palantir.witchcraft;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.sls.logging.Entity;
import com.palantir.witchcraft.config.DiagnosticsConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link ShutdownActions.DiagnosticsTarget}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDiagnosticsTarget.builder()}.
 */
@Generated(from = "ShutdownActions.DiagnosticsTarget", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ImmutableDiagnosticsTarget implements ShutdownActions.DiagnosticsTarget {
  private final Entity entity;
  private final Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier;

  private ImmutableDiagnosticsTarget(
      Entity entity,
      Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier) {
    this.entity = entity;
    this.logTargetSupplier = logTargetSupplier;
  }

  @Override
  public Entity entity() {
    return entity;
  }

  @Override
  public Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier() {
    return logTargetSupplier;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ShutdownActions.DiagnosticsTarget#entity() entity} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for entity
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiagnosticsTarget withEntity(Entity value) {
    if (this.entity == value) return this;
    Entity newValue = Objects.requireNonNull(value, "entity");
    return new ImmutableDiagnosticsTarget(newValue, this.logTargetSupplier);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ShutdownActions.DiagnosticsTarget#logTargetSupplier() logTargetSupplier} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for logTargetSupplier
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDiagnosticsTarget withLogTargetSupplier(Supplier<DiagnosticsConfiguration.LogTarget> value) {
    if (this.logTargetSupplier == value) return this;
    Supplier<DiagnosticsConfiguration.LogTarget> newValue = Objects.requireNonNull(value, "logTargetSupplier");
    return new ImmutableDiagnosticsTarget(this.entity, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDiagnosticsTarget} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDiagnosticsTarget
        && equalTo(0, (ImmutableDiagnosticsTarget) another);
  }

  private boolean equalTo(int synthetic, ImmutableDiagnosticsTarget another) {
    return entity.equals(another.entity)
        && logTargetSupplier.equals(another.logTargetSupplier);
  }

  /**
   * Computes a hash code from attributes: {@code entity}, {@code logTargetSupplier}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + entity.hashCode();
    h += (h << 5) + logTargetSupplier.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code DiagnosticsTarget} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("DiagnosticsTarget")
        .omitNullValues()
        .add("entity", entity)
        .add("logTargetSupplier", logTargetSupplier)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link ShutdownActions.DiagnosticsTarget} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DiagnosticsTarget instance
   */
  public static ImmutableDiagnosticsTarget copyOf(ShutdownActions.DiagnosticsTarget instance) {
    if (instance instanceof ImmutableDiagnosticsTarget) {
      return (ImmutableDiagnosticsTarget) instance;
    }
    return ImmutableDiagnosticsTarget.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDiagnosticsTarget ImmutableDiagnosticsTarget}.
   * <pre>
   * ImmutableDiagnosticsTarget.builder()
   *    .entity(com.palantir.sls.logging.Entity) // required {@link ShutdownActions.DiagnosticsTarget#entity() entity}
   *    .logTargetSupplier(java.util.function.Supplier&amp;lt;com.palantir.witchcraft.config.DiagnosticsConfiguration.LogTarget&amp;gt;) // required {@link ShutdownActions.DiagnosticsTarget#logTargetSupplier() logTargetSupplier}
   *    .build();
   * </pre>
   * @return A new ImmutableDiagnosticsTarget builder
   */
  public static ImmutableDiagnosticsTarget.Builder builder() {
    return new ImmutableDiagnosticsTarget.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDiagnosticsTarget ImmutableDiagnosticsTarget}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ShutdownActions.DiagnosticsTarget", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ENTITY = 0x1L;
    private static final long INIT_BIT_LOG_TARGET_SUPPLIER = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Entity entity;
    private @Nullable Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ShutdownActions.DiagnosticsTarget} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ShutdownActions.DiagnosticsTarget instance) {
      Objects.requireNonNull(instance, "instance");
      entity(instance.entity());
      logTargetSupplier(instance.logTargetSupplier());
      return this;
    }

    /**
     * Initializes the value for the {@link ShutdownActions.DiagnosticsTarget#entity() entity} attribute.
     * @param entity The value for entity 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder entity(Entity entity) {
      this.entity = Objects.requireNonNull(entity, "entity");
      initBits &= ~INIT_BIT_ENTITY;
      return this;
    }

    /**
     * Initializes the value for the {@link ShutdownActions.DiagnosticsTarget#logTargetSupplier() logTargetSupplier} attribute.
     * @param logTargetSupplier The value for logTargetSupplier 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder logTargetSupplier(Supplier<DiagnosticsConfiguration.LogTarget> logTargetSupplier) {
      this.logTargetSupplier = Objects.requireNonNull(logTargetSupplier, "logTargetSupplier");
      initBits &= ~INIT_BIT_LOG_TARGET_SUPPLIER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableDiagnosticsTarget ImmutableDiagnosticsTarget}.
     * @return An immutable instance of DiagnosticsTarget
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDiagnosticsTarget build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDiagnosticsTarget(entity, logTargetSupplier);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ENTITY) != 0) attributes.add("entity");
      if ((initBits & INIT_BIT_LOG_TARGET_SUPPLIER) != 0) attributes.add("logTargetSupplier");
      return "Cannot build DiagnosticsTarget, some of required attributes are not set " + attributes;
    }
  }
}
