package com.palantir.witchcraft.graal;

import static org.assertj.core.api.Assertions.assertThat;

import com.oracle.svm.core.SubstrateOptions;
import com.oracle.svm.core.configure.ResourcesRegistry;
import com.oracle.svm.core.jdk.proxy.DynamicProxyRegistry;
import com.oracle.svm.core.option.HostedOptionValues;
import com.oracle.svm.hosted.FeatureImpl;
import com.oracle.svm.hosted.ImageClassLoader;
import com.oracle.svm.hosted.NativeImageClassLoaderSupport;
import com.oracle.svm.hosted.ReachabilityHandler;
import com.palantir.witchcraft.Witchcraft;

import jakarta.validation.ConstraintValidator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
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
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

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
 * The native-image builder is not on this machine, so the test plays its part: it loads the features that
 * {@link WitchcraftFeature} requires, hands them its own accesses over an image class loader of these test classes,
 * records the reachability handlers they register, runs those as if their classes became reachable, and records
 * what reaches the runtime-reflection registry. The image class loader needs the builder's --add-exports.
 */
class WitchcraftFeatureTest {

    /**
     * Each entry is a registry method name followed by the arguments after the first, as rendered
     * by describe.
     */
    private final List<String> registered = new ArrayList<>();
    /**
     * Callbacks are keyed by the trigger exactly as passed to registerReachabilityHandler, which
     * is either a class or a method, and one trigger can collect several callbacks.
     */
    private final Map<Object, List<Consumer<Feature.DuringAnalysisAccess>>> handlers = new HashMap<>();

    @Test
    void registersRuntimeAnnotatedClassesOnceReachable() throws Exception {
        // The set must match exactly, so adding or removing a required feature changes this test.
        List<Class<? extends Feature>> required = new WitchcraftFeature().getRequiredFeatures();
        assertThat(required)
                .containsExactlyInAnyOrder(
                        AllResourcesFeature.class,
                        CaffeineCacheFeature.class,
                        DialogueFeature.class,
                        FeignFeature.class,
                        HibernateValidationFeature.class,
                        JaxRsAnnotationsFeature.class,
                        JerseyReflectionFeature.class,
                        RuntimeReflectionRegistrationFeature.class,
                        UndertowServerFeature.class);
        // The builder instantiates each feature through its no-argument constructor.
        Constructor<? extends Feature> constructor =
                required.get(required.indexOf(RuntimeReflectionRegistrationFeature.class)).getDeclaredConstructor();
        // The feature's constructor need not be public, so it is made accessible before
        // newInstance is called.
        constructor.setAccessible(true);
        ImageClassLoader imageClassLoader = imageClassLoader();
        Feature.BeforeAnalysisAccess access = access(FeatureImpl.BeforeAnalysisAccessImpl.class, imageClassLoader);

        // beforeAnalysis only registers reachability handlers; registrations appear later, when a
        // handler runs.
        constructor.newInstance().beforeAnalysis(access);

        // Nothing is registered before the class is reachable.
        assertThat(registered).isEmpty();
        // Neither a field annotation, the annotation type itself, nor the class an annotation
        // names is enough on its own to become a trigger.
        assertThat(handlers).doesNotContainKeys(BuildTimeOnly.class, Marker.class, Target.class);
        FeatureImpl.DuringAnalysisAccessImpl duringAnalysis =
                access(FeatureImpl.DuringAnalysisAccessImpl.class, imageClassLoader);
        // Running Annotated's callbacks acts as if Annotated had just become reachable during
        // analysis.
        handlers.get(Annotated.class).forEach(handler -> handler.accept(duringAnalysis));
        // The expected order is the class itself, then its constructor, method, field and
        // nested-class queries, then Target with its constructors only. The leading false values
        // are the first arguments that remain once the proxy drops the very first one.
        assertThat(registered)
                .containsExactly(
                        "register [[Annotated]]",
                        "registerAllDeclaredConstructorsQuery [false, Annotated]",
                        "registerAllDeclaredMethodsQuery [false, Annotated]",
                        "registerAllMethodsQuery [false, Annotated]",
                        "registerAllDeclaredFieldsQuery [Annotated]",
                        "registerAllFieldsQuery [Annotated]",
                        "registerAllDeclaredClassesQuery [Annotated]",
                        "registerAllClassesQuery [Annotated]",
                        // the class that the annotation names
                        "register [[Target]]",
                        "registerAllDeclaredConstructorsQuery [false, Target]");
        // A handler that registered something asks for another analysis round. The access was
        // allocated without running its constructor, so this flag starts false and only the
        // handler could have set it.
        assertThat(duringAnalysis.getAndResetRequireAnalysisIteration()).isTrue();

        // A generated JBoss logger is registered once the interface it implements is reachable.
        registered.clear();
        // Running the callbacks stored under the interface Log registers its implementing class
        // with constructors and fields only.
        handlers.get(Log.class).forEach(handler -> handler.accept(duringAnalysis));
        assertThat(registered)
                .containsExactly(
                        "register [[Log_$logger]]",
                        "registerAllDeclaredConstructorsQuery [false, Log_$logger]",
                        "registerAllFieldsQuery [Log_$logger]");
    }

