package com.palantir.witchcraft.graal.reflection;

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
 * Immutable implementation of {@link ReflectionInfo}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableReflectionInfo.builder()}.
 */
@Generated(from = "ReflectionInfo", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableReflectionInfo implements ReflectionInfo {
  private final String className;
  private final boolean allDeclaredConstructors;
  private final boolean allPublicConstructors;
  private final boolean allDeclaredMethods;
  private final boolean allPublicMethods;
  private final boolean allDeclaredFields;
  private final boolean allPublicFields;
  private final boolean allDeclaredClasses;
  private final boolean allPublicClasses;
  private final List<MethodReflectionInfo> methods;
  private final List<FieldReflectionInfo> fields;

  private ImmutableReflectionInfo(ImmutableReflectionInfo.Builder builder) {
    this.className = builder.className;
    this.methods = createUnmodifiableList(true, builder.methods);
    this.fields = createUnmodifiableList(true, builder.fields);
    if (builder.allDeclaredConstructorsIsSet()) {
      initShim.allDeclaredConstructors(builder.allDeclaredConstructors);
    }
    if (builder.allPublicConstructorsIsSet()) {
      initShim.allPublicConstructors(builder.allPublicConstructors);
    }
    if (builder.allDeclaredMethodsIsSet()) {
      initShim.allDeclaredMethods(builder.allDeclaredMethods);
    }
    if (builder.allPublicMethodsIsSet()) {
      initShim.allPublicMethods(builder.allPublicMethods);
    }
    if (builder.allDeclaredFieldsIsSet()) {
      initShim.allDeclaredFields(builder.allDeclaredFields);
    }
    if (builder.allPublicFieldsIsSet()) {
      initShim.allPublicFields(builder.allPublicFields);
    }
    if (builder.allDeclaredClassesIsSet()) {
      initShim.allDeclaredClasses(builder.allDeclaredClasses);
    }
    if (builder.allPublicClassesIsSet()) {
      initShim.allPublicClasses(builder.allPublicClasses);
    }
    this.allDeclaredConstructors = initShim.allDeclaredConstructors();
    this.allPublicConstructors = initShim.allPublicConstructors();
    this.allDeclaredMethods = initShim.allDeclaredMethods();
    this.allPublicMethods = initShim.allPublicMethods();
    this.allDeclaredFields = initShim.allDeclaredFields();
    this.allPublicFields = initShim.allPublicFields();
    this.allDeclaredClasses = initShim.allDeclaredClasses();
    this.allPublicClasses = initShim.allPublicClasses();
    this.initShim = null;
  }

  private ImmutableReflectionInfo(
      String className,
      boolean allDeclaredConstructors,
      boolean allPublicConstructors,
      boolean allDeclaredMethods,
      boolean allPublicMethods,
      boolean allDeclaredFields,
      boolean allPublicFields,
      boolean allDeclaredClasses,
      boolean allPublicClasses,
      List<MethodReflectionInfo> methods,
      List<FieldReflectionInfo> fields) {
    this.className = className;
    this.allDeclaredConstructors = allDeclaredConstructors;
    this.allPublicConstructors = allPublicConstructors;
    this.allDeclaredMethods = allDeclaredMethods;
    this.allPublicMethods = allPublicMethods;
    this.allDeclaredFields = allDeclaredFields;
    this.allPublicFields = allPublicFields;
    this.allDeclaredClasses = allDeclaredClasses;
    this.allPublicClasses = allPublicClasses;
    this.methods = methods;
    this.fields = fields;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  @SuppressWarnings("Immutable")
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "ReflectionInfo", generator = "Immutables")
  private final class InitShim {
    private byte allDeclaredConstructorsBuildStage = STAGE_UNINITIALIZED;
    private boolean allDeclaredConstructors;

    boolean allDeclaredConstructors() {
      if (allDeclaredConstructorsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allDeclaredConstructorsBuildStage == STAGE_UNINITIALIZED) {
        allDeclaredConstructorsBuildStage = STAGE_INITIALIZING;
        this.allDeclaredConstructors = allDeclaredConstructorsInitialize();
        allDeclaredConstructorsBuildStage = STAGE_INITIALIZED;
      }
      return this.allDeclaredConstructors;
    }

    void allDeclaredConstructors(boolean allDeclaredConstructors) {
      this.allDeclaredConstructors = allDeclaredConstructors;
      allDeclaredConstructorsBuildStage = STAGE_INITIALIZED;
    }

    private byte allPublicConstructorsBuildStage = STAGE_UNINITIALIZED;
    private boolean allPublicConstructors;

    boolean allPublicConstructors() {
      if (allPublicConstructorsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allPublicConstructorsBuildStage == STAGE_UNINITIALIZED) {
        allPublicConstructorsBuildStage = STAGE_INITIALIZING;
        this.allPublicConstructors = allPublicConstructorsInitialize();
        allPublicConstructorsBuildStage = STAGE_INITIALIZED;
      }
      return this.allPublicConstructors;
    }

    void allPublicConstructors(boolean allPublicConstructors) {
      this.allPublicConstructors = allPublicConstructors;
      allPublicConstructorsBuildStage = STAGE_INITIALIZED;
    }

    private byte allDeclaredMethodsBuildStage = STAGE_UNINITIALIZED;
    private boolean allDeclaredMethods;

    boolean allDeclaredMethods() {
      if (allDeclaredMethodsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allDeclaredMethodsBuildStage == STAGE_UNINITIALIZED) {
        allDeclaredMethodsBuildStage = STAGE_INITIALIZING;
        this.allDeclaredMethods = allDeclaredMethodsInitialize();
        allDeclaredMethodsBuildStage = STAGE_INITIALIZED;
      }
      return this.allDeclaredMethods;
    }

    void allDeclaredMethods(boolean allDeclaredMethods) {
      this.allDeclaredMethods = allDeclaredMethods;
      allDeclaredMethodsBuildStage = STAGE_INITIALIZED;
    }

    private byte allPublicMethodsBuildStage = STAGE_UNINITIALIZED;
    private boolean allPublicMethods;

    boolean allPublicMethods() {
      if (allPublicMethodsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allPublicMethodsBuildStage == STAGE_UNINITIALIZED) {
        allPublicMethodsBuildStage = STAGE_INITIALIZING;
        this.allPublicMethods = allPublicMethodsInitialize();
        allPublicMethodsBuildStage = STAGE_INITIALIZED;
      }
      return this.allPublicMethods;
    }

    void allPublicMethods(boolean allPublicMethods) {
      this.allPublicMethods = allPublicMethods;
      allPublicMethodsBuildStage = STAGE_INITIALIZED;
    }

    private byte allDeclaredFieldsBuildStage = STAGE_UNINITIALIZED;
    private boolean allDeclaredFields;

    boolean allDeclaredFields() {
      if (allDeclaredFieldsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allDeclaredFieldsBuildStage == STAGE_UNINITIALIZED) {
        allDeclaredFieldsBuildStage = STAGE_INITIALIZING;
        this.allDeclaredFields = allDeclaredFieldsInitialize();
        allDeclaredFieldsBuildStage = STAGE_INITIALIZED;
      }
      return this.allDeclaredFields;
    }

    void allDeclaredFields(boolean allDeclaredFields) {
      this.allDeclaredFields = allDeclaredFields;
      allDeclaredFieldsBuildStage = STAGE_INITIALIZED;
    }

    private byte allPublicFieldsBuildStage = STAGE_UNINITIALIZED;
    private boolean allPublicFields;

    boolean allPublicFields() {
      if (allPublicFieldsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allPublicFieldsBuildStage == STAGE_UNINITIALIZED) {
        allPublicFieldsBuildStage = STAGE_INITIALIZING;
        this.allPublicFields = allPublicFieldsInitialize();
        allPublicFieldsBuildStage = STAGE_INITIALIZED;
      }
      return this.allPublicFields;
    }

    void allPublicFields(boolean allPublicFields) {
      this.allPublicFields = allPublicFields;
      allPublicFieldsBuildStage = STAGE_INITIALIZED;
    }

    private byte allDeclaredClassesBuildStage = STAGE_UNINITIALIZED;
    private boolean allDeclaredClasses;

    boolean allDeclaredClasses() {
      if (allDeclaredClassesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allDeclaredClassesBuildStage == STAGE_UNINITIALIZED) {
        allDeclaredClassesBuildStage = STAGE_INITIALIZING;
        this.allDeclaredClasses = allDeclaredClassesInitialize();
        allDeclaredClassesBuildStage = STAGE_INITIALIZED;
      }
      return this.allDeclaredClasses;
    }

    void allDeclaredClasses(boolean allDeclaredClasses) {
      this.allDeclaredClasses = allDeclaredClasses;
      allDeclaredClassesBuildStage = STAGE_INITIALIZED;
    }

    private byte allPublicClassesBuildStage = STAGE_UNINITIALIZED;
    private boolean allPublicClasses;

    boolean allPublicClasses() {
      if (allPublicClassesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (allPublicClassesBuildStage == STAGE_UNINITIALIZED) {
        allPublicClassesBuildStage = STAGE_INITIALIZING;
        this.allPublicClasses = allPublicClassesInitialize();
        allPublicClassesBuildStage = STAGE_INITIALIZED;
      }
      return this.allPublicClasses;
    }

    void allPublicClasses(boolean allPublicClasses) {
      this.allPublicClasses = allPublicClasses;
      allPublicClassesBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (allDeclaredConstructorsBuildStage == STAGE_INITIALIZING) attributes.add("allDeclaredConstructors");
      if (allPublicConstructorsBuildStage == STAGE_INITIALIZING) attributes.add("allPublicConstructors");
      if (allDeclaredMethodsBuildStage == STAGE_INITIALIZING) attributes.add("allDeclaredMethods");
      if (allPublicMethodsBuildStage == STAGE_INITIALIZING) attributes.add("allPublicMethods");
      if (allDeclaredFieldsBuildStage == STAGE_INITIALIZING) attributes.add("allDeclaredFields");
      if (allPublicFieldsBuildStage == STAGE_INITIALIZING) attributes.add("allPublicFields");
      if (allDeclaredClassesBuildStage == STAGE_INITIALIZING) attributes.add("allDeclaredClasses");
      if (allPublicClassesBuildStage == STAGE_INITIALIZING) attributes.add("allPublicClasses");
      return "Cannot build ReflectionInfo, attribute initializers form cycle " + attributes;
    }
  }

  private boolean allDeclaredConstructorsInitialize() {
    return ReflectionInfo.super.allDeclaredConstructors();
  }

  private boolean allPublicConstructorsInitialize() {
    return ReflectionInfo.super.allPublicConstructors();
  }

  private boolean allDeclaredMethodsInitialize() {
    return ReflectionInfo.super.allDeclaredMethods();
  }

  private boolean allPublicMethodsInitialize() {
    return ReflectionInfo.super.allPublicMethods();
  }

  private boolean allDeclaredFieldsInitialize() {
    return ReflectionInfo.super.allDeclaredFields();
  }

  private boolean allPublicFieldsInitialize() {
    return ReflectionInfo.super.allPublicFields();
  }

  private boolean allDeclaredClassesInitialize() {
    return ReflectionInfo.super.allDeclaredClasses();
  }

  private boolean allPublicClassesInitialize() {
    return ReflectionInfo.super.allPublicClasses();
  }

  /**
   * Must resolve through the image class loader, or registration fails with
   * IllegalArgumentException.
   */
  @Override
  public String className() {
    return className;
  }

  /**
   * If true, allows access to all declared constructors of this class.
   * This does not enable any constructors for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allDeclaredConstructors() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allDeclaredConstructors()
        : this.allDeclaredConstructors;
  }

  /**
   * If true, allows access to all public constructors of this class.
   * This does not enable any constructors for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allPublicConstructors() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allPublicConstructors()
        : this.allPublicConstructors;
  }

  /**
   * If true, allows access to all declared methods of this class.
   * This does not enable any methods for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allDeclaredMethods() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allDeclaredMethods()
        : this.allDeclaredMethods;
  }

  /**
   * If true, allows access to all public methods of this class.
   * This does not enable any methods for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allPublicMethods() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allPublicMethods()
        : this.allPublicMethods;
  }

  /**
   * If true, allows access to all declared fields of this class.
   * This does not enable any fields for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allDeclaredFields() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allDeclaredFields()
        : this.allDeclaredFields;
  }

  /**
   * If true, allows access to all public fields of this class.
   * This does not enable any fields for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allPublicFields() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allPublicFields()
        : this.allPublicFields;
  }

  /**
   * If true, allows access to all declared classes of this class.
   * This does not enable any class for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allDeclaredClasses() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allDeclaredClasses()
        : this.allDeclaredClasses;
  }

  /**
   * If true, allows access to all public classes of this class.
   * This does not enable any classes for reflection that were not visible
   * to the native image at build time.
   */
  @Override
  public boolean allPublicClasses() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.allPublicClasses()
        : this.allPublicClasses;
  }

  /**
   * These are registered one by one in addition to any all* flags; each must exist on the class,
   * or registration throws IllegalStateException.
   */
  @Override
  public List<MethodReflectionInfo> methods() {
    return methods;
  }

  /**
   * @return The value of the {@code fields} attribute
   */
  @Override
  public List<FieldReflectionInfo> fields() {
    return fields;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#className() className} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for className
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withClassName(String value) {
    String newValue = Objects.requireNonNull(value, "className");
    if (this.className.equals(newValue)) return this;
    return new ImmutableReflectionInfo(
        newValue,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allDeclaredConstructors() allDeclaredConstructors} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allDeclaredConstructors
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllDeclaredConstructors(boolean value) {
    if (this.allDeclaredConstructors == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        value,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allPublicConstructors() allPublicConstructors} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allPublicConstructors
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllPublicConstructors(boolean value) {
    if (this.allPublicConstructors == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        value,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allDeclaredMethods() allDeclaredMethods} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allDeclaredMethods
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllDeclaredMethods(boolean value) {
    if (this.allDeclaredMethods == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        value,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allPublicMethods() allPublicMethods} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allPublicMethods
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllPublicMethods(boolean value) {
    if (this.allPublicMethods == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        value,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allDeclaredFields() allDeclaredFields} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allDeclaredFields
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllDeclaredFields(boolean value) {
    if (this.allDeclaredFields == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        value,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allPublicFields() allPublicFields} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allPublicFields
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllPublicFields(boolean value) {
    if (this.allPublicFields == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        value,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allDeclaredClasses() allDeclaredClasses} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allDeclaredClasses
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllDeclaredClasses(boolean value) {
    if (this.allDeclaredClasses == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        value,
        this.allPublicClasses,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReflectionInfo#allPublicClasses() allPublicClasses} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allPublicClasses
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReflectionInfo withAllPublicClasses(boolean value) {
    if (this.allPublicClasses == value) return this;
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        value,
        this.methods,
        this.fields);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ReflectionInfo#methods() methods}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableReflectionInfo withMethods(MethodReflectionInfo... elements) {
    List<MethodReflectionInfo> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        newValue,
        this.fields);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ReflectionInfo#methods() methods}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of methods elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableReflectionInfo withMethods(Iterable<? extends MethodReflectionInfo> elements) {
    if (this.methods == elements) return this;
    List<MethodReflectionInfo> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        newValue,
        this.fields);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ReflectionInfo#fields() fields}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableReflectionInfo withFields(FieldReflectionInfo... elements) {
    List<FieldReflectionInfo> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ReflectionInfo#fields() fields}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of fields elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableReflectionInfo withFields(Iterable<? extends FieldReflectionInfo> elements) {
    if (this.fields == elements) return this;
    List<FieldReflectionInfo> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new ImmutableReflectionInfo(
        this.className,
        this.allDeclaredConstructors,
        this.allPublicConstructors,
        this.allDeclaredMethods,
        this.allPublicMethods,
        this.allDeclaredFields,
        this.allPublicFields,
        this.allDeclaredClasses,
        this.allPublicClasses,
        this.methods,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableReflectionInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableReflectionInfo
        && equalTo(0, (ImmutableReflectionInfo) another);
  }

  private boolean equalTo(int synthetic, ImmutableReflectionInfo another) {
    return className.equals(another.className)
        && allDeclaredConstructors == another.allDeclaredConstructors
        && allPublicConstructors == another.allPublicConstructors
        && allDeclaredMethods == another.allDeclaredMethods
        && allPublicMethods == another.allPublicMethods
        && allDeclaredFields == another.allDeclaredFields
        && allPublicFields == another.allPublicFields
        && allDeclaredClasses == another.allDeclaredClasses
        && allPublicClasses == another.allPublicClasses
        && methods.equals(another.methods)
        && fields.equals(another.fields);
  }

  /**
   * Computes a hash code from attributes: {@code className}, {@code allDeclaredConstructors}, {@code allPublicConstructors}, {@code allDeclaredMethods}, {@code allPublicMethods}, {@code allDeclaredFields}, {@code allPublicFields}, {@code allDeclaredClasses}, {@code allPublicClasses}, {@code methods}, {@code fields}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    @Var int h = 5381;
    h += (h << 5) + className.hashCode();
    h += (h << 5) + Boolean.hashCode(allDeclaredConstructors);
    h += (h << 5) + Boolean.hashCode(allPublicConstructors);
    h += (h << 5) + Boolean.hashCode(allDeclaredMethods);
    h += (h << 5) + Boolean.hashCode(allPublicMethods);
    h += (h << 5) + Boolean.hashCode(allDeclaredFields);
    h += (h << 5) + Boolean.hashCode(allPublicFields);
    h += (h << 5) + Boolean.hashCode(allDeclaredClasses);
    h += (h << 5) + Boolean.hashCode(allPublicClasses);
    h += (h << 5) + methods.hashCode();
    h += (h << 5) + fields.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ReflectionInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ReflectionInfo{"
        + "className=" + className
        + ", allDeclaredConstructors=" + allDeclaredConstructors
        + ", allPublicConstructors=" + allPublicConstructors
        + ", allDeclaredMethods=" + allDeclaredMethods
        + ", allPublicMethods=" + allPublicMethods
        + ", allDeclaredFields=" + allDeclaredFields
        + ", allPublicFields=" + allPublicFields
        + ", allDeclaredClasses=" + allDeclaredClasses
        + ", allPublicClasses=" + allPublicClasses
        + ", methods=" + methods
        + ", fields=" + fields
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ReflectionInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ReflectionInfo instance
   */
  public static ImmutableReflectionInfo copyOf(ReflectionInfo instance) {
    if (instance instanceof ImmutableReflectionInfo) {
      return (ImmutableReflectionInfo) instance;
    }
    return ImmutableReflectionInfo.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableReflectionInfo ImmutableReflectionInfo}.
   * <pre>
   * ImmutableReflectionInfo.builder()
   *    .className(String) // required {@link ReflectionInfo#className() className}
   *    .allDeclaredConstructors(boolean) // optional {@link ReflectionInfo#allDeclaredConstructors() allDeclaredConstructors}
   *    .allPublicConstructors(boolean) // optional {@link ReflectionInfo#allPublicConstructors() allPublicConstructors}
   *    .allDeclaredMethods(boolean) // optional {@link ReflectionInfo#allDeclaredMethods() allDeclaredMethods}
   *    .allPublicMethods(boolean) // optional {@link ReflectionInfo#allPublicMethods() allPublicMethods}
   *    .allDeclaredFields(boolean) // optional {@link ReflectionInfo#allDeclaredFields() allDeclaredFields}
   *    .allPublicFields(boolean) // optional {@link ReflectionInfo#allPublicFields() allPublicFields}
   *    .allDeclaredClasses(boolean) // optional {@link ReflectionInfo#allDeclaredClasses() allDeclaredClasses}
   *    .allPublicClasses(boolean) // optional {@link ReflectionInfo#allPublicClasses() allPublicClasses}
   *    .addMethods|addAllMethods(com.palantir.witchcraft.graal.reflection.MethodReflectionInfo) // {@link ReflectionInfo#methods() methods} elements
   *    .addFields|addAllFields(com.palantir.witchcraft.graal.reflection.FieldReflectionInfo) // {@link ReflectionInfo#fields() fields} elements
   *    .build();
   * </pre>
   * @return A new ImmutableReflectionInfo builder
   */
  public static ImmutableReflectionInfo.Builder builder() {
    return new ImmutableReflectionInfo.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableReflectionInfo ImmutableReflectionInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ReflectionInfo", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_CLASS_NAME = 0x1L;
    private static final long OPT_BIT_ALL_DECLARED_CONSTRUCTORS = 0x1L;
    private static final long OPT_BIT_ALL_PUBLIC_CONSTRUCTORS = 0x2L;
    private static final long OPT_BIT_ALL_DECLARED_METHODS = 0x4L;
    private static final long OPT_BIT_ALL_PUBLIC_METHODS = 0x8L;
    private static final long OPT_BIT_ALL_DECLARED_FIELDS = 0x10L;
    private static final long OPT_BIT_ALL_PUBLIC_FIELDS = 0x20L;
    private static final long OPT_BIT_ALL_DECLARED_CLASSES = 0x40L;
    private static final long OPT_BIT_ALL_PUBLIC_CLASSES = 0x80L;
    private long initBits = 0x1L;
    private long optBits;

    private @Nullable String className;
    private boolean allDeclaredConstructors;
    private boolean allPublicConstructors;
    private boolean allDeclaredMethods;
    private boolean allPublicMethods;
    private boolean allDeclaredFields;
    private boolean allPublicFields;
    private boolean allDeclaredClasses;
    private boolean allPublicClasses;
    private List<MethodReflectionInfo> methods = new ArrayList<MethodReflectionInfo>();
    private List<FieldReflectionInfo> fields = new ArrayList<FieldReflectionInfo>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ReflectionInfo} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ReflectionInfo instance) {
      Objects.requireNonNull(instance, "instance");
      this.className(instance.className());
      this.allDeclaredConstructors(instance.allDeclaredConstructors());
      this.allPublicConstructors(instance.allPublicConstructors());
      this.allDeclaredMethods(instance.allDeclaredMethods());
      this.allPublicMethods(instance.allPublicMethods());
      this.allDeclaredFields(instance.allDeclaredFields());
      this.allPublicFields(instance.allPublicFields());
      this.allDeclaredClasses(instance.allDeclaredClasses());
      this.allPublicClasses(instance.allPublicClasses());
      addAllMethods(instance.methods());
      addAllFields(instance.fields());
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#className() className} attribute.
     * @param className The value for className 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder className(String className) {
      this.className = Objects.requireNonNull(className, "className");
      initBits &= ~INIT_BIT_CLASS_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allDeclaredConstructors() allDeclaredConstructors} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allDeclaredConstructors() allDeclaredConstructors}.</em>
     * @param allDeclaredConstructors The value for allDeclaredConstructors 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allDeclaredConstructors(boolean allDeclaredConstructors) {
      this.allDeclaredConstructors = allDeclaredConstructors;
      optBits |= OPT_BIT_ALL_DECLARED_CONSTRUCTORS;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allPublicConstructors() allPublicConstructors} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allPublicConstructors() allPublicConstructors}.</em>
     * @param allPublicConstructors The value for allPublicConstructors 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allPublicConstructors(boolean allPublicConstructors) {
      this.allPublicConstructors = allPublicConstructors;
      optBits |= OPT_BIT_ALL_PUBLIC_CONSTRUCTORS;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allDeclaredMethods() allDeclaredMethods} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allDeclaredMethods() allDeclaredMethods}.</em>
     * @param allDeclaredMethods The value for allDeclaredMethods 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allDeclaredMethods(boolean allDeclaredMethods) {
      this.allDeclaredMethods = allDeclaredMethods;
      optBits |= OPT_BIT_ALL_DECLARED_METHODS;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allPublicMethods() allPublicMethods} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allPublicMethods() allPublicMethods}.</em>
     * @param allPublicMethods The value for allPublicMethods 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allPublicMethods(boolean allPublicMethods) {
      this.allPublicMethods = allPublicMethods;
      optBits |= OPT_BIT_ALL_PUBLIC_METHODS;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allDeclaredFields() allDeclaredFields} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allDeclaredFields() allDeclaredFields}.</em>
     * @param allDeclaredFields The value for allDeclaredFields 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allDeclaredFields(boolean allDeclaredFields) {
      this.allDeclaredFields = allDeclaredFields;
      optBits |= OPT_BIT_ALL_DECLARED_FIELDS;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allPublicFields() allPublicFields} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allPublicFields() allPublicFields}.</em>
     * @param allPublicFields The value for allPublicFields 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allPublicFields(boolean allPublicFields) {
      this.allPublicFields = allPublicFields;
      optBits |= OPT_BIT_ALL_PUBLIC_FIELDS;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allDeclaredClasses() allDeclaredClasses} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allDeclaredClasses() allDeclaredClasses}.</em>
     * @param allDeclaredClasses The value for allDeclaredClasses 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allDeclaredClasses(boolean allDeclaredClasses) {
      this.allDeclaredClasses = allDeclaredClasses;
      optBits |= OPT_BIT_ALL_DECLARED_CLASSES;
      return this;
    }

    /**
     * Initializes the value for the {@link ReflectionInfo#allPublicClasses() allPublicClasses} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReflectionInfo#allPublicClasses() allPublicClasses}.</em>
     * @param allPublicClasses The value for allPublicClasses 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder allPublicClasses(boolean allPublicClasses) {
      this.allPublicClasses = allPublicClasses;
      optBits |= OPT_BIT_ALL_PUBLIC_CLASSES;
      return this;
    }

    /**
     * Adds one element to {@link ReflectionInfo#methods() methods} list.
     * @param element A methods element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addMethods(MethodReflectionInfo element) {
      this.methods.add(Objects.requireNonNull(element, "methods element"));
      return this;
    }

    /**
     * Adds elements to {@link ReflectionInfo#methods() methods} list.
     * @param elements An array of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addMethods(MethodReflectionInfo... elements) {
      for (MethodReflectionInfo element : elements) {
        this.methods.add(Objects.requireNonNull(element, "methods element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link ReflectionInfo#methods() methods} list.
     * @param elements An iterable of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder methods(Iterable<? extends MethodReflectionInfo> elements) {
      this.methods.clear();
      return addAllMethods(elements);
    }

    /**
     * Adds elements to {@link ReflectionInfo#methods() methods} list.
     * @param elements An iterable of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllMethods(Iterable<? extends MethodReflectionInfo> elements) {
      for (MethodReflectionInfo element : elements) {
        this.methods.add(Objects.requireNonNull(element, "methods element"));
      }
      return this;
    }

    /**
     * Adds one element to {@link ReflectionInfo#fields() fields} list.
     * @param element A fields element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addFields(FieldReflectionInfo element) {
      this.fields.add(Objects.requireNonNull(element, "fields element"));
      return this;
    }

    /**
     * Adds elements to {@link ReflectionInfo#fields() fields} list.
     * @param elements An array of fields elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addFields(FieldReflectionInfo... elements) {
      for (FieldReflectionInfo element : elements) {
        this.fields.add(Objects.requireNonNull(element, "fields element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link ReflectionInfo#fields() fields} list.
     * @param elements An iterable of fields elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder fields(Iterable<? extends FieldReflectionInfo> elements) {
      this.fields.clear();
      return addAllFields(elements);
    }

    /**
     * Adds elements to {@link ReflectionInfo#fields() fields} list.
     * @param elements An iterable of fields elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllFields(Iterable<? extends FieldReflectionInfo> elements) {
      for (FieldReflectionInfo element : elements) {
        this.fields.add(Objects.requireNonNull(element, "fields element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableReflectionInfo ImmutableReflectionInfo}.
     * @return An immutable instance of ReflectionInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableReflectionInfo build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableReflectionInfo(this);
    }

    private boolean allDeclaredConstructorsIsSet() {
      return (optBits & OPT_BIT_ALL_DECLARED_CONSTRUCTORS) != 0;
    }

    private boolean allPublicConstructorsIsSet() {
      return (optBits & OPT_BIT_ALL_PUBLIC_CONSTRUCTORS) != 0;
    }

    private boolean allDeclaredMethodsIsSet() {
      return (optBits & OPT_BIT_ALL_DECLARED_METHODS) != 0;
    }

    private boolean allPublicMethodsIsSet() {
      return (optBits & OPT_BIT_ALL_PUBLIC_METHODS) != 0;
    }

    private boolean allDeclaredFieldsIsSet() {
      return (optBits & OPT_BIT_ALL_DECLARED_FIELDS) != 0;
    }

    private boolean allPublicFieldsIsSet() {
      return (optBits & OPT_BIT_ALL_PUBLIC_FIELDS) != 0;
    }

    private boolean allDeclaredClassesIsSet() {
      return (optBits & OPT_BIT_ALL_DECLARED_CLASSES) != 0;
    }

    private boolean allPublicClassesIsSet() {
      return (optBits & OPT_BIT_ALL_PUBLIC_CLASSES) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CLASS_NAME) != 0) attributes.add("className");
      return "Cannot build ReflectionInfo, some of required attributes are not set " + attributes;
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
