/*
 * Decides whether a throwable counts as a server-side (5XX) error and, if so, which category it
 * belongs to. It also provides per-category meters, logging-context keys and a short stack-trace
 * fingerprint. getErrorType filters with is5XX on the outermost throwable only, then classifies it
 * with getPeepholeErrorType, walking down the cause chain while the result is the generic INTERNAL
 * type. Two exception classes are matched by name through reflection, so their libraries need not
 * be on the classpath. unsetMdc removes exactly the two keys setMdc writes, and slf4j's MDC is
 * per-thread.
 */
package com.palantir.witchcraft.metrics;

import com.codahale.metrics.Meter;
import com.google.common.base.Strings;
import com.palantir.conjure.java.api.errors.CheckedServiceException;
import com.palantir.conjure.java.api.errors.QosException;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.api.errors.UnknownRemoteException;
import com.palantir.dialogue.DialogueException;
import com.palantir.logsafe.SafeArg;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.metrics.undertow.UndertowServerMetrics;

import feign.RetryableException;

import jakarta.ws.rs.WebApplicationException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.MDC;

public final class InternalErrors {

    private InternalErrors() {}

    public static final String INTERNAL_ERROR_ID = "_internalErrorIdentifier";

    /**
     * Each MDC key joins this prefix with the argument name, so it differs from the plain SafeArg
     * name.
     */
    private static final String INTERNAL_ERROR_ID_MDC = "com.palantir.logsafe.SafeArg~" + INTERNAL_ERROR_ID;
    private static final String INTERNAL_ERROR_TYPE = "_internalErrorType";
    private static final String INTERNAL_ERROR_TYPE_MDC = "com.palantir.logsafe.SafeArg~" + INTERNAL_ERROR_TYPE;
    private static final String UNDERTOW_FRAMEWORK_EXCEPTION_CLASS =
            "com.palantir.conjure.java.undertow.runtime.FrameworkException";
    private static final String ATLASDB_DEPENDENCY_EXCEPTION_CLASS =
            "com.palantir.common.exception.AtlasDbDependencyException";

    /**
     * Resolved once when the class loads; an empty Optional means the class is absent, and
     * isInstanceOfClass then returns false for it.
     */
    private static final Optional<Class<?>> ATLASDB_DEPENDENCY_EXCEPTION =
            getClassForFullyQualifiedClassName(ATLASDB_DEPENDENCY_EXCEPTION_CLASS);
    private static final Optional<Class<?>> UNDERTOW_FRAMEWORK_EXCEPTION =
            getClassForFullyQualifiedClassName(UNDERTOW_FRAMEWORK_EXCEPTION_CLASS);

    public enum InternalErrorType {
        QOS("qos"),
        INTERNAL("internal"),
        SERVICE_INTERNAL("service_internal"),
        RPC("rpc"),
        OTHER("other");

        private final String tag;
        /**
         * Built once per constant, so asSafeArg returns the same instance on every call.
         */
        private final SafeArg<String> safeArg;

        InternalErrorType(String tag) {
            this.tag = tag;
            this.safeArg = SafeArg.of(INTERNAL_ERROR_TYPE, tag);
        }

        @Override
        public String toString() {
            return tag;
        }

        public SafeArg<String> asSafeArg() {
            return safeArg;
        }
    }

    public static void setMdc(InternalErrorType internalErrorType, String internalErrorId) {
        MDC.put(INTERNAL_ERROR_ID_MDC, internalErrorId);
        MDC.put(INTERNAL_ERROR_TYPE_MDC, internalErrorType.tag);
    }

    public static void unsetMdc() {
        MDC.remove(INTERNAL_ERROR_ID_MDC);
        MDC.remove(INTERNAL_ERROR_TYPE_MDC);
    }

    public static Optional<InternalErrorType> getErrorType(Throwable throwable) {
        if (!is5XX(throwable)) {
            return Optional.empty();
        }
        // An identity-based set lets the cause walk stop on a repeated object, whatever equals
        // does.
        return Optional.of(getErrorType(throwable, Collections.newSetFromMap(new IdentityHashMap<>())));
    }

    private static InternalErrorType getErrorType(Throwable throwable, Set<Throwable> cycleDetector) {
        InternalErrorType currentType = getPeepholeErrorType(throwable);
        Throwable cause = throwable.getCause();
        // Only the generic INTERNAL result is refined by its cause: a RuntimeException wrapping an
        // IOException reports RPC, while a ServiceException keeps SERVICE_INTERNAL whatever it
        // wraps. If this throwable was already visited, the walk stops and INTERNAL is returned.
        if (currentType == InternalErrorType.INTERNAL && cause != null && cycleDetector.add(throwable)) {
            return getErrorType(cause, cycleDetector);
        }
        return currentType;
    }

