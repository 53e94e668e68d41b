package com.palantir.witchcraft.graal.reflection;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * A {@link Feature} that scans the classpath before analysis, inspecting classes with an inspector created by the
 * given {@link ClassInspectorFactory}.
 */
@Platforms(Platform.HOSTED_ONLY.class)
public abstract class AbstractClasspathFeature implements Feature {
    private final ClassInspectorFactory factory;

    protected AbstractClasspathFeature(ClassInspectorFactory factory) {
        this.factory = factory;
    }

    @Override
    public final void beforeAnalysis(Feature.BeforeAnalysisAccess access) {
        // The inspector is built from the same access that the scan receives, so each build gets
        // its own inspector bound to that access.
        ClasspathScanner.scan(access, factory.createInspector(access));
    }

    /**
     * Implementations get the before-analysis access and can keep it for registrations made during
     * the scan.
     */
    public interface ClassInspectorFactory {
        ClasspathScanner.ClassInspector createInspector(Feature.BeforeAnalysisAccess access);
    }
}
