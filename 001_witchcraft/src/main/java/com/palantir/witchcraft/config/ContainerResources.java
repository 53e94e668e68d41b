package com.palantir.witchcraft.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Ints;
import com.palantir.jvm.diagnostics.CpuSharesAccessor;
import com.palantir.jvm.diagnostics.JvmDiagnostics;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;

import javax.annotation.Nullable;

/**
 * Helper tool to extract information about container resources
 */
final class ContainerResources {
    private static final SafeLogger log = SafeLoggerFactory.get(ContainerResources.class);

    /**
     * Container detection checks only whether this variable is set. Any value, including an empty
     * one, counts.
     */
    private static final String CONTAINER_ENV_VARIABLE = "CONTAINER";

    /**
     * Lower bound for the processor count derived from cpu shares.
     */
    private static final int MIN_CPU_SHARES_BASED_PROCESSORS = 2;

    /**
     * 1024 shares count as one processor.
     */
    private static final int CPU_SHARES_PER_PROCESSOR = 1024;

    private final Optional<CpuSharesAccessor> cpuSharesAccessor;

    private final Environment env;

    private final int availableProcessors;

    private ContainerResources(
            Optional<CpuSharesAccessor> cpuSharesAccessor, Environment env, int availableProcessors) {
        this.cpuSharesAccessor = cpuSharesAccessor;
        this.env = env;
        this.availableProcessors = availableProcessors;
    }

    /** Default container resource getter. */
    static ContainerResources create() {
        return create(
                JvmDiagnostics.cpuShares(), System::getenv, Runtime.getRuntime().availableProcessors());
    }

    /**
     * Container resource getter using explicit parameters, for testing.
     */
    @VisibleForTesting
    static ContainerResources create(
            Optional<CpuSharesAccessor> cpuSharesAccessor, Environment env, int availableProcessors) {
        return new ContainerResources(cpuSharesAccessor, env, availableProcessors);
    }

    boolean isContainer() {
        return env.get(CONTAINER_ENV_VARIABLE) != null;
    }

    /**
     * Returning {@link OptionalLong#empty} means we aren't in a container or are unable to determine the CPU shares.
     */
    OptionalLong getCpuShares() {
        if (isContainer()) {
            if (cpuSharesAccessor.isEmpty()) {
                return OptionalLong.empty();
            } else {
                // Missing share data inside a container falls back to one processor's worth. The
                // minimum and the cap below still apply.
                long cpuSharesOrDefault =
                        cpuSharesAccessor.get().getCpuShares().orElse(CPU_SHARES_PER_PROCESSOR);
                return OptionalLong.of(cpuSharesOrDefault);
            }
        } else {
            return OptionalLong.empty();
        }
    }

    /**
     * If we are in a container, we examine the cpu shares granted to determine how many processors we can
     * really use.
     *
     * <p>Returning {@link OptionalInt#empty} means we aren't in a container or are unable to determine the CPU shares.
     */
    OptionalInt getSyntheticCpuSharesProcessorCount() {
        OptionalLong shares = getCpuShares();
        if (shares.isEmpty()) {
            return OptionalInt.empty();
        }
        // Integer division truncates: 4096 shares give 4, 3000 give 2, and 1024 gives 1, which is
        // raised to 2. checkedCast throws if the quotient exceeds the int range.
        int processors = Math.max(
                MIN_CPU_SHARES_BASED_PROCESSORS,
                Ints.checkedCast(shares.getAsLong() / CPU_SHARES_PER_PROCESSOR));
        // We only want to expose synthetic CPU shares if it can be *lower* than the actually available
        // processor count. If we value this higher than the available processor count, then this may result in
        // us trying to oversubscribe and run in to the limits that the container has on us.
        processors = Math.min(processors, availableProcessors);
        log.info(
                "Calculated synthetic cpu shares equivalent processors",
                SafeArg.of("processors", processors));
        return OptionalInt.of(processors);
    }

    @FunctionalInterface
    @VisibleForTesting
    interface Environment {
        /**
         * Returns null when the variable is unset, which isContainer relies on.
         */
        @Nullable
        String get(String keyName);
    }
}
