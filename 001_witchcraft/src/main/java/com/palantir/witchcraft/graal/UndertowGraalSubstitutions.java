/*
 * Native-image substitutions that fix Undertow and XNIO implementation choices at build time
 * instead of selecting them at runtime. HttpRequestParser.instance constructs the generated parser
 * subclass directly. Each Xnio.getInstance overload returns an instance from a newly created
 * NioXnioProvider, whatever provider name or class loader it is given.
 * ConcurrentDirectDeque.newInstance always yields a FastConcurrentDirectDeque.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.AlwaysInline;
import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import io.undertow.server.protocol.http.HttpRequestParser;
import io.undertow.server.protocol.http.HttpRequestParser$$generated;
import io.undertow.util.ConcurrentDirectDeque;
import io.undertow.util.FastConcurrentDirectDeque;

import org.xnio.OptionMap;
import org.xnio.Xnio;
import org.xnio.nio.NioXnioProvider;

final class UndertowGraalSubstitutions {
    /**
     * Private constructor; the class only holds the nested substitution types.
     */
    private UndertowGraalSubstitutions() {}

    @TargetClass(className = "io.undertow.server.protocol.http.HttpRequestParser")
    public static final class HttpRequestParserSubstitute {
        @Substitute
        public static HttpRequestParser instance(final OptionMap options) {
            // The generated parser is referenced at compile time and built straight from the given
            // options.
            return new HttpRequestParser$$generated(options);
        }
    }

    @TargetClass(className = "org.xnio.Xnio")
    public static final class XnioSubstitute {
        // Always use the NIO provider instead of looking one up.
        @Substitute
        @SuppressWarnings({"UnusedMethod", "UnusedVariable"})
        @AlwaysInline("accessor")
        public static Xnio getInstance(final ClassLoader _classLoader) {
            // Each call creates a new NioXnioProvider and asks it for its Xnio; the class loader
            // is ignored.
            return new NioXnioProvider().getInstance();
        }

        @Substitute
        @SuppressWarnings("UnusedMethod")
        @AlwaysInline("accessor")
        public static Xnio getInstance() {
            return new NioXnioProvider().getInstance();
        }

        @Substitute
        @SuppressWarnings({"UnusedMethod", "UnusedVariable"})
        @AlwaysInline("accessor")
        public static Xnio getInstance(String _provider, final ClassLoader _classLoader) {
            // Both the provider name and the class loader are ignored, so requesting any other
            // provider still yields the NIO one.
            return new NioXnioProvider().getInstance();
        }

        @Substitute
        @SuppressWarnings({"UnusedMethod"})
        @AlwaysInline("accessor")
        public static Xnio getInstance(String _provider) {
            // A named provider is likewise ignored.
            return new NioXnioProvider().getInstance();
        }
    }

    /**
     * Replaces the deque factory so that only one implementation is ever created.
     */
    @TargetClass(className = "io.undertow.util.ConcurrentDirectDeque")
    public static final class ConcurrentDirectDequeSubstitute {
        @Substitute
        @SuppressWarnings("UnusedMethod")
        @AlwaysInline("constructor")
        public static <K> ConcurrentDirectDeque<K> newInstance() {
            // Always returns the FastConcurrentDirectDeque implementation, with no selection step.
            return new FastConcurrentDirectDeque<K>();
        }
    }
}
