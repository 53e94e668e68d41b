package com.palantir.witchcraft.graal.reflection;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.immutables.value.Value;

/**
 * Immutable representation of the information needed for a field to be picked up and enabled for reflection when building
 * a GraalVM native image.
 */
@Platforms(Platform.HOSTED_ONLY.class)
@Value.Immutable
public interface FieldReflectionInfo {

    String name();

    /**
     * Both flags default to false, so a field registered without setting them is not registered as
     * writable.
     */
    @Value.Default
    default boolean allowWrite() {
        return false;
    }

    @Value.Default
    default boolean allowUnsafeAccess() {
        return false;
    }
}
