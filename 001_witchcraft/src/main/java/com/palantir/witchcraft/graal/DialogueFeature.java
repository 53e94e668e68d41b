/*
 * At image build time, looks up Dialogue's service annotation by name and scans the class path for
 * types that declare it. For each such type it reads every class-valued member of the annotation
 * reflectively and registers all declared constructors of the named class, with the annotated type
 * as the reachability condition. One registrar is shared by all scan callbacks, and nothing is
 * registered when the annotation type is absent.
 */
package com.palantir.witchcraft.graal;

import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;

/**
 * Dialogue builds a client for an interface annotated {@code @DialogueService} by instantiating the factory class
 * the annotation names. Registers the constructors of those factories, once their interface is reachable.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class DialogueFeature implements Feature {
    private static final String DIALOGUE_SERVICE = "com.palantir.dialogue.DialogueService";

    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        Class<?> dialogueService = access.findClassByName(DIALOGUE_SERVICE);
        // A same-named class that is not an annotation would make asSubclass below throw
        // ClassCastException, so it is treated like an absent library.
        if (dialogueService == null || !dialogueService.isAnnotation()) {
            return; // Dialogue is not on the class path
        }
        Class<? extends Annotation> annotationType = dialogueService.asSubclass(Annotation.class);
        ReflectionRegistrar registrar = new ReflectionRegistrar(access);
        ClasspathScanner.scan(access, clazz -> {
            // Only an annotation declared directly on the class counts; one inherited from a
            // superclass is not seen here.
            Annotation annotation = clazz.getDeclaredAnnotation(annotationType);
            if (annotation != null) {
                registerFactories(registrar, clazz, annotation);
            }
        });
    }

    /** Follows every member of the annotation that names a class. */
    private static void registerFactories(ReflectionRegistrar registrar, Class<?> service, Annotation annotation) {
        for (Method member : annotation.annotationType().getDeclaredMethods()) {
            // Keeps only members whose return type is exactly Class; a member of type Class[] or
            // String, for example, is skipped.
            if (member.getParameterCount() != 0 || !Class.class.equals(member.getReturnType())) {
                continue;
            }
            try {
                Class<?> factory = (Class<?>) member.invoke(annotation);
                registrar.registerIfReachable(
                        service,
                        ImmutableReflectionInfo.builder()
                                .className(factory.getName())
                                .allDeclaredConstructors(true)
                                .build());
            } catch (ReflectiveOperationException e) {
                // An access or invocation failure is rethrown unchecked with the service named,
                // rather than leaving that factory unregistered.
                throw new IllegalStateException("Could not read the factory of Dialogue service " + service, e);
            }
        }
    }
}
