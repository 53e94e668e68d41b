/*
 * Holds an immutable log annotation made of a timestamp, a string value and an endpoint, all three
 * required and never null once built. Instances come only from DefaultBuilder, either through the
 * static factory, the staged builder chain or Jackson deserialization. The staged interfaces force
 * callers to set timestamp, then value, then endpoint before build() becomes reachable, while the
 * full Builder view allows any order. Each builder is single-use, and the constructor rejects any
 * field still unset, naming every missing one in a single exception.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = Annotation.DefaultBuilder.class)
public final class Annotation {

    private final SafeLong timestamp;
    private final String value;
    private final Endpoint endpoint;

    private Annotation(
            SafeLong timestamp,
            String value,
            Endpoint endpoint) {
        // The builder setters reject explicit nulls, but build() can still run with a field never
        // set, for example JSON lacking "endpoint"; this check catches that before any field is
        // assigned.
        validateFields(timestamp, value, endpoint);
        this.timestamp = timestamp;
        this.value = value;
        this.endpoint = endpoint;
    }

    @JsonProperty("timestamp")
    public SafeLong getTimestamp() {
        return timestamp;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("endpoint")
    public Endpoint getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof Annotation && equalTo((Annotation) other));
    }

    /**
     * Zero means the hash is not yet computed, so a hash that really computes to 0 is recomputed
     * on every call.
     */
    private int memoizedHashCode;

    private boolean equalTo(Annotation other) {
        // Differing hashes prove inequality only when both are already cached; in every other case
        // the comparison falls through to the fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // The constructor guarantees all three fields are non-null, so equals is called on them
        // without null guards.
        return timestamp.equals(other.timestamp)
                && value.equals(other.value)
                && endpoint.equals(other.endpoint);
    }

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // Computes ((1*31 + timestamp)*31 + value)*31 + endpoint, letting int overflow wrap
            // silently.
            h = 1;
            h *= 31;
            h += timestamp.hashCode();
            h *= 31;
            h += value.hashCode();
            h *= 31;
            h += endpoint.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return "Annotation{"
                + "timestamp: " + timestamp
                + ", value: " + value
                + ", endpoint: " + endpoint
                + "}";
    }

    public static Annotation of(
            SafeLong timestamp,
            String value,
            Endpoint endpoint) {
        // Going through the builder means a null argument fails in its setter with a named message
        // before build() runs.
        return builder()
                .timestamp(timestamp)
                .value(value)
                .endpoint(endpoint)
                .build();
    }

    private static void validateFields(SafeLong timestamp,
                                       String value,
                                       Endpoint endpoint) {
        // The list is created lazily and stays null when every field is present, so valid input
        // allocates nothing here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
        missingFields = addFieldIfMissing(missingFields, value, "value");
        missingFields = addFieldIfMissing(missingFields, endpoint, "endpoint");
        if (missingFields != null) {
            // Every missing field is reported together; JSON containing only "value" yields
            // missingFields [timestamp, endpoint].
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 matches the three required fields, the most that can ever be added.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static TimestampStageBuilder builder() {
        // The DefaultBuilder is exposed as the first stage, so a caller keeping this static type
        // gets the compile-time ordering.
        return new DefaultBuilder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Once build() sets this flag, every setter, from() and build() fail checkNotBuilt's state
         * check.
         */
        boolean _buildInvoked;

        private SafeLong timestamp;

        private String value;

        private Endpoint endpoint;

        private DefaultBuilder() {}

        @Override
        public Builder from(Annotation other) {
            // All three values are copied through the setters, overwriting anything set earlier;
            // the getters of a built Annotation never return null, so these calls pass the null
            // checks.
            checkNotBuilt();
            timestamp(other.getTimestamp());
            value(other.getValue());
            endpoint(other.getEndpoint());
            return this;
        }

        /**
         * Required, must not be null.
         *
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("timestamp")
        public Builder timestamp(@Nonnull SafeLong timestamp) {
            checkNotBuilt();
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

        /**
         * Required, must not be null.
         *
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("value")
        public Builder value(@Nonnull String value) {
            checkNotBuilt();
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        /**
         * Required, must not be null.
         *
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("endpoint")
        public Builder endpoint(@Nonnull Endpoint endpoint) {
            checkNotBuilt();
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint cannot be null");
            return this;
        }

        /**
         * Returns a newly-created {@link Annotation} based on the contents of the {@code Builder}.
         */
        @Override
        @CheckReturnValue
        public Annotation build() {
            checkNotBuilt();
            // The flag is set before construction, so if the constructor throws for missing fields
            // the builder still counts as used and cannot be retried.
            _buildInvoked = true;
            return new Annotation(timestamp,
                    value,
                    endpoint);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    public interface TimestampStageBuilder {
        /**
         * Required, must not be null.
         *
         * @return this builder for use in a chained invocation
         */
        ValueStageBuilder timestamp(@Nonnull SafeLong timestamp);

        /**
         * from() skips straight to the full Builder because it fills every required field at once.
         */
        Builder from(Annotation other);
    }

    public interface ValueStageBuilder {
        /**
         * Required, must not be null.
         *
         * @return this builder for use in a chained invocation
         */
        EndpointStageBuilder value(@Nonnull String value);
    }

    public interface EndpointStageBuilder {
        /**
         * Required, must not be null.
         *
         * @return this builder for use in a chained invocation
         */
        Completed_StageBuilder endpoint(@Nonnull Endpoint endpoint);
    }

    public interface Completed_StageBuilder {
        /**
         * Returns a newly-created {@link Annotation} based on the contents of the {@code Builder}.
         */
        @CheckReturnValue
        Annotation build();
    }

    /**
     * Builder narrows every stage's return type to itself, so a builder reached through from() can
     * set fields in any order, set them again, and build at any time.
     */
    public interface Builder extends TimestampStageBuilder, ValueStageBuilder, EndpointStageBuilder, Completed_StageBuilder {
        @Override
        Builder timestamp(@Nonnull SafeLong timestamp);

        @Override
        Builder from(Annotation other);

        @Override
        Builder value(@Nonnull String value);

        @Override
        Builder endpoint(@Nonnull Endpoint endpoint);

        @Override
        @CheckReturnValue
        Annotation build();
    }
}
