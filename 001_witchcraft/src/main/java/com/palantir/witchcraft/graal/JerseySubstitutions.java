/*
 * Native-image substitutions that make the Jakarta EL factory methods construct the com.sun.el
 * implementation directly instead of looking it up, and that make HK2's proxy-availability check
 * always succeed. The two stub types are TargetClass aliases for the real EL classes, so the
 * substituted methods can name and construct them.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.AlwaysInline;
import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import java.util.Properties;

final class JerseySubstitutions {

    // Stub for the EL implementation class returned by the substituted factory methods.
    @TargetClass(className = "com.sun.el.ExpressionFactoryImpl")
    static final class ExpressionFactoryImplStub implements ExpressionFactoryStub {}

    // Stub for the EL factory type used as the return type of the substitutions.
    @TargetClass(className = "jakarta.el.ExpressionFactory")
    interface ExpressionFactoryStub {}

    /**
     * Both newInstance overloads are replaced, so every call path returns the same implementation
     * type.
     */
    @TargetClass(className = "jakarta.el.ExpressionFactory")
    static final class ExpressionFactorySubstitutions {
        @Substitute
        @AlwaysInline("Avoid EL reflection")
        @SuppressWarnings("UnusedMethod")
        public static ExpressionFactoryStub newInstance() {
            return new ExpressionFactoryImplStub();
        }

        @Substitute
        @AlwaysInline("Avoid EL reflection")
        @SuppressWarnings("UnusedMethod")
        public static ExpressionFactoryStub newInstance(Properties _properties) {
            // The properties argument is ignored, so configuration passed here has no effect.
            return new ExpressionFactoryImplStub();
        }
    }

    @TargetClass(className = "org.jvnet.hk2.internal.Utilities")
    static final class UtilitiesSubstitution {
        @Substitute
        @AlwaysInline("simple")
        @SuppressWarnings("UnusedMethod")
        public static synchronized boolean proxiesAvailable() {
            // Returns true unconditionally; this pairs with the ProxyCtl proxy classes that
            // JerseyReflectionFeature registers.
            return true;
        }
    }
}
