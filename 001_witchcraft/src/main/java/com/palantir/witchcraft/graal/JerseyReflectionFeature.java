/*
 * Registers, at native-image build time, the reflection, resource-bundle and dynamic-proxy
 * metadata that Jersey and HK2 need, but only once analysis finds one of the four Witchcraft
 * api/app overloads reachable. Inside that reachability callback, one ReflectionRegistrar serves
 * two purposes. It takes fixed registrations for a few classes named by string. It also backs the
 * JerseyClassInspector that the classpath scan calls for each class. The inspector sorts each
 * class into full reflective registration or public-constructor-only registration, and both kinds
 * apply only if that class is itself reachable.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.configure.ResourcesRegistry;
import com.oracle.svm.core.jdk.proxy.DynamicProxyRegistry;
import com.palantir.witchcraft.Witchcraft;
import com.palantir.witchcraft.graal.reflection.ClasspathScanner;
import com.palantir.witchcraft.graal.reflection.ImmutableReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionInfo;
import com.palantir.witchcraft.graal.reflection.ReflectionRegistrar;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.UriInfo;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.ParamConverterProvider;
import jakarta.ws.rs.ext.ReaderInterceptor;
import jakarta.ws.rs.ext.WriterInterceptor;

import java.lang.annotation.Annotation;

import org.glassfish.jersey.server.ExtendedUriInfo;
import org.glassfish.jersey.server.spi.ContainerLifecycleListener;
import org.glassfish.jersey.spi.Contract;
import org.graalvm.nativeimage.ImageSingletons;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ConfigurationCondition;

/** Finds Jersey entrypoints and decorates everything appropriately. */
@Platforms(Platform.HOSTED_ONLY.class)
final class JerseyReflectionFeature implements Feature {

