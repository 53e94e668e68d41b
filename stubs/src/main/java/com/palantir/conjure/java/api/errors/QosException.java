// Stand-in for an outside library: a quality-of-service refusal (throttle 429, unavailable 503).
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Preconditions;
import javax.annotation.Nullable;

/**
 * Only Throttle and Unavailable exist in this stub; the library's class also has a RetryOther
 * kind, and its Throttle can carry a retry-after duration.
 */
public abstract class QosException extends RuntimeException {
    private static final QosReason THROTTLE = QosReason.of("qos-throttle");
    private static final QosReason UNAVAILABLE = QosReason.of("qos-unavailable");

    private final QosReason reason;

    private QosException(String message, QosReason reason, @Nullable Throwable cause) {
        super(message + ": " + reason.reason(), cause);
        this.reason = Preconditions.checkNotNull(reason, "reason");
    }

    public static Throttle throttle(Throwable cause) {
        return new Throttle(THROTTLE, cause);
    }

    public static Unavailable unavailable(Throwable cause) {
        return new Unavailable(UNAVAILABLE, cause);
    }

    public static Unavailable unavailable(QosReason reason, Throwable cause) {
        return new Unavailable(reason, cause);
    }

    public QosReason getReason() {
        return reason;
    }

    /** Answered with 429. */
    public static final class Throttle extends QosException {
        private Throttle(QosReason reason, @Nullable Throwable cause) {
            super("Suggesting request throttling", reason, cause);
        }
    }

    /** Answered with 503. */
    public static final class Unavailable extends QosException {
        private Unavailable(QosReason reason, @Nullable Throwable cause) {
            super("Server unavailable", reason, cause);
        }
    }
}
