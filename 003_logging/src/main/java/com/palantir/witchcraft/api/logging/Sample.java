/*
 * Represents one metric sample as an immutable value built by a single-use Builder, which Jackson
 * also uses to read JSON. The builder collects values in a LinkedHashMap that keeps insertion
 * order, and the built Sample exposes that same map through a read-only view.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One recorded sample of a metric: its values and, when the sample was taken inside a trace, that
 * trace's id.
 */
@JsonDeserialize(builder = Sample.Builder.class)
public final class Sample {
    private final Map<String, Object> values;

    private final Optional<TraceId> traceId;

    private Sample(Map<String, Object> values, Optional<TraceId> traceId) {
        // unmodifiableMap wraps the builder's map without copying it. The Sample stays fixed only
        // because every builder mutator calls checkNotBuilt first, so the backing map cannot
        // change once build() has run.
        this.values = Collections.unmodifiableMap(values);
        this.traceId = traceId;
    }

    @JsonProperty("values")
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonProperty("traceId")
    public Optional<TraceId> getTraceId() {
        return traceId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof Sample
                        && values.equals(((Sample) other).values)
                        && traceId.equals(((Sample) other).traceId));
    }

    @Override
    public int hashCode() {
        return Objects.hash(values, traceId);
    }

    @Override
    public String toString() {
        return "Sample{values: " + values + ", traceId: " + traceId + "}";
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * Starts empty and JSON null is skipped, so a sample read without a trace id gets
         * Optional.empty() rather than null.
         */
        private Optional<TraceId> traceId = Optional.empty();

        private Builder() {}

        @JsonSetter(value = "values", nulls = Nulls.SKIP)
        public Builder values(@Nonnull Map<String, Object> values) {
            checkNotBuilt();
            // Clearing first makes this call replace the whole map. After values("a", 1) and then
            // values(Map.of("b", 2)), the builder holds only b=2, whereas the two-argument
            // overload adds to the existing entries.
            this.values.clear();
            this.values.putAll(Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        public Builder values(String key, Object value) {
            checkNotBuilt();
            // Adds one entry or overwrites an existing one. Putting key x twice keeps the later
            // value at x's original position in the map's order.
            this.values.put(key, value);
            return this;
        }

        @JsonSetter(value = "traceId", nulls = Nulls.SKIP)
        public Builder traceId(@Nonnull Optional<TraceId> traceId) {
            checkNotBuilt();
            this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
            return this;
        }

        @CheckReturnValue
        public Sample build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new Sample(values, traceId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
