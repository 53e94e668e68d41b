package com.palantir.witchcraft.graal;

import org.graalvm.nativeimage.ImageInfo;

/** Tells whether the code runs inside a GraalVM native image. Safe to use on a plain JVM. */
public final class GraalImageInfo {

    /**
     * True only at run time of a native image; false on a JVM and while the image is being built. The property names
     * are compile-time constants, so this class needs no GraalVM classes at run time.
     */
    public static final boolean NATIVE = ImageInfo.PROPERTY_IMAGE_CODE_VALUE_RUNTIME.equals(
            System.getProperty(ImageInfo.PROPERTY_IMAGE_CODE_KEY));

    private GraalImageInfo() {}
}
