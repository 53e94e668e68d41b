/*
 * Checks that reflection infos become the expected calls on the runtime reflection registry, and
 * that names which cannot be resolved fail with the expected exceptions. builderAccess assembles a
 * before-analysis access that holds only an image class loader over the test classes. It also
 * installs image singletons whose RuntimeReflectionSupport is a proxy that appends each call to
 * registered. SampleFeature hands the infos to a ReflectionRegistrar when the scan reaches Sample,
 * and describe turns the recorded arguments into short strings that the tests compare in order.
 * Each test calls builderAccess first, because the singletons are installed there.
 */
package com.palantir.witchcraft.graal.reflection;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.oracle.svm.core.SubstrateOptions;
import com.oracle.svm.core.option.HostedOptionValues;
import com.oracle.svm.hosted.FeatureImpl;
import com.oracle.svm.hosted.ImageClassLoader;
import com.oracle.svm.hosted.NativeImageClassLoaderSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.collections.EconomicMap;
import org.graalvm.compiler.options.OptionKey;
import org.graalvm.compiler.options.OptionValues;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ImageSingletonsSupport;
import org.graalvm.nativeimage.impl.RuntimeReflectionSupport;
import org.junit.jupiter.api.Test;
import sun.misc.Unsafe;

/**
 * The native-image builder is not on this machine, so the test plays its part: an image class loader over the
 * test classes, the builder's own before-analysis access, and a runtime-reflection registry that records calls.
 * The image class loader needs the builder's --add-exports (surefire argLine).
 */
class ReflectionRegistrarTest {

    /**
     * Filled by the registry proxy, one entry per call, as the method name followed by the
     * described arguments after the first.
     */
    private final List<String> registered = new ArrayList<>();

    @Test
    void featureRegistersWhatItsReflectionInfoSays() throws Exception {
        Feature.BeforeAnalysisAccess access = builderAccess();
        // ping[int] resolves to Sample's public method and <init>[String] to its private
        // constructor; count carries allowWrite true, which shows as the leading true in its
        // recorded call.
        ReflectionInfo info = ImmutableReflectionInfo.builder()
                .className(Sample.class.getName())
                .allDeclaredConstructors(true)
                .allPublicConstructors(true)
                .allPublicMethods(true)
                .allDeclaredFields(true)
                .addMethods(new Method("ping", List.of("int")), new Method("<init>", List.of("java.lang.String")))
                .addFields(ImmutableFieldReflectionInfo.builder().name("count").allowWrite(true).build())
                .build();
        ReflectionInfo publicConstructors = ImmutableReflectionInfo.builder()
                .className(Other.class.getName())
                .allPublicConstructors(true)
                .build();

        // Both infos are registered during the Sample visit in argument order, so Other's calls
        // come after all of Sample's.
        new SampleFeature(info, publicConstructors).beforeAnalysis(access);

        // Declared constructors win over public ones; the other flags and the listed members each register.
        assertThat(registered)
                .containsExactly(
                        "register [[Sample]]",
                        "registerAllDeclaredConstructorsQuery [false, Sample]",
                        "registerAllMethodsQuery [false, Sample]",
                        "registerAllDeclaredFieldsQuery [Sample]",
                        "register [false, [ping[int]]]",
                        "register [false, [<init>[String]]]",
                        "register [true, [count]]",
                        "register [[Other]]",
                        "registerAllConstructorsQuery [false, Other]");
    }

    @Test
    void unresolvableRegistrationsFailTheBuild() throws Exception {
        Feature.BeforeAnalysisAccess access = builderAccess();
        ReflectionInfo unknownClass = ImmutableReflectionInfo.builder()
                .className("com.example.Missing")
                .allDeclaredConstructors(true)
                .build();
        // The class lookup fails before anything reaches the registry, so the exception wraps the
        // ClassNotFoundException and nothing is recorded.
        assertThatThrownBy(() -> new SampleFeature(unknownClass).beforeAnalysis(access))
                .isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("com.example.Missing")
                .hasCauseInstanceOf(ClassNotFoundException.class);
        // registered is an instance field, and JUnit's default per-method lifecycle gives each
        // test a fresh, empty list.
        assertThat(registered).isEmpty();

        // One registrar serves the three cases below, each naming a Sample member that cannot be
        // resolved: an unknown parameter type gives IllegalArgumentException, while a missing
        // member of a known class gives IllegalStateException wrapping the reflection lookup's
        // exception.
        ReflectionRegistrar registrar = new ReflectionRegistrar(access);
        assertThatThrownBy(() -> registrar.register(ImmutableReflectionInfo.builder()
                        .className(Sample.class.getName())
                        .addMethods(new Method("ping", List.of("com.example.Missing")))
                        .build()))
                .isInstanceOf(IllegalArgumentException.class);
        // ping is declared only with an int parameter, so looking it up with no parameters finds
        // nothing.
        assertThatThrownBy(() -> registrar.register(ImmutableReflectionInfo.builder()
                        .className(Sample.class.getName())
                        .addMethods(new Method("ping", List.of()))
                        .build()))
                .isInstanceOf(IllegalStateException.class)
                .hasCauseInstanceOf(NoSuchMethodException.class);
        assertThatThrownBy(() -> registrar.register(ImmutableReflectionInfo.builder()
                        .className(Sample.class.getName())
                        .addFields(ImmutableFieldReflectionInfo.builder().name("missing").build())
                        .build()))
                .isInstanceOf(IllegalStateException.class)
                .hasCauseInstanceOf(NoSuchFieldException.class);
    }

