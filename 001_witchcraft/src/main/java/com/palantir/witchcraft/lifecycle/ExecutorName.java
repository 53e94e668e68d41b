/*
 * An immutable, validated executor name from which thread-name patterns are derived. of() rejects
 * any name containing "%d" through check(), while fromString() strips the placeholder first.
 */
package com.palantir.witchcraft.lifecycle;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import org.immutables.value.Value;

@Safe
@Value.Immutable
interface ExecutorName {

    @Safe
    @Value.Parameter
    String get();

    @Value.Check
    default void check() {
        if (get().contains("%d")) {
            throw new SafeIllegalStateException(
                    "Executor name must not contain '%d'", SafeArg.of("name", this.get()));
        }
    }

    public static ExecutorName fromString(@Safe String name) {
        // "-%d" is removed before a bare "%d", so "pool-%d" becomes "pool" rather than "pool-",
        // and "a%db" becomes "ab".
        return ImmutableExecutorName.of(name.contains("%d") ? name.replace("-%d", "").replace("%d", "") : name);
    }

    public static ExecutorName of(@Safe String name) {
        return ImmutableExecutorName.of(name);
    }

    @Safe
    public default String toNameFormat() {
        // For example "pool" gives "pool-%d", a format whose placeholder receives each thread's
        // number.
        return this.get() + "-%d";
    }

    @Safe
    public default String toNamePrefix() {
        return this.get() + "-";
    }

}