    @Test
    void registersTheJerseyAndValidationClassesThatTheFeaturesNameOnTheClassPath() throws Exception {
        ImageClassLoader imageClassLoader = imageClassLoader();
        // Both features write into the same handlers map, so their triggers are gathered together.
        new JerseyReflectionFeature()
                .beforeAnalysis(access(FeatureImpl.BeforeAnalysisAccessImpl.class, imageClassLoader));
        new HibernateValidationFeature()
                .beforeAnalysis(access(FeatureImpl.BeforeAnalysisAccessImpl.class, imageClassLoader));
        FeatureImpl.DuringAnalysisAccessImpl duringAnalysis =
                access(FeatureImpl.DuringAnalysisAccessImpl.class, imageClassLoader);
        // This trigger is a method, Witchcraft.api(Object), rather than a class.
        handlers.get(Witchcraft.class.getMethod("api", Object.class)).forEach(handler -> handler.accept(duringAnalysis));
        handlers.get(ConstraintValidator.class).forEach(handler -> handler.accept(duringAnalysis));
        // contains is used rather than containsExactly, because only a few named classes are
        // checked among everything these features register.
        assertThat(registered)
                .contains(
                        "register [[ConfigurationImpl]]",
                        "register [[DefaultConfigurationProvider]]",
                        "register [[ExpressionFactoryImpl]]");
    }

    /**
     * Runtime retention keeps the annotation readable by reflection at build time, where the
     * feature reads it and the class it names.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Marker {
        Class<?> value();
    }

    @Marker(Target.class)
    static final class Annotated {}

    static final class Target {}

    /**
     * Carries only a field annotation and is expected to get no handler.
     */
    static final class BuildTimeOnly {
        @Nullable
        String name;
    }

    interface Log {}

    /**
     * An implementation of Log with a generated-logger style name, expected to be registered once
     * Log's handler runs.
     */
    static final class Log_$logger implements Log {}