    /** Registers the given infos when the class path scan comes to {@link Sample}. */
    private static final class SampleFeature extends AbstractClasspathFeature {
        SampleFeature(ReflectionInfo... infos) {
            // The factory builds one registrar for the access, and the returned consumer acts only
            // when handed Sample, so the infos are registered on that visit and no other.
            super(access -> {
                ReflectionRegistrar registrar = new ReflectionRegistrar(access);
                return clazz -> {
                    if (clazz == Sample.class) {
                        Arrays.stream(infos).forEach(registrar::register);
                    }
                };
            });
        }
    }

    /**
     * Its members match the first test's info: the public field count, the public no-arg and
     * private String constructors, and ping(int).
     */
    @SuppressWarnings("unused")
    static final class Sample {
        public int count;

        public Sample() {}

        private Sample(String name) {}

        public void ping(int times) {}
    }

    /**
     * Has only its default constructor, so the second info records just the class and the
     * all-constructors query.
     */
    static final class Other {}

    /** Immutables would generate this too, but nothing in the project needs it. */
    private record Method(String name, List<String> parameterTypes) implements MethodReflectionInfo {}

    private Feature.BeforeAnalysisAccess builderAccess() throws Exception {
        // DeadlockWatchdogInterval is the only hosted option supplied, and the same options object
        // serves as both the HostedOptionValues singleton and the loader support's parsed options.
        EconomicMap<OptionKey<?>, Object> values = EconomicMap.create();
        values.put(SubstrateOptions.DeadlockWatchdogInterval, 0);
        HostedOptionValues options = new HostedOptionValues(values);
        Object registry = Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RuntimeReflectionSupport.class}, (p, method, args) -> {
                    // args[0] is dropped, so a call with (x, false, [the ping(int) Method]) is
                    // recorded as "register [false, [ping[int]]]".
                    registered.add(method.getName() + " " + describe(Arrays.copyOfRange(args, 1, args.length)));
                    return null;
                });
        // Installed before the loader and access are built, so lookups of HostedOptionValues and
        // RuntimeReflectionSupport through image singletons return these two objects.
        Singletons.install(Map.of(HostedOptionValues.class, options, RuntimeReflectionSupport.class, registry));

        // The loader's class path is only the location holding the compiled test classes.
        Path testClasses = Path.of(Sample.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        NativeImageClassLoaderSupport support = new NativeImageClassLoaderSupport(
                ClassLoader.getSystemClassLoader(), new String[] {testClasses.toString()}, new String[0]) {
            @Override
            public OptionValues getParsedHostedOptions() {
                return options;
            }
        };
        // ImageClassLoader is built reflectively through its (Platform, support) constructor,
        // which setAccessible opens before newInstance below.
        Constructor<ImageClassLoader> loader =
                ImageClassLoader.class.getDeclaredConstructor(Platform.class, NativeImageClassLoaderSupport.class);
        loader.setAccessible(true);
        // The access's constructor reads analysis options through JVMCI, which this JVM does not open; the
        // registrar and the scanner use only the image class loader that the access holds.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // allocateInstance runs no constructor, so every field of the access stays null or zero
        // except the image class loader set next.
        Object access = ((Unsafe) theUnsafe.get(null)).allocateInstance(FeatureImpl.BeforeAnalysisAccessImpl.class);
        // The field is declared on FeatureAccessImpl, the superclass, so getDeclaredField must be
        // asked of that class rather than of BeforeAnalysisAccessImpl.
        Field imageClassLoader = FeatureImpl.FeatureAccessImpl.class.getDeclaredField("imageClassLoader");
        imageClassLoader.setAccessible(true);
        imageClassLoader.set(access, loader.newInstance(new Platform.LINUX_AMD64(), support));
        return (Feature.BeforeAnalysisAccess) access;
    }

    /**
     * Works recursively: arrays become lists, classes their simple names, executables their name
     * (constructors as <init>) plus described parameter types, fields their names, and anything
     * else is returned as is; e.g. Sample(String) gives "<init>" + [String] = "<init>[String]".
     */
    private static Object describe(Object arg) {
        if (arg instanceof Object[] array) {
            return Arrays.stream(array).map(ReflectionRegistrarTest::describe).toList();
        } else if (arg instanceof Class<?> type) {
            return type.getSimpleName();
        } else if (arg instanceof Executable executable) {
            return (executable instanceof Constructor ? "<init>" : executable.getName())
                    + describe(executable.getParameterTypes());
        } else if (arg instanceof Field field) {
            return field.getName();
        }
        return arg;
    }

    private static final class Singletons extends ImageSingletonsSupport {
        private final Map<Class<?>, Object> values;

        private Singletons(Map<Class<?>, Object> values) {
            // Copied into a HashMap because callers pass Map.of, which is immutable and would
            // reject the put in add.
            this.values = new HashMap<>(values);
        }

        static void install(Map<Class<?>, Object> values) {
            installSupport(new Singletons(values));
        }

        @Override
        public <T> void add(Class<T> key, T value) {
            values.put(key, value);
        }

        @Override
        public <T> T lookup(Class<T> key) {
            // An absent key yields null, since Class.cast accepts null.
            return key.cast(values.get(key));
        }

        @Override
        public boolean contains(Class<?> key) {
            return values.containsKey(key);
        }
    }
}
