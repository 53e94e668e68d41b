package com.palantir.witchcraft.graal;

import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import java.util.Optional;
import java.util.function.DoubleSupplier;

/**
 * Each nested class replaces method bodies of the named target class in the native image. The
 * method signatures must match the target's exactly.
 */
final class WitchcraftSubstitutions {

    private WitchcraftSubstitutions() {}

    @TargetClass(className = "com.palantir.witchcraft.logging.LoggingFrameworks")
    public static final class Target_LoggingFrameworks {

        // Skips the Slf4j binding validation in native images
        @Substitute
        private static void validateSingleSlf4jBinding() {}

    }

    @TargetClass(className = "com.palantir.witchcraft.logging.log4j.Log4jLoggingFramework")
    public static final class Target_Log4jLoggingFramework {

        // Skips the logger factory validation in native images
        @Substitute
        private static void validateLoggerFactory() {}

    }

    /**
     * The empty result below means no load average supplier is provided in the image.
     */
    @TargetClass(className = "com.palantir.witchcraft.diagnostics.UnstableServiceThreadDumper")
    public static final class Target_UnstableServiceThreadDumper {

        // Provides no load average supplier in native images
        @Substitute
        private static Optional<DoubleSupplier> normalizedLoadAverageSupplier() {
            return Optional.empty();
        }

    }

}
