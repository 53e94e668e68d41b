package com.palantir.witchcraft.graal.reflection;

import java.util.List;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.immutables.value.Value;

/**
 * Immutable representation of the information needed for a class to be picked up and enabled for reflection
 * when building a GraalVM native image.
 */
@Platforms(Platform.HOSTED_ONLY.class)
@Value.Immutable
public interface ReflectionInfo {

    /**
     * Must resolve through the image class loader, or registration fails with
     * IllegalArgumentException.
     */
    String className();

    /**
     * If true, allows access to all declared constructors of this class.
     * This does not enable any constructors for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allDeclaredConstructors() {
        return false;
    }

    /**
     * If true, allows access to all public constructors of this class.
     * This does not enable any constructors for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allPublicConstructors() {
        // Has no effect when allDeclaredConstructors is true, because registration registers only
        // one of the two constructor sets.
        return false;
    }

    /**
     * If true, allows access to all declared methods of this class.
     * This does not enable any methods for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allDeclaredMethods() {
        return false;
    }

    /**
     * If true, allows access to all public methods of this class.
     * This does not enable any methods for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allPublicMethods() {
        return false;
    }

    /**
     * If true, allows access to all declared fields of this class.
     * This does not enable any fields for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allDeclaredFields() {
        return false;
    }

    /**
     * If true, allows access to all public fields of this class.
     * This does not enable any fields for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allPublicFields() {
        return false;
    }

    /**
     * If true, allows access to all declared classes of this class.
     * This does not enable any class for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allDeclaredClasses() {
        return false;
    }

    /**
     * If true, allows access to all public classes of this class.
     * This does not enable any classes for reflection that were not visible
     * to the native image at build time.
     */
    @Value.Default
    default boolean allPublicClasses() {
        return false;
    }

    /**
     * These are registered one by one in addition to any all* flags; each must exist on the class,
     * or registration throws IllegalStateException.
     */
    List<MethodReflectionInfo> methods();

    List<FieldReflectionInfo> fields();

    /**
     * Sets every flag but lists no single methods or fields. Because declared constructors take
     * precedence, the public constructor flag here adds nothing.
     */
    static ReflectionInfo all(String className) {
        return ImmutableReflectionInfo.builder()
                .className(className)
                .allDeclaredConstructors(true)
                .allPublicConstructors(true)
                .allDeclaredMethods(true)
                .allPublicMethods(true)
                .allDeclaredFields(true)
                .allPublicFields(true)
                .allDeclaredClasses(true)
                .allPublicClasses(true)
                .build();
    }
}
