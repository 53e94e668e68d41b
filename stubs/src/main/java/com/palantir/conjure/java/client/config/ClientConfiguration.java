// Stand-in for an outside library: the per-client behaviour choices a client factory accepts.
package com.palantir.conjure.java.client.config;

public final class ClientConfiguration {

    private ClientConfiguration() {}

    /** Whether the client limits its own request rate when a server reports overload. */
    public enum ClientQoS {
        ENABLED,
        DISABLED
    }

    /** What the client does with a server's "throttle" or "unavailable" answer. */
    public enum ServerQoS {
        RETRY,
        PROPAGATE_TO_CALLER
    }

    /** Whether a request that timed out is sent again. */
    public enum RetryOnTimeout {
        DISABLED,
        ENABLED
    }
}