    public static EnumMap<InternalErrorType, Meter> precomputeMeters(TaggedMetricRegistry metrics) {
        UndertowServerMetrics undertowServerMetrics = UndertowServerMetrics.of(metrics);
        EnumMap<InternalErrorType, Meter> meters = new EnumMap<>(InternalErrorType.class);
        // One meter per category, five in all, each tagged with the lower-case tag that toString
        // returns.
        Arrays.stream(InternalErrorType.values())
                .forEach(errorType ->
                        meters.put(errorType, undertowServerMetrics.responseInternalerrorAll(errorType.toString())));
        return meters;
    }

    /**
     * The checks run in order and the first matching rule decides. A throwable that no rule
     * matches is treated as a 5XX.
     */
    private static boolean is5XX(Throwable throwable) {
        if (throwable instanceof IllegalArgumentException) {
            return false;
        }
        if (isInstanceOfClass(UNDERTOW_FRAMEWORK_EXCEPTION, throwable)) {
            return false;
        }
        if (throwable instanceof QosException) {
            // Among QoS exceptions, only Unavailable counts as a server error.
            return throwable instanceof QosException.Unavailable;
        }
        if (throwable instanceof ServiceException) {
            int statusCode = ((ServiceException) throwable).getErrorType().httpErrorCode();
            return statusCode >= 500 && statusCode < 600;
        }
        if (throwable instanceof CheckedServiceException) {
            int statusCode = ((CheckedServiceException) throwable).getErrorType().httpErrorCode();
            return statusCode >= 500 && statusCode < 600;
        }
        if (throwable instanceof WebApplicationException) {
            int statusCode = ((WebApplicationException) throwable).getResponse().getStatus();
            return statusCode >= 500 && statusCode < 600;
        }
        if (throwable instanceof RemoteException) {
            RemoteException remoteException = (RemoteException) throwable;
            // A remote failure counts for any status except 401 and 403, so a remote 404 is still
            // reported as a server error here.
            return remoteException.getStatus() != 401 && remoteException.getStatus() != 403;
        }
        // Only I/O exceptions that matched none of the types above reach this check, and they are
        // not counted.
        if (throwable instanceof IOException || throwable instanceof UncheckedIOException) {
            return false;
        }
        return true;
    }

    private static InternalErrorType getPeepholeErrorType(Throwable throwable) {
        if (throwable instanceof ServiceException || throwable instanceof CheckedServiceException) {
            return InternalErrorType.SERVICE_INTERNAL;
        } else if (throwable instanceof QosException) {
            return InternalErrorType.QOS;
        } else if (throwable instanceof RemoteException
                || throwable instanceof RetryableException
                || throwable instanceof IOException
                || throwable instanceof UncheckedIOException
                || throwable instanceof DialogueException
                || throwable instanceof UnknownRemoteException
                || isInstanceOfClass(ATLASDB_DEPENDENCY_EXCEPTION, throwable)) {
            return InternalErrorType.RPC;
        } else if (throwable instanceof InterruptedException) {
            return InternalErrorType.OTHER;
        } else {
            return InternalErrorType.INTERNAL;
        }
    }

    private static boolean isInstanceOfClass(Optional<Class<?>> maybeClazz, Throwable someThrowable) {
        return maybeClazz.map(clazz -> clazz.isInstance(someThrowable)).orElse(false);
    }

    private static Optional<Class<?>> getClassForFullyQualifiedClassName(String fqn) {
        try {
            return Optional.of(Class.forName(fqn));
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
    }

    public static String hashStackTrace(@Nullable Throwable throwable) {
        // Pads the hex hash to at least eight digits: 0x1a2b gives "00001a2b", while a negative
        // hash such as -1 already prints as eight digits, "ffffffff".
        return Strings.padStart(Integer.toHexString(hashStackTrace(throwable, new HashSet<>())), 8, '0');
    }

    private static int hashStackTrace(@Nullable Throwable throwable, Set<Throwable> cycleDetector) {
        // A null cause ends the chain, and a throwable seen before contributes 0, so a
        // self-referencing cause chain cannot recurse forever.
        if (throwable == null || !cycleDetector.add(throwable)) {
            return 0;
        }
        // Combines the class name, every stack frame and the cause's hash, so the same throw site
        // with a different cause chain gives a different value. Anonymous classes have a null
        // canonical name, which Objects.hash accepts.
        return Objects.hash(
                throwable.getClass().getCanonicalName(),
                Arrays.hashCode(throwable.getStackTrace()),
                hashStackTrace(throwable.getCause(), cycleDetector));
    }
}