    private ImageClassLoader imageClassLoader() throws Exception {
        EconomicMap<OptionKey<?>, Object> values = EconomicMap.create();
        values.put(SubstrateOptions.DeadlockWatchdogInterval, 0);
        HostedOptionValues options = new HostedOptionValues(values);
        // A proxy of the reflection registry that records each call and answers it with null.
        Object registry = Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RuntimeReflectionSupport.class}, (p, method, args) -> {
                    // The first argument is dropped from each record. For example, register(x,
                    // Class[]{Annotated}) is recorded as register [[Annotated]] after describe.
                    registered.add(method.getName() + " " + describe(Arrays.copyOfRange(args, 1, args.length)));
                    return null;
                });
        // Replaces the process-wide image singleton lookup with this map. The resource and proxy
        // registries accept every call and ignore it.
        Singletons.install(Map.of(
                HostedOptionValues.class, options,
                RuntimeReflectionSupport.class, registry,
                ResourcesRegistry.class, ignoring(ResourcesRegistry.class),
                DynamicProxyRegistry.class, ignoring(DynamicProxyRegistry.class)));

        // The class path root that holds these test classes, so the image loader can find
        // Annotated and the other nested types.
        Path testClasses = Path.of(Annotated.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // getParsedHostedOptions is overridden so that the loader sees the same options object
        // that is installed as a singleton.
        NativeImageClassLoaderSupport support = new NativeImageClassLoaderSupport(
                ClassLoader.getSystemClassLoader(), new String[] {testClasses.toString()}, new String[0]) {
            @Override
            public OptionValues getParsedHostedOptions() {
                return options;
            }
        };
        // ImageClassLoader's constructor is not public, so it is called through reflection with a
        // Linux x86-64 platform.
        Constructor<ImageClassLoader> loader =
                ImageClassLoader.class.getDeclaredConstructor(Platform.class, NativeImageClassLoaderSupport.class);
        loader.setAccessible(true);
        return loader.newInstance(new Platform.LINUX_AMD64(), support);
    }

    private Object ignoring(Class<?> type) {
        // A proxy that answers every call with null and records nothing.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (p, method, args) -> null);
    }

    /** The builder's access: its constructor needs JVMCI, which this JVM does not open, so only its fields are set. */
    private <T extends FeatureImpl.BeforeAnalysisAccessImpl> T access(Class<T> type, ImageClassLoader imageClassLoader)
            throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // allocateInstance creates the access without running its constructor, which leaves every
        // field at its default; only imageClassLoader and reachabilityHandler are then filled in.
        T access = type.cast(((Unsafe) theUnsafe.get(null)).allocateInstance(type));
        set(FeatureImpl.FeatureAccessImpl.class, "imageClassLoader", access, imageClassLoader);
        set(FeatureImpl.BeforeAnalysisAccessImpl.class, "reachabilityHandler", access, new ReachabilityHandler() {
            @Override
            public void registerReachabilityHandler(
                    FeatureImpl.BeforeAnalysisAccessImpl a, Consumer<Feature.DuringAnalysisAccess> callback,
                    Object[] triggers) {
                // Each trigger in the array gets the same callback, so the test can run it through
                // any one of them.
                for (Object trigger : triggers) {
                    handlers.computeIfAbsent(trigger, _t -> new ArrayList<>()).add(callback);
                }
            }

            @Override
            public void registerMethodOverrideReachabilityHandler(
                    FeatureImpl.BeforeAnalysisAccessImpl a,
                    BiConsumer<Feature.DuringAnalysisAccess, Executable> callback,
                    Executable baseMethod) {
                // Override- and subtype-based handlers are not modelled, so a feature that asks
                // for one fails the test with this exception.
                throw new UnsupportedOperationException();
            }

            @Override
            public void registerSubtypeReachabilityHandler(
                    FeatureImpl.BeforeAnalysisAccessImpl a,
                    BiConsumer<Feature.DuringAnalysisAccess, Class<?>> callback,
                    Class<?> baseClass) {
                throw new UnsupportedOperationException();
            }
        });
        return access;
    }

    private static void set(Class<?> owner, String name, Object target, Object value) throws Exception {
        // getDeclaredField sees only fields declared on owner itself, so callers pass the
        // declaring class, for example FeatureAccessImpl for imageClassLoader.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Makes recorded arguments readable. Arrays, Class arrays included, become lists described
     * element by element, and classes become their simple names, so Class[]{Annotated} reads as
     * [Annotated]. Anything else, such as a boolean, is kept as it is.
     */
    private static Object describe(Object arg) {
        if (arg instanceof Object[] array) {
            return Arrays.stream(array).map(WitchcraftFeatureTest::describe).toList();
        } else if (arg instanceof Class<?> type) {
            return type.getSimpleName();
        }
        return arg;
    }

    /**
     * A map-backed image singleton store installed process-wide; lookup returns null for a key
     * that was never added.
     */
    private static final class Singletons extends ImageSingletonsSupport {
        private final Map<Class<?>, Object> values;

        private Singletons(Map<Class<?>, Object> values) {
            // The argument is copied into a HashMap because a Map.of map is immutable and add must
            // be able to insert.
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
            return key.cast(values.get(key));
        }

        @Override
        public boolean contains(Class<?> key) {
            return values.containsKey(key);
        }
    }
}
