package com.palantir.witchcraft.graal;

import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * Jersey finds resource methods, parameters and injected fields of JAX-RS types reflectively. Registers everything
 * of each class that carries JAX-RS annotations or inherits them (for example a resource implementing an annotated
 * interface), once the class is reachable.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class JaxRsAnnotationsFeature implements Feature {
    private static final String JAX_RS_PACKAGE = "jakarta.ws.rs";

    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        if (access.findClassByName(JAX_RS_PACKAGE + ".Path") == null) {
            return; // JAX-RS is not on the class path
        }
        ReflectionRegistrar registrar = new ReflectionRegistrar(access);
        ClasspathScanner.scan(access, clazz -> {
            if (!clazz.isAnnotation() && isJaxRs(clazz)) {
                registrar.registerIfReachable(clazz, ReflectionInfo.all(clazz.getName()));
            }
        });
    }

    /** True if the class, a superclass or an implemented interface carries a JAX-RS annotation. */
    private static boolean isJaxRs(Class<?> clazz) {
        if (clazz == null || clazz.equals(Object.class)) {
            return false;
        }
        if (Annotations.stream(clazz)
                .anyMatch(annotation -> annotation.annotationType().getPackageName().startsWith(JAX_RS_PACKAGE))) {
            return true;
        }
        for (Class<?> iface : clazz.getInterfaces()) {
            if (isJaxRs(iface)) {
                return true;
            }
        }
        return isJaxRs(clazz.getSuperclass());
    }
}
