/*
 * Immutable settings for ManagedScheduledTask, generated into ImmutableManagedScheduledTaskConfig.
 * The nested Builder adds overloads that take the witchcraft config Refreshable and convert it
 * with toOpenSource. Its build checks that exactly one of duration, atFixedRate and withFixedDelay
 * is set. Attributes marked Value.Default may be left unset on the builder.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.refreshable.Refreshable;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
public interface ManagedScheduledTaskConfig {
    ScheduledExecutorService scheduledExecutorService();

    Runnable task();

    Optional<Duration> initialDelay();

    @Deprecated
    @Nullable
    Refreshable<Optional<Duration>> duration();

    @Nullable
    Refreshable<Optional<Duration>> atFixedRate();

    @Nullable
    Refreshable<Optional<Duration>> withFixedDelay();

    /**
     * The default end instant is a constant empty Optional, so the task runs until stopped.
     */
    @Value.Default
    default Refreshable<Optional<Instant>> until() {
        return Refreshable.only(Optional.empty());
    }

    /**
     * Clock used for the end-instant comparisons; supplying a different clock changes when until
     * is judged to have passed.
     */
    @Value.Default
    default Clock clock() {
        return Clock.systemUTC();
    }

    @Value.Default
    default boolean runOnStart() {
        return false;
    }

    @Value.Default
    default boolean runOnStop() {
        return false;
    }

    /**
     * The default handler logs the throwable at error level, and because ExceptionHandlingTask
     * swallows it, the schedule keeps running.
     */
    @Value.Default
    default Consumer<Throwable> errorHandler() {
        return ManagedScheduledTaskErrorHandler.INSTANCE;
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableManagedScheduledTaskConfig.Builder {

        /**
         * Kept for the deprecated attribute; ManagedScheduledTask.create treats it as a fixed
         * rate.
         */
        @Deprecated
        public final Builder duration(com.palantir.witchcraft.config.Refreshable<Optional<Duration>> duration) {
            return duration(duration.toOpenSource());
        }

        public final Builder until(com.palantir.witchcraft.config.Refreshable<Optional<Instant>> until) {
            return until(until.toOpenSource());
        }

        public final Builder atFixedRate(com.palantir.witchcraft.config.Refreshable<Optional<Duration>> duration) {
            return atFixedRate(duration.toOpenSource());
        }

        public final Builder withFixedDelay(com.palantir.witchcraft.config.Refreshable<Optional<Duration>> duration) {
            return withFixedDelay(duration.toOpenSource());
        }

        @Override
        public final ManagedScheduledTaskConfig build() {
            ManagedScheduledTaskConfig result = super.build();
            Refreshable<Optional<Duration>> atFixedRate = result.atFixedRate();
            Refreshable<Optional<Duration>> duration = result.duration();
            Refreshable<Optional<Duration>> withFixedDelay = result.withFixedDelay();
            // Counts the non-null durations. Setting both atFixedRate and withFixedDelay gives 2,
            // setting none gives 0, and both throw; only a count of 1 passes.
            int durations = (atFixedRate == null ? 0 : 1) + (duration == null ? 0 : 1) + (withFixedDelay == null ? 0 : 1);
            if (durations != 1) {
                throw new SafeIllegalArgumentException(
                        "Exactly one duration is required", SafeArg.of("durations", durations), SafeArg.of("atFixedRate", atFixedRate), SafeArg.of("withFixedDelay", withFixedDelay), SafeArg.of("deprecatedDuration", duration));
            }
            return result;
        }
    }
}
