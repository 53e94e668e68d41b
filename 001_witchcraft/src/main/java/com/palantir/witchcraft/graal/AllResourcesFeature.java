package com.palantir.witchcraft.graal;

import com.oracle.svm.core.configure.ResourcesRegistry;

import org.graalvm.nativeimage.ImageSingletons;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ConfigurationCondition;

/** Includes every resource of the class path in the image, so resources load at run time as they do on a JVM. */
@Platforms(Platform.HOSTED_ONLY.class)
final class AllResourcesFeature implements Feature {
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        ResourcesRegistry resources = ImageSingletons.lookup(ResourcesRegistry.class);
        resources.addResources(ConfigurationCondition.alwaysTrue(), ".*");
        // Class files are compiled into the image; copying them as resources too would only add bytes.
        resources.ignoreResources(ConfigurationCondition.alwaysTrue(), ".*\\.class$");
    }
}
