/*
 * Runs only when both the Hibernate Validator bootstrap class and the Jakarta ConstraintValidator
 * interface are found by name. It then adds the message bundle with an always-true condition and
 * registers public constructors of whichever known expression factory implementations exist.
 * Finally it scans the class path for concrete ConstraintValidator implementations and registers
 * their declared constructors. Both reflective registrations go through one registrar and are
 * conditioned on ConstraintValidator being reachable.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.configure.ResourcesRegistry;
import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import java.lang.reflect.Modifier;
import java.util.List;

import org.graalvm.nativeimage.ImageSingletons;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ConfigurationCondition;

/**
 * Hibernate Validator instantiates constraint validators and the expression language factory reflectively and reads
 * its messages from a resource bundle. Registers these once validation is reachable.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class HibernateValidationFeature implements Feature {
    private static final String HIBERNATE_VALIDATOR = "org.hibernate.validator.HibernateValidator";
    private static final String CONSTRAINT_VALIDATOR = "jakarta.validation.ConstraintValidator";
    /**
     * Each listed implementation found on the class path is registered and an absent one is
     * skipped, so zero, one or both may be registered.
     */
    private static final List<String> EXPRESSION_FACTORIES =
            List.of("org.glassfish.expressly.ExpressionFactoryImpl", "com.sun.el.ExpressionFactoryImpl");

    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        Class<?> constraintValidator = access.findClassByName(CONSTRAINT_VALIDATOR);
        if (access.findClassByName(HIBERNATE_VALIDATOR) == null || constraintValidator == null) {
            return; // Hibernate Validator is not on the class path
        }
        ResourcesRegistry resources = ImageSingletons.lookup(ResourcesRegistry.class);
        // The bundle is included whenever these libraries are present, whether or not any
        // validation code is reachable.
        resources.addResourceBundles(ConfigurationCondition.alwaysTrue(), "org.hibernate.validator.ValidationMessages");

        ReflectionRegistrar registrar = new ReflectionRegistrar(access);
        for (String factory : EXPRESSION_FACTORIES) {
            if (access.findClassByName(factory) != null) {
                // The condition is the validator interface, not the factory class itself.
                registrar.registerIfReachable(constraintValidator, publicConstructors(factory));
            }
        }
        // Validators are created from their class, so their own reachability says nothing: tie them to the
        // validator interface instead.
        ClasspathScanner.scan(access, clazz -> {
            // isAssignableFrom is also true for ConstraintValidator itself and for its
            // sub-interfaces. The next two checks drop those and abstract bases, which cannot be
            // instantiated, so only concrete validators remain.
            if (constraintValidator.isAssignableFrom(clazz)
                    && !clazz.isInterface()
                    && !Modifier.isAbstract(clazz.getModifiers())) {
                registrar.registerIfReachable(
                        constraintValidator,
                        ImmutableReflectionInfo.builder()
                                .className(clazz.getName())
                                .allDeclaredConstructors(true)
                                .build());
            }
        });
    }

    private static ImmutableReflectionInfo publicConstructors(String className) {
        return ImmutableReflectionInfo.builder()
                .className(className)
                .allPublicConstructors(true)
                .build();
    }
}
