/*
 * Scans the classpath at build time and registers classes for reflection when they carry a
 * runtime-relevant annotation or are JBoss Logging generated classes. AbstractClasspathFeature
 * receives a factory, and for each BeforeAnalysisAccess that factory builds an inspector wrapping
 * a fresh ReflectionRegistrar. Each class first passes a name-based exclusion, then a composed
 * annotation filter. A matching class is registered in full if reachable, along with the declared
 * constructors of any Class values held in its annotation members. Generated logger or bundle
 * classes are registered against the interface they implement. Every failure is printed and
 * swallowed, so one unreadable class never stops the scan.
 */
package com.palantir.witchcraft.graal;

import com.fasterxml.jackson.annotation.JacksonAnnotation;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.palantir.dialogue.DialogueService;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Unsafe;
import com.palantir.witchcraft.graal.reflection.AbstractClasspathFeature;
import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.function.Predicate;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * Finds classes that are reflectively accessible and registers them appropriately with GraalVM.
 *
 * <p>Classes on the classpath carrying runtime annotations are registered for reflection, along with the classes
 * referenced by those annotations.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class RuntimeReflectionRegistrationFeature extends AbstractClasspathFeature {

    /**
     * Hands the singleton factory to the base class, which decides when inspectors are created.
     */
    RuntimeReflectionRegistrationFeature() {
        super(DefaultClassInspectorFactory.INSTANCE);
    }

    private enum DefaultClassInspectorFactory implements ClassInspectorFactory {
        INSTANCE;

        @Override
        public ClasspathScanner.ClassInspector createInspector(Feature.BeforeAnalysisAccess access) {
            // Each access gets its own registrar, so registrations are tied to that access.
            return new DefaultClassInspector(new ReflectionRegistrar(access));
        }
    }

    private static final class DefaultClassInspector implements ClasspathScanner.ClassInspector {
        private final ReflectionRegistrar registrar;

        DefaultClassInspector(ReflectionRegistrar registrar) {
            this.registrar = registrar;
        }

        @Override
        public void inspect(Class<?> clazz) {
            String className = clazz.getName();

            // The checks are substring tests on the full binary name, so "com.acme.shaded.Foo" is
            // skipped. "com.acme.shaded.Msgs_$logger" is still inspected because of the
            // generated-class exception below.
            if (className.contains("repackaged")
                    || className.contains("shaded")
                    || className.contains("bytebuddy")
                    || className.contains("module-info")
                    || className.contains("package-info")
                    || className.startsWith("org.apache.logging.log4j")) {
                // ignore libraries with 'shaded' dependencies
                if (!isJbossLoggingGeneratedClass(clazz)) {
                    return;
                }
            }
            // Throwable is caught here as well as inside the helpers, so even an Error from
            // inspection only prints a trace.
            try {
                maybeRegisterClassForReflection(clazz, registrar);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static void maybeRegisterClassForReflection(Class<?> clazz, ReflectionRegistrar registrar) {
        try {
            // Guards against a null class before any name or annotation access.
            if (clazz == null) {
                return;
            }
            // An annotation counts only if it is neither a GraalVM/SVM annotation nor a
            // jdk.internal.vm one, and it also passes RuntimeAnnotationFilter. onFailure is false,
            // so a class whose annotations throw on reading counts as unannotated. For example, a
            // class carrying only @Nullable and @Safe is not registered unless its name marks it
            // as a generated logger.
            if (isAnyElementAnnotated(
                            clazz,
                            GraalAnnotationFilter.INSTANCE
                                    .negate()
                                    .and(JdkInternalVmAnnotationFilter.INSTANCE.negate())
                                    .and(RuntimeAnnotationFilter.INSTANCE),
                            false)
                    || isJbossLoggingGeneratedClass(clazz)) {
                registerClassForReflection(clazz, registrar);
            }
        } catch (NoClassDefFoundError e) {
            // A missing dependency while reading annotations is reported with the class name
            // instead of aborting.
            System.err.printf("NoClassDefFoundError: %s While inspecting %s\n", e.getMessage(), clazz.getName());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void registerClassForReflection(Class<?> clazz, ReflectionRegistrar registrar) {
        try {
            String className = clazz.getName();

            // jboss logging generated classes are registered against the interface they implement
            if (isJbossLoggingGeneratedClass(clazz)) {
                // A generated class such as "com.x.Msgs_$logger" that implements "com.x.Msgs"
                // matches because its name starts with the interface name. The first matching
                // interface is used, and if none matches nothing is registered.
                for (Class<?> iface : clazz.getInterfaces()) {
                    if (className.startsWith(iface.getName())) {
                        // Registration is conditioned on the interface being reachable, and it
                        // asks for the generated class's declared constructors and public fields.
                        registrar.registerIfReachable(
                                iface,
                                ImmutableReflectionInfo.builder()
                                        .className(className)
                                        .allDeclaredConstructors(true)
                                        .allPublicFields(true)
                                        .build());
                        return;
                    }
                }
                return;
            }
            // Full registration of the annotated class, conditioned on its own reachability.
            registrar.registerIfReachable(clazz, ReflectionInfo.all(className));
            Annotations.stream(clazz).forEach(annotation -> {
                // for each annotation, check for class references which are also likely to be needed.
                Class<?> annotationType = annotation.annotationType();
                // Only members declared by the annotation type itself, taking no parameters and
                // returning a Class type, are invoked. A member declared as Class<?>[] does not
                // qualify, because an array type is not assignable to Class.
                for (Method method : annotationType.getDeclaredMethods()) {
                    // filter Method's to ones without parameters but which return a class.
                    // skip *everything* which isn't declared by the annotation type itself.
                    if (method.getDeclaringClass().equals(annotationType)
                            && method.getParameterTypes().length == 0
                            && Class.class.isAssignableFrom(method.getReturnType())) {
                        try {
                            // Invoking the member on the annotation instance yields the Class
                            // value written in the annotation or its default.
                            Class<?> target = (Class<?>) method.invoke(annotation);
                            // Void.class and primitives such as int.class are skipped. The
                            // referenced class is registered only for declared constructors,
                            // conditioned on the annotated class being reachable rather than on
                            // the target.
                            if (!Void.class.equals(target) && !target.isPrimitive()) {
                                registrar.registerIfReachable(
                                        clazz,
                                        ImmutableReflectionInfo.builder()
                                                .className(target.getName())
                                                .allDeclaredConstructors(true)
                                                .build());
                            }
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (NoClassDefFoundError e) {
            // Same reporting as during inspection, but for failures while registering.
            System.err.printf("NoClassDefFoundError: %s While registering %s\n", e.getMessage(), clazz.getName());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Tests the suffix of the full binary name, not the simple name, so nested generated classes
     * match too.
     */
    private static boolean isJbossLoggingGeneratedClass(Class<?> clazz) {
        String simpleName = clazz.getName();
        return simpleName.endsWith("_$logger") || simpleName.endsWith("_$bundle");
    }

    /**
     * Returns onFailure instead of propagating when reading the class's annotations throws.
     */
    private static boolean isAnyElementAnnotated(
            Class<?> clazz, Predicate<Annotation> filter, boolean onFailure) {
        try {
            return Annotations.stream(clazz).anyMatch(filter);
        } catch (Throwable t) {
            return onFailure;
        }
    }

    /**
     * Denylist predicate that returns true for any annotation not named here. It rejects first by
     * instanceof on known compile-time annotation types, then by type-name prefix or substring.
     * For example, "com.google.errorprone.annotations.Immutable" yields false while
     * "jakarta.ws.rs.Path" yields true. "hibernate" is a contains test, so it matches anywhere in
     * the name.
     */
    private enum RuntimeAnnotationFilter implements Predicate<Annotation> {
        INSTANCE;

        @Override
        public boolean test(Annotation annotation) {
            // ignore those which are clearly build-time annotations
            if (annotation instanceof Nullable
                    || annotation instanceof javax.annotation.Nullable
                    || annotation instanceof Nonnull
                    || annotation instanceof javax.annotation.Nonnull
                    || annotation instanceof ParametersAreNonnullByDefault
                    || annotation instanceof CheckReturnValue
                    || annotation instanceof JacksonStdImpl
                    || annotation instanceof JacksonAnnotation
                    || annotation instanceof Safe
                    || annotation instanceof Unsafe
                    || annotation instanceof DialogueService) {
                return false;
            }

            String name = annotation.annotationType().getName();
            return !(name.startsWith("com.google.")
                    || name.startsWith("org.checkerframework.")
                    || name.startsWith("java.lang.")
                    || name.startsWith("org.openjdk.tools.")
                    || name.startsWith("org.openjdk.javax.annotation.processing.")
                    || name.contains("hibernate")
                    || name.startsWith("javax.xml.bind.")
                    || name.startsWith("javax.annotation.meta.")
                    || name.startsWith("okhttp")
                    || name.startsWith("org.apache.logging.log4j"));
        }
    }

    /**
     * True for GraalVM/SVM annotations; the caller negates it so they never trigger registration.
     */
    private enum GraalAnnotationFilter implements Predicate<Annotation> {
        INSTANCE;

        @Override
        public boolean test(Annotation annotation) {
            String annotationName = annotation.annotationType().getName();
            return annotationName.startsWith("com.oracle.svm.")
                    || annotationName.startsWith("org.graalvm.");
        }
    }

    /**
     * True for jdk.internal.vm.annotation types; the caller negates it as well.
     */
    private enum JdkInternalVmAnnotationFilter implements Predicate<Annotation> {
        INSTANCE;

        @Override
        public boolean test(Annotation annotation) {
            return annotation.annotationType().getName().startsWith("jdk.internal.vm.annotation.");
        }
    }
}
