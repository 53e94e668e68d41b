/*
 * Prepares Undertow for a native-image build. Before analysis it marks the direct deques, the
 * deque's nested node class and the buffer deallocator for build-time initialization. It also
 * registers a handler that runs once analysis finds DeploymentInfo reachable. That handler adds
 * two servlet resource bundles and opens the default servlet's public constructors to reflection.
 * The initialization runs on every build; the bundle and reflection work happens only if
 * DeploymentInfo is reachable.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.configure.ResourcesRegistry;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import io.undertow.server.DirectByteBufferDeallocator;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.util.ConcurrentDirectDeque;
import io.undertow.util.FastConcurrentDirectDeque;

import org.graalvm.nativeimage.ImageSingletons;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ConfigurationCondition;
import org.graalvm.nativeimage.impl.RuntimeClassInitializationSupport;

/**
 * Handles undertow classes that need build time initialization, resource bundles and reflection registration.
 */
@Platforms(Platform.HOSTED_ONLY.class)
final class UndertowServerFeature implements Feature {
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        // The initialization support is looked up from the image singletons, so this works only
        // inside a running image build, and the cast assumes the registered singleton has this
        // type.
        RuntimeClassInitializationSupport initSupport =
                (RuntimeClassInitializationSupport) ImageSingletons.lookup(RuntimeClassInitializationSupport.class);

        initSupport.initializeAtBuildTime(
                ConcurrentDirectDeque.class,
                "Initialize the Undertow ConcurrentDirectDeque eagerly");
        initSupport.initializeAtBuildTime(
                FastConcurrentDirectDeque.class,
                "Initialize the Undertow FastConcurrentDirectDeque eagerly");
        // Nested node class of the direct deque
        initSupport.initializeAtBuildTime(
                FastConcurrentDirectDeque.class.getName() + "$Node",
                "Initialize the Undertow FastConcurrentDirectDeque eagerly");
        // Initializing the deallocator at build time means its static setup runs during the build,
        // so the finished image does not have to do that setup by reflection at run time.
        initSupport.initializeAtBuildTime(
                DirectByteBufferDeallocator.class,
                "Initialize the Undertow DirectByteBufferDeallocator eagerly to avoid runtime reflection");

        // Runs once DeploymentInfo is reachable
        access.registerReachabilityHandler(
                duringAnalysisAccess -> {
                    // Like the initialization support, the resource registry comes from the image
                    // singletons and is fetched only when the handler fires.
                    ResourcesRegistry resourceRegistry =
                            (ResourcesRegistry) ImageSingletons.lookup(ResourcesRegistry.class);
                    // Both bundles use an always-true condition, so once the handler runs they are
                    // included whatever else is reachable.
                    resourceRegistry.addResourceBundles(ConfigurationCondition.alwaysTrue(), "javax.servlet.LocalStrings");
                    resourceRegistry.addResourceBundles(ConfigurationCondition.alwaysTrue(), "javax.servlet.http.LocalStrings");

                    ReflectionRegistrar reflectionRegistrar = new ReflectionRegistrar(duringAnalysisAccess);
                    // DefaultServlet is named by string and gets all its public constructors
                    // registered, so code that creates it reflectively can find a constructor in
                    // the image.
                    reflectionRegistrar.register(ImmutableReflectionInfo.builder()
                            .className("io.undertow.servlet.handlers.DefaultServlet")
                            .allPublicConstructors(true)
                            .build());
                },
                DeploymentInfo.class);
    }
}
