package com.palantir.witchcraft.graal.reflection;

import java.util.List;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.immutables.value.Value;

/**
 * Immutable representation of the information needed for a method to be picked up and enabled for reflection when
 * building a GraalVM native image.
 */
@Platforms(Platform.HOSTED_ONLY.class)
@Value.Immutable
public interface MethodReflectionInfo {

    /**
     * The name "<init>" registers a constructor rather than a method.
     */
    String name();

    /**
     * Class names, resolved in this order to form the signature; an empty list selects the
     * no-argument overload.
     */
    List<String> parameterTypes();
}
