/*
 * Defines how per-endpoint request metrics are handed to consumers. A sink is asked once per
 * endpoint, through EndpointSinkArgs, for an EndpointSink. That EndpointSink then receives status
 * codes and durations, plus deprecated size callbacks that do nothing by default. LifecycleStage
 * is the public mirror of EndpointMetrics' internal enum, mapped one to one. concat builds a sink
 * that forwards every callback to two sinks.
 */
package com.palantir.witchcraft.metrics;

import org.immutables.value.Value;

public interface EndpointMetricsSink {
    /**
     * The deprecated two-argument form fills the lifecycle stage with UNKNOWN, so older callers
     * still produce complete args.
     */
    @Deprecated
    default EndpointSink endpoint(String service, String endpoint) {
        return endpoint(EndpointSinkArgs.builder()
                .service(service)
                .endpoint(endpoint)
                .lifecycleStage(LifecycleStage.UNKNOWN)
                .build());
    }

    EndpointSink endpoint(EndpointSinkArgs sinkArgs);

    interface EndpointSink {
        void status(int status);

        /**
         * The empty defaults let implementations ignore sizes without overriding these methods.
         */
        @Deprecated
        default void requestSize(long sizeInBytes) {}

        @Deprecated
        default void responseSize(long sizeInBytes) {}

        void durationNanoseconds(long durationNanos);
    }

    @Value.Immutable
    interface EndpointSinkArgs {

        String service();

        String endpoint();

        LifecycleStage lifecycleStage();

        /**
         * Returns the Immutables-generated staged builder, starting with the service stage.
         */
        static ImmutableEndpointSinkArgs.ServiceBuildStage builder() {
            return ImmutableEndpointSinkArgs.builder();
        }
    }

    enum LifecycleStage {
        INCUBATING(EndpointMetrics.Endpoint_LifecycleStage.INCUBATING),
        STABLE(EndpointMetrics.Endpoint_LifecycleStage.STABLE),
        DEPRECATED(EndpointMetrics.Endpoint_LifecycleStage.DEPRECATED),
        DEPRECATED_FOR_REMOVAL(EndpointMetrics.Endpoint_LifecycleStage.DEPRECATED_FOR_REMOVAL),
        UNKNOWN(EndpointMetrics.Endpoint_LifecycleStage.UNKNOWN),
        ;

        private final EndpointMetrics.Endpoint_LifecycleStage internalType;

        LifecycleStage(EndpointMetrics.Endpoint_LifecycleStage internalType) {
            this.internalType = internalType;
        }

        /**
         * Package-private, so internal enum values do not leak into the public API.
         */
        EndpointMetrics.Endpoint_LifecycleStage toInternal() {
            return internalType;
        }
    }

    /** Returns a new sink which sends metrics to both {@code a} and {@code b}. */
    static EndpointMetricsSink concat(EndpointMetricsSink a, EndpointMetricsSink b) {
        // Both per-endpoint sinks are created eagerly, a before b, once per endpoint() call. Every
        // callback then forwards to A then B, so an exception from A stops B from seeing that
        // value.
        return sinkArgs -> {
            EndpointSink endpointSinkA = a.endpoint(sinkArgs);
            EndpointSink endpointSinkB = b.endpoint(sinkArgs);
            return new EndpointSink() {
                @Override
                public void status(int status) {
                    endpointSinkA.status(status);
                    endpointSinkB.status(status);
                }

                @Deprecated
                @Override
                public void requestSize(long sizeInBytes) {
                    endpointSinkA.requestSize(sizeInBytes);
                    endpointSinkB.requestSize(sizeInBytes);
                }

                @Deprecated
                @Override
                public void responseSize(long sizeInBytes) {
                    endpointSinkA.responseSize(sizeInBytes);
                    endpointSinkB.responseSize(sizeInBytes);
                }

                @Override
                public void durationNanoseconds(long durationNanos) {
                    endpointSinkA.durationNanoseconds(durationNanos);
                    endpointSinkB.durationNanoseconds(durationNanos);
                }
            };
        };
    }
}
