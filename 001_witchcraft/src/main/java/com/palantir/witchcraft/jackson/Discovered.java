package com.palantir.witchcraft.jackson;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.Optional;
import java.util.stream.Stream;

import org.immutables.value.Value;

/**
 * Wrapper type for a deserialization attempt of a type, which represents the following outcomes:
 * <ul>
 *     <li>Successfully deserialized value</li>
 *     <li>Failed to deserialize value</li>
 * </ul>
 */
@Value.Immutable
public interface Discovered<T> {

    Optional<T> success();

    Optional<Failure> failure();

    /**
     * This is empty for a failure, so flat-mapping a collection of results keeps only the
     * successes.
     */
    default Stream<T> successful() {
        return success().stream();
    }

    default Stream<Failure> failed() {
        return failure().stream();
    }

    static <T> Discovered<T> ofSuccess(T success) {
        return ImmutableDiscovered.<T>builder().success(success).build();
    }

    static <T> Discovered<T> ofFailure(@Safe String node, @Safe String messages) {
        return ImmutableDiscovered.<T>builder()
                .failure(Failure.of(node, messages))
                .build();
    }

    @Value.Check
    default void check() {
        // The XOR rejects both "both present" and "neither present". It runs on every build and
        // with-copy, so exactly one side is always set.
        Preconditions.checkState(success().isPresent() ^ failure().isPresent(),
                "Only one of either 'success' or 'failure' may be present");
    }

    @Value.Immutable
    interface Failure {

        /**
         * Simple name of the type that failed to deserialize.
         */
        @Value.Parameter
        String node();

        /**
         * A safe message describing why deserialization failed.
         */
        @Safe
        @Value.Parameter
        String message();

        static Failure of(@Safe String node, @Safe String message) {
            return ImmutableFailure.of(node, message);
        }
    }
}
