// Stand-in for an outside library: argument and state checks that throw safe-loggable exceptions.
package com.palantir.logsafe;

import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeNullPointerException;
import javax.annotation.Nullable;

public final class Preconditions {
    private Preconditions() {}

    public static void checkArgument(boolean expression, String message, Arg<?>... args) {
        if (!expression) {
            throw new SafeIllegalArgumentException(message, args);
        }
    }

    public static void checkState(boolean expression) {
        checkState(expression, "Illegal state");
    }

    public static void checkState(boolean expression, String message, Arg<?>... args) {
        if (!expression) {
            throw new SafeIllegalStateException(message, args);
        }
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        return checkNotNull(reference, "Value may not be null");
    }

    public static <T> T checkNotNull(@Nullable T reference, String message, Arg<?>... args) {
        if (reference == null) {
            throw new SafeNullPointerException(message, args);
        }
        return reference;
    }
}
