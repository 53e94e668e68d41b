package com.palantir.witchcraft.graal;

import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * Caffeine picks its generated cache and node classes by name at run time: cache classes through their static
 * {@code FACTORY} field, node classes through their constructors. Registers both for every generated subclass, once
 * its base type is reachable.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class CaffeineCacheFeature implements Feature {
    private static final String CACHE_BASE = "com.github.benmanes.caffeine.cache.BoundedLocalCache";
    private static final String NODE_BASE = "com.github.benmanes.caffeine.cache.Node";

    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        Class<?> cacheBase = access.findClassByName(CACHE_BASE);
        Class<?> nodeBase = access.findClassByName(NODE_BASE);
        if (cacheBase == null || nodeBase == null) {
            return; // Caffeine is not on the class path
        }
        ReflectionRegistrar registrar = new ReflectionRegistrar(access);
        ClasspathScanner.scan(access, clazz -> {
            if (clazz.getPackageName().equals(cacheBase.getPackageName())) {
                registerIfSubclass(registrar, cacheBase, clazz);
                registerIfSubclass(registrar, nodeBase, clazz);
            }
        });
    }

    private static void registerIfSubclass(ReflectionRegistrar registrar, Class<?> base, Class<?> clazz) {
        if (!clazz.equals(base) && base.isAssignableFrom(clazz)) {
            registrar.registerIfReachable(
                    base,
                    ImmutableReflectionInfo.builder()
                            .className(clazz.getName())
                            .allDeclaredConstructors(true)
                            .allDeclaredFields(true)
                            .build());
        }
    }
}
