package com.palantir.witchcraft.graal;

import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;

@Platforms(Platform.HOSTED_ONLY.class)
final class Annotations {

    private Annotations() {}

    /**
     * Streams the annotations of the class (inherited ones included) and those of its declared constructors, methods
     * (with their parameters) and fields. Elements are read lazily, so a short-circuiting match stops early; reading
     * them may throw a {@link LinkageError} when the class refers to missing types.
     */
    static Stream<Annotation> stream(Class<?> clazz) {
        return Stream.<Supplier<Stream<Annotation>>>of(
                        () -> Arrays.stream(clazz.getAnnotations()),
                        () -> Arrays.stream(clazz.getDeclaredConstructors()).flatMap(Annotations::executable),
                        () -> Arrays.stream(clazz.getDeclaredMethods()).flatMap(Annotations::executable),
                        () -> Arrays.stream(clazz.getDeclaredFields())
                                .flatMap(field -> Arrays.stream(field.getDeclaredAnnotations())))
                .flatMap(Supplier::get);
    }

    private static Stream<Annotation> executable(Executable executable) {
        return Stream.concat(
                Arrays.stream(executable.getDeclaredAnnotations()),
                Arrays.stream(executable.getParameterAnnotations()).flatMap(Arrays::stream));
    }
}
