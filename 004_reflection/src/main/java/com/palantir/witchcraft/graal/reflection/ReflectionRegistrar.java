package com.palantir.witchcraft.graal.reflection;

import com.oracle.svm.core.configure.ConditionalElement;
import com.oracle.svm.core.configure.ReflectionConfigurationParserDelegate;
import com.oracle.svm.core.jdk.proxy.DynamicProxyRegistry;
import com.oracle.svm.hosted.FeatureImpl;
import com.oracle.svm.hosted.ImageClassLoader;
import com.oracle.svm.hosted.config.RegistryAdapter;

import java.util.Optional;

import org.graalvm.nativeimage.ImageSingletons;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.RuntimeReflectionSupport;

/**
 * Supports registering classes for reflection from within a {@link Feature}. This boxes the underlying {@link
 * ReflectionConfigurationParserDelegate} such that generic registration is performed using {@link ReflectionInfo}.
 * Classes are resolved through the {@link ImageClassLoader} of the feature access.
 */
@Platforms(Platform.HOSTED_ONLY.class)
public final class ReflectionRegistrar {

    private final Feature.BeforeAnalysisAccess access;
    private final Optional<Feature.DuringAnalysisAccess> duringAnalysisAccess;
    private final ReflectionInfoService parser;

    /**
     * Creates a new ReflectionRegistrar that registers immediately for classes that are already reachable, and
     * otherwise defers registration until they become reachable.
     */
    public ReflectionRegistrar(Feature.DuringAnalysisAccess access) {
        this(access, Optional.of(access));
    }

    /**
     * Creates a new ReflectionRegistrar that treats every class as not yet reachable, so reachability-dependent
     * registrations are always deferred until the class becomes reachable.
     */
    public ReflectionRegistrar(Feature.BeforeAnalysisAccess access) {
        this(access, Optional.empty());
    }

    private ReflectionRegistrar(
            Feature.BeforeAnalysisAccess access, Optional<Feature.DuringAnalysisAccess> duringAnalysisAccess) {
        this.access = access;
        this.duringAnalysisAccess = duringAnalysisAccess;
        this.parser = parser(access);
    }

    public void register(ReflectionInfo info) {
        parser.register(info);
        // Registering after analysis has started needs another iteration so the new elements are
        // analysed; before analysis there is no iteration to request.
        duringAnalysisAccess.ifPresent(Feature.DuringAnalysisAccess::requireAnalysisIteration);
    }

    /**
     * Registers the provided {@link ReflectionInfo}, if {@code clazz} is reachable. Otherwise, it will register it
     * later whenever {@code clazz} becomes reachable.
     */
    public void registerIfReachable(Class<?> clazz, ReflectionInfo info) {
        if (isReachable(clazz)) {
            register(info);
        } else {
            // The handler builds a parser from the access it is handed when it runs, not from the
            // access captured here.
            access.registerReachabilityHandler(
                    duringAnalysis -> {
                        parser(duringAnalysis).register(info);
                        duringAnalysis.requireAnalysisIteration();
                    },
                    clazz);
        }
    }

    /**
     * Registers a proxy for the provided class if it is reachable. Otherwise, it will register the proxy later whenever
     * the class becomes reachable.
     */
    public void registerProxyIfReachable(Class<?> iface) {
        if (isReachable(iface)) {
            DynamicProxyRegistry proxyRegistry = ImageSingletons.lookup(DynamicProxyRegistry.class);
            proxyRegistry.addProxyClass(iface);
        } else {
            access.registerReachabilityHandler(
                    _duringAnalysis -> {
                        DynamicProxyRegistry proxyRegistry = ImageSingletons.lookup(DynamicProxyRegistry.class);
                        proxyRegistry.addProxyClass(iface);
                    },
                    iface);
        }
    }

    private boolean isReachable(Class<?> clazz) {
        // With only before-analysis access, nothing counts as reachable, so every conditional
        // registration is deferred to a handler.
        return duringAnalysisAccess
                .map(reachability -> reachability.isReachable(clazz))
                .orElse(false);
    }

    private static ReflectionInfoService parser(Feature.FeatureAccess access) {
        // Requires the native-image implementation of FeatureAccess. Any other implementation
        // fails here with ClassCastException.
        ImageClassLoader imageClassLoader = ((FeatureImpl.FeatureAccessImpl) access).getImageClassLoader();
        RuntimeReflectionSupport runtimeReflectionSupport =
                (RuntimeReflectionSupport) ImageSingletons.lookup(RuntimeReflectionSupport.class);
        RegistryAdapter reflectionAdapter = RegistryAdapter.create(runtimeReflectionSupport, imageClassLoader);
        // Unchecked cast: the adapter is used through the parser-delegate interface with
        // ConditionalElement of Class as its type.
        return new ReflectionInfoService((ReflectionConfigurationParserDelegate<ConditionalElement<Class<?>>>)
                reflectionAdapter);
    }
}
