/*
 * Replaces every accessor factory on JvmDiagnostics with one that returns Optional.empty(), so in
 * a native image callers always receive an empty result and take their not-available path. All six
 * methods follow the same pattern, and no diagnostic accessor is ever produced.
 */
package com.palantir.witchcraft.graal;

import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;
import com.palantir.jvm.diagnostics.CpuSharesAccessor;
import com.palantir.jvm.diagnostics.DnsCacheTtlAccessor;
import com.palantir.jvm.diagnostics.SafepointTimeAccessor;
import com.palantir.jvm.diagnostics.ThreadAllocatedBytesAccessor;
import com.palantir.jvm.diagnostics.ThreadCpuTimeAccessor;
import com.palantir.jvm.diagnostics.ThreadUserTimeAccessor;

import java.util.Optional;

@SuppressWarnings("ClassInitializationChecker")
final class JvmDiagnosticsSubstitutions {

    // All JVM diagnostics accessors are reported as unavailable in native images.
    @TargetClass(className = "com.palantir.jvm.diagnostics.JvmDiagnostics")
    public static final class Target_JvmDiagnostics {
        /**
         * A substitute must match the target's name, parameters and return type, so this one keeps
         * the private modifier of the original totalSafepointTime.
         */
        @Substitute
        @SuppressWarnings("UnusedMethod")
        private static Optional<SafepointTimeAccessor> totalSafepointTime() {
            return Optional.empty();
        }

        @Substitute
        @SuppressWarnings("UnusedMethod")
        public static Optional<ThreadAllocatedBytesAccessor> threadAllocatedBytes() {
            // An empty Optional means callers cannot read per-thread allocated bytes at all; they
            // get no fallback value.
            return Optional.empty();
        }

        @Substitute
        @SuppressWarnings("UnusedMethod")
        public static Optional<ThreadCpuTimeAccessor> threadCpuTime() {
            return Optional.empty();
        }

        @Substitute
        @SuppressWarnings("UnusedMethod")
        public static Optional<ThreadUserTimeAccessor> threadUserTime() {
            return Optional.empty();
        }

        @Substitute
        @SuppressWarnings("UnusedMethod")
        public static Optional<CpuSharesAccessor> cpuShares() {
            // CPU shares are reported as unavailable in the same way, regardless of any container
            // limits.
            return Optional.empty();
        }

        @Substitute
        @SuppressWarnings("UnusedMethod")
        public static Optional<DnsCacheTtlAccessor> dnsCacheTtl() {
            // DNS cache TTL is likewise reported as unavailable.
            return Optional.empty();
        }
    }
}
