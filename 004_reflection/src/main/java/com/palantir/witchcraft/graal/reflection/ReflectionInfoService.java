/*
 * Registers one class for runtime reflection in a native image through the wrapped delegate.
 * register resolves the class name, registers the type itself, applies each enabled bulk flag of
 * the ReflectionInfo, and then registers each explicitly listed method and field. Parameter type
 * names are resolved the same way as the class name before a method or constructor is registered.
 * An unresolvable class or parameter type raises IllegalArgumentException; a missing or
 * unregistrable member raises IllegalStateException.
 */
package com.palantir.witchcraft.graal.reflection;

import com.oracle.svm.core.TypeResult;
import com.oracle.svm.core.configure.ConditionalElement;
import com.oracle.svm.core.configure.ReflectionConfigurationParserDelegate;

import java.util.ArrayList;
import java.util.List;

import org.graalvm.nativeimage.impl.ConfigurationCondition;

/**
 * Wraps {@link ReflectionConfigurationParserDelegate} in a form that is easier to interface with.
 */
final class ReflectionInfoService {

    private final ReflectionConfigurationParserDelegate<ConditionalElement<Class<?>>> reflection;

    ReflectionInfoService(ReflectionConfigurationParserDelegate<ConditionalElement<Class<?>>> reflection) {
        this.reflection = reflection;
    }

    void register(ReflectionInfo data) {
        String className = data.className();
        TypeResult<ConditionalElement<Class<?>>> result =
                reflection.resolveType(ConfigurationCondition.alwaysTrue(), className, true);
        // An unresolved type is reported with the resolver's own exception as the cause, before
        // anything is registered for this class.
        if (!result.isPresent()) {
            throw new IllegalArgumentException(
                    "Could not resolve class for reflection: " + className, result.getException());
        }
        ConditionalElement<Class<?>> resultElement = result.get();

        // The type is registered before any member, so an error while registering members still
        // leaves the class itself registered.
        reflection.registerType(resultElement);

        try {
            // The constructor flags are exclusive: with both set, as ReflectionInfo.all does, only
            // the declared constructors are registered. The method, field and class flags below
            // are each checked on their own.
            if (data.allDeclaredConstructors()) {
                reflection.registerDeclaredConstructors(false, resultElement);
            } else if (data.allPublicConstructors()) {
                reflection.registerPublicConstructors(false, resultElement);
            }

            if (data.allDeclaredMethods()) {
                reflection.registerDeclaredMethods(false, resultElement);
            }
            if (data.allPublicMethods()) {
                reflection.registerPublicMethods(false, resultElement);
            }

            if (data.allDeclaredFields()) {
                reflection.registerDeclaredFields(resultElement);
            }
            if (data.allPublicFields()) {
                reflection.registerPublicFields(resultElement);
            }

            if (data.allDeclaredClasses()) {
                reflection.registerDeclaredClasses(resultElement);
            }
            if (data.allPublicClasses()) {
                reflection.registerPublicClasses(resultElement);
            }

            // Explicit methods and fields are registered after the bulk flags, in list order; the
            // first failure stops the rest.
            for (MethodReflectionInfo methodReflectionInfo : data.methods()) {
                parseMethod(methodReflectionInfo, resultElement);
            }

            for (FieldReflectionInfo fieldReflectionInfo : data.fields()) {
                parseField(fieldReflectionInfo, resultElement);
            }
        } catch (LinkageError e) {
            // A LinkageError from any registration above is rethrown with the whole ReflectionInfo
            // in the message.
            throw new IllegalArgumentException("Could not register reflection information for: " + data, e);
        }
    }

    private void parseField(FieldReflectionInfo data, ConditionalElement<Class<?>> clazz) {
        try {
            reflection.registerField(clazz, data.name(), data.allowWrite());
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Unable to find field: " + data, e);
        } catch (LinkageError e) {
            throw new IllegalStateException("Unable to register field: " + data, e);
        }
    }

    private void parseMethod(MethodReflectionInfo data, ConditionalElement<Class<?>> clazz) {
        final String methodName = data.name();
        final List<ConditionalElement<Class<?>>> methodParameterTypes =
                parseMethodParameters(clazz, methodName, data.parameterTypes());
        // A method named "<init>" is registered as the constructor with these parameter types. For
        // example, name "<init>" with types ["java.lang.String"] registers the one-String
        // constructor.
        final boolean isConstructor = "<init>".equals(methodName);
        try {
            if (isConstructor) {
                reflection.registerConstructor(false, clazz, methodParameterTypes);
            } else {
                reflection.registerMethod(false, clazz, methodName, methodParameterTypes);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Failed to find method: " + data, e);
        } catch (LinkageError e) {
            throw new IllegalStateException("Failed to register method: " + data, e);
        }
    }

    private List<ConditionalElement<Class<?>>> parseMethodParameters(
            ConditionalElement<Class<?>> clazz, String methodName, List<String> types) {
        // The result keeps the order of the given type names, which is what matches a signature.
        // An empty list yields no parameters.
        List<ConditionalElement<Class<?>>> result = new ArrayList<>(types.size());
        for (String typeName : types) {
            TypeResult<ConditionalElement<Class<?>>> typeResult =
                    reflection.resolveType(ConfigurationCondition.alwaysTrue(), typeName, true);
            // The first unresolvable parameter type aborts the whole method registration.
            if (!typeResult.isPresent()) {
                throw new IllegalArgumentException(
                        "Could not register method for reflection: " + clazz + "." + methodName,
                        typeResult.getException());
            }
            result.add(typeResult.get());
        }

        return result;
    }
}
