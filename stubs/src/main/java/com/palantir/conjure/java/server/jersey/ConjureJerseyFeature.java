// Stand-in for an outside library: a Jersey feature that traces requests and maps exceptions to conjure errors.
package com.palantir.conjure.java.server.jersey;

import com.palantir.logsafe.Preconditions;
import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;

public final class ConjureJerseyFeature implements Feature {
    private final ExceptionListener exceptionListener;

    private ConjureJerseyFeature(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean configure(FeatureContext context) {
        // This stub registers only the exception mapper and the trace filter. The real feature
        // also registers Jackson body providers and other conjure handlers.
        context.register(new ConjureExceptionMapper(exceptionListener));
        context.register(RequestTraceFilter.class);
        return true;
    }

    /** Told about each mapped exception: onException before the response is built, afterResponseBuilt after. */
    public interface ExceptionListener {
        void onException(Throwable throwable);

        void afterResponseBuilt();
    }

    public static final class Builder {
        private ExceptionListener exceptionListener = new ExceptionListener() {
            @Override
            public void onException(Throwable _throwable) {}

            @Override
            public void afterResponseBuilt() {}
        };

        private Builder() {}

        public Builder exceptionListener(ExceptionListener value) {
            this.exceptionListener = Preconditions.checkNotNull(value, "exceptionListener");
            return this;
        }

        public Feature build() {
            return new ConjureJerseyFeature(exceptionListener);
        }
    }
}