    /**
     * A NoSuchMethodException from any of the four getMethod lookups is wrapped in a
     * RuntimeException, so a missing api/app overload fails the image build.
     */
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess beforeAnalysisAccess) {
        try {
            // The callback runs when any of the listed methods becomes reachable, so an image that
            // never reaches Witchcraft.api or Witchcraft.app gets none of the registrations below.
            beforeAnalysisAccess.registerReachabilityHandler(
                    access -> {
                        // This registrar is built from the callback's access and is shared by the
                        // by-name registrations and by the inspector passed to the scan.
                        ReflectionRegistrar registrar = new ReflectionRegistrar(access);

                        // These registrations are unconditional and use class-name strings, so
                        // this file has no compile-time reference to these classes.
                        publicConstructors(
                                registrar, "com.fasterxml.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationIntrospector");
                        publicConstructors(registrar, "org.glassfish.jersey.inject.hk2.Hk2RequestScope");
                        publicConstructors(registrar, "org.hibernate.validator.internal.engine.ConfigurationImpl");
                        publicConstructors(
                                registrar,
                                "org.glassfish.jersey.server.validation.internal.ValidationBinder$DefaultConfigurationProvider");

                        // Each bundle is added under an always-true condition, so it is included
                        // whether or not the classes that use it turn out reachable.
                        ResourcesRegistry resources = ImageSingletons.lookup(ResourcesRegistry.class);
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(), "org.glassfish.jersey.internal.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(),
                                "org.glassfish.jersey.server.internal.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(),
                                "org.glassfish.jersey.server.validation.internal.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(),
                                "org.glassfish.jersey.client.internal.jdkconnector.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(), "org.glassfish.jersey.inject.hk2.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(),
                                "org.glassfish.jersey.message.filtering.internal.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(),
                                "org.glassfish.jersey.servlet.init.internal.localization");
                        resources.addResourceBundles(
                                ConfigurationCondition.alwaysTrue(),
                                "org.glassfish.jersey.servlet.internal.localization");

                        // The HK2 ProxyCtl and Contract types are loaded by name, so a missing one
                        // raises ClassNotFoundException and is rethrown to fail the build.
                        try {
                            // register native image proxies
                            DynamicProxyRegistry proxyRegistry = ImageSingletons.lookup(DynamicProxyRegistry.class);
                            Class<?> proxyCtlClazz = Class.forName("org.glassfish.hk2.api.ProxyCtl");
                            // A dynamic proxy class is identified by its ordered interface list,
                            // so each pair names the Jersey or servlet type first and ProxyCtl
                            // second.
                            proxyRegistry.addProxyClass(new Class<?>[] {ExtendedUriInfo.class, proxyCtlClazz});
                            proxyRegistry.addProxyClass(new Class<?>[] {UriInfo.class, proxyCtlClazz});
                            proxyRegistry.addProxyClass(new Class<?>[] {HttpServletRequest.class, proxyCtlClazz});
                            proxyRegistry.addProxyClass(new Class<?>[] {HttpHeaders.class, proxyCtlClazz});

                            // register downstream subject to scanner

                            Class<? extends Annotation> contractClass =
                                    (Class<? extends Annotation>)
                                            Class.forName("org.jvnet.hk2.annotations.Contract");
                            // The scan is handed the outer beforeAnalysisAccess captured from the
                            // enclosing method, not the callback's access, together with an
                            // inspector that uses the shared registrar.
                            ClasspathScanner.scan(beforeAnalysisAccess, new JerseyClassInspector(registrar, contractClass));
                        } catch (ClassNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    },
                    Witchcraft.class.getMethod("api", Object.class),
                    Witchcraft.class.getMethod("api", Class.class, Object.class),
                    Witchcraft.class.getMethod("app", Object.class),
                    Witchcraft.class.getMethod("app", Class.class, Object.class));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Two-tier classifier called by ClasspathScanner for each scanned class; every registration it
     * makes is conditioned on the inspected class being reachable.
     */
    private static final class JerseyClassInspector implements ClasspathScanner.ClassInspector {
        private final ReflectionRegistrar registrar;
        private final Class<? extends Annotation> contractAnnotation;

        JerseyClassInspector(ReflectionRegistrar registrar, Class<? extends Annotation> hk2ContractAnnotation) {
            this.registrar = registrar;
            this.contractAnnotation = hk2ContractAnnotation;
        }

        @Override
        public void inspect(Class<?> clazz) {
            // Interfaces are excluded, so an interface that extends Feature or DynamicFeature does
            // not count as a feature.
            boolean isFeature = !clazz.isInterface()
                    && (jakarta.ws.rs.core.Feature.class.isAssignableFrom(clazz)
                            || DynamicFeature.class.isAssignableFrom(clazz));

            // The first matching branch wins: a class that is both a MessageBodyWriter and a
            // ContainerRequestFilter gets full registration, not just constructors.
            if (isFeature
                    || anyAnnotated(clazz, contractAnnotation)
                    || anyAnnotated(clazz, Contract.class)
                    || MessageBodyWriter.class.isAssignableFrom(clazz)
                    || MessageBodyReader.class.isAssignableFrom(clazz)
                    || ContainerLifecycleListener.class.isAssignableFrom(clazz)) {
                // Make everything known about these classes reflectively accessible.
                allIfReachable(registrar, clazz);
            } else if (ContainerResponseFilter.class.isAssignableFrom(clazz)
                    || ContainerRequestFilter.class.isAssignableFrom(clazz)
                    || ParamConverterProvider.class.isAssignableFrom(clazz)
                    || WriterInterceptor.class.isAssignableFrom(clazz)
                    || ReaderInterceptor.class.isAssignableFrom(clazz)) {
                // Filters, converters and interceptors only need their public constructors.
                publicConstructorsIfReachable(registrar, clazz);
            }
        }
    }

    /**
     * Registers public constructors by class name without any reachability condition.
     */
    private static void publicConstructors(ReflectionRegistrar registrar, String clazz) {
        registrar.register(ImmutableReflectionInfo.builder()
                .className(clazz)
                .allPublicConstructors(true)
                .build());
    }

    /**
     * ReflectionInfo.all requests everything for the class, but only once the class is reachable.
     */
    private static void allIfReachable(ReflectionRegistrar registrar, Class<?> clazz) {
        registrar.registerIfReachable(clazz, ReflectionInfo.all(clazz.getName()));
    }

    private static void publicConstructorsIfReachable(ReflectionRegistrar registrar, Class<?> clazz) {
        registrar.registerIfReachable(
                clazz,
                ImmutableReflectionInfo.builder()
                        .className(clazz.getName())
                        .allPublicConstructors(true)
                        .build());
    }

    /**
     * Matches on exact equality of annotation types, not on subtypes.
     */
    private static boolean anyAnnotated(Class<?> clazz, Class<? extends Annotation> annotation) {
        return Annotations.stream(clazz).anyMatch(found -> annotation.equals(found.annotationType()));
    }
}
