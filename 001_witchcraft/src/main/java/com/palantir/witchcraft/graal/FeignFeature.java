package com.palantir.witchcraft.graal;

import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import java.lang.annotation.Annotation;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * Feign implements a client interface as a dynamic proxy and reads its methods and their annotations (Feign's own, or
 * JAX-RS ones through a JAX-RS contract) reflectively. Registers the proxy and the public methods of every such
 * interface, once it is reachable.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class FeignFeature implements Feature {
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        if (access.findClassByName("feign.Feign") == null) {
            return; // Feign is not on the class path
        }
        ReflectionRegistrar registrar = new ReflectionRegistrar(access);
        ClasspathScanner.scan(access, clazz -> {
            if (clazz.isInterface()
                    && !clazz.isAnnotation()
                    && Annotations.stream(clazz).anyMatch(FeignFeature::isClientAnnotation)) {
                registrar.registerProxyIfReachable(clazz);
                registrar.registerIfReachable(
                        clazz,
                        ImmutableReflectionInfo.builder()
                                .className(clazz.getName())
                                .allPublicMethods(true)
                                .build());
            }
        });
    }

    private static boolean isClientAnnotation(Annotation annotation) {
        String packageName = annotation.annotationType().getPackageName();
        return packageName.equals("feign") || packageName.startsWith("jakarta.ws.rs");
    }
}
