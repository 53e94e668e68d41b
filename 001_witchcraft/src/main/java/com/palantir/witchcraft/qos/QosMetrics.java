/*
 * Provides the meter for requests dropped for quality-of-service reasons, tagged with reason,
 * due-to and retry-hint along with the library and Java version tags. requestDropped() starts a
 * staged builder whose interfaces require reason, then dueTo, then retryHint before build() or
 * buildMetricName() can be called. build() then asks the registry for the meter under the
 * assembled name.
 */
package com.palantir.witchcraft.qos;

import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

public final class QosMetrics {

    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");

    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";

    private final TaggedMetricRegistry registry;

    private QosMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static QosMetrics of(TaggedMetricRegistry registry) {
        // A null registry is rejected here, so the builders never have to check it.
        return new QosMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    /**
     * A request was dropped for QoS reasons, tagged by reason, due-to and retry-hint.
     */
    @CheckReturnValue
    public RequestDroppedBuilderReasonStage requestDropped() {
        // A new builder is returned per call, because each setter accepts a value only once and a
        // shared builder could not describe a second meter.
        return new RequestDroppedBuilder();
    }

    @Override
    public String toString() {
        return "QosMetrics{"
                + "registry=" + registry
                + '}';
    }

    public interface RequestDroppedBuilderReasonStage {
        @CheckReturnValue
        RequestDroppedBuilderDueToStage reason(@Safe String reason);
    }

    public interface RequestDroppedBuilderDueToStage {
        @CheckReturnValue
        RequestDroppedBuilderRetryHintStage dueTo(@Safe String dueTo);
    }

    public interface RequestDroppedBuilderRetryHintStage {
        @CheckReturnValue
        RequestDroppedBuildStage retryHint(@Safe String retryHint);
    }

    public interface RequestDroppedBuildStage {
        @CheckReturnValue
        Meter build();

        @CheckReturnValue
        MetricName buildMetricName();
    }

    /**
     * A single object implements all four stages, and each setter returns this typed as the next
     * stage. The order is enforced by the interface types, not by runtime checks.
     */
    private final class RequestDroppedBuilder
            implements RequestDroppedBuilderReasonStage,
                    RequestDroppedBuilderDueToStage,
                    RequestDroppedBuilderRetryHintStage,
                    RequestDroppedBuildStage {
        private String reason;
        private String dueTo;
        private String retryHint;

        @Override
        public RequestDroppedBuilder reason(@Safe String reason) {
            // The already-set check runs before the null check, so calling reason() twice throws
            // even when the second value is valid; the same pattern applies to dueTo() and
            // retryHint().
            Preconditions.checkState(this.reason == null, "reason is already set");

            this.reason = Preconditions.checkNotNull(reason, "reason is required");
            return this;
        }

        @Override
        public RequestDroppedBuilder dueTo(@Safe String dueTo) {
            Preconditions.checkState(this.dueTo == null, "due-to is already set");

            this.dueTo = Preconditions.checkNotNull(dueTo, "due-to is required");
            return this;
        }

        @Override
        public RequestDroppedBuilder retryHint(@Safe String retryHint) {
            Preconditions.checkState(this.retryHint == null, "retry-hint is already set");

            this.retryHint = Preconditions.checkNotNull(retryHint, "retry-hint is required");
            return this;
        }

        @Override
        public Meter build() {
            // The name is rebuilt on each call and no meter is cached here, so equal tag values
            // across builders resolve to the same registry entry.
            return registry.meter(buildMetricName());
        }

        @Override
        public MetricName buildMetricName() {
            // The tag keys use the hyphenated forms "due-to" and "retry-hint", not the camelCase
            // field names, so anything querying these tags must use the hyphenated keys.
            return MetricName.builder()
                    .safeName("server.request.dropped")
                    .putSafeTags("reason", reason)
                    .putSafeTags("due-to", dueTo)
                    .putSafeTags("retry-hint", retryHint)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }
}
