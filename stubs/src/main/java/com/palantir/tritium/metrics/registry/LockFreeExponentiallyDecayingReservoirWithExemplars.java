// Stand-in for an outside library: an exponentially decaying reservoir that also keeps exemplars of recorded values.
package com.palantir.tritium.metrics.registry;

import com.codahale.metrics.LockFreeExponentiallyDecayingReservoir;
import com.codahale.metrics.Reservoir;
import com.codahale.metrics.Snapshot;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import javax.annotation.Nullable;

/**
 * Values go to a lock-free exponentially decaying reservoir. Each update also asks the provider for
 * metadata, and the latest value that has metadata is kept as the exemplar.
 */
public final class LockFreeExponentiallyDecayingReservoirWithExemplars implements Reservoir {
    private final Reservoir delegate = LockFreeExponentiallyDecayingReservoir.builder().build();
    private final ExemplarMetadataProvider<?> exemplarProvider;
    private final AtomicReference<Exemplar> latest = new AtomicReference<>();

    private LockFreeExponentiallyDecayingReservoirWithExemplars(ExemplarMetadataProvider<?> exemplarProvider) {
        this.exemplarProvider = exemplarProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public void update(long value) {
        delegate.update(value);
        Object metadata = exemplarProvider.collect();
        if (metadata != null) {
            latest.set(new Exemplar(value, metadata, Instant.now()));
        }
    }

    @Override
    public Snapshot getSnapshot() {
        return delegate.getSnapshot();
    }

    public Optional<Exemplar> exemplar() {
        return Optional.ofNullable(latest.get());
    }

    public static final class Exemplar {
        private final long value;
        private final Object metadata;
        private final Instant timestamp;

        private Exemplar(long value, Object metadata, Instant timestamp) {
            this.value = value;
            this.metadata = metadata;
            this.timestamp = timestamp;
        }

        public long value() {
            return value;
        }

        public Object metadata() {
            return metadata;
        }

        public Instant timestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "Exemplar{value=" + value + ", metadata=" + metadata + ", timestamp=" + timestamp + '}';
        }
    }

    public static final class Builder {
        @Nullable
        private ExemplarMetadataProvider<?> exemplarProvider;

        private Builder() {}

        public Builder exemplarProvider(ExemplarMetadataProvider<?> value) {
            this.exemplarProvider = Objects.requireNonNull(value, "exemplarProvider");
            return this;
        }

        public Reservoir build() {
            return new LockFreeExponentiallyDecayingReservoirWithExemplars(
                    Objects.requireNonNull(exemplarProvider, "exemplarProvider is required"));
        }
    }
}
