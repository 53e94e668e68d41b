/*
 * Pairs one audit parameter value with a list of sensitivity level names, as an immutable value
 * built by a single-use Builder that Jackson also uses for JSON. The payload is required and is
 * checked both in its setter and at construction. The level list is optional and starts empty, so
 * of(List.of(), x) equals a builder given only payload x.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A value of an audit log's request or result params with the sensitivity levels it is tagged with.
 */
@JsonDeserialize(builder = SensitivityTaggedValue.Builder.class)
public final class SensitivityTaggedValue {
    private final List<String> level;

    private final Object payload;

    private SensitivityTaggedValue(List<String> level, Object payload) {
        // Reached only when build() runs with no payload set, because the setter rejects null. A
        // JSON object that lacks payload ends here.
        if (payload == null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", "payload"));
        }
        this.level = ConjureCollections.unmodifiableList(level);
        this.payload = payload;
    }

    @JsonProperty("level")
    public List<String> getLevel() {
        return level;
    }

    @JsonProperty("payload")
    public Object getPayload() {
        return payload;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Delegates to payload.equals, so whether two values match depends on the payload's own
        // type. Level order matters because list equality is positional.
        return this == other
                || (other instanceof SensitivityTaggedValue
                        && level.equals(((SensitivityTaggedValue) other).level)
                        && payload.equals(((SensitivityTaggedValue) other).payload));
    }

    @Override
    public int hashCode() {
        return Objects.hash(level, payload);
    }

    @Override
    public String toString() {
        return "SensitivityTaggedValue{level: " + level + ", payload: " + payload + "}";
    }

    /**
     * Goes through the builder, so a null level or payload fails in its setter with a message
     * naming the field, before the constructor's check runs.
     */
    public static SensitivityTaggedValue of(List<String> level, Object payload) {
        return builder().level(level).payload(payload).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        private List<String> level = ConjureCollections.newList();

        private Object payload;

        private Builder() {}

        @JsonSetter(value = "level", nulls = Nulls.SKIP)
        public Builder level(@Nonnull Iterable<String> level) {
            checkNotBuilt();
            // Replaces any earlier levels rather than appending to them. A JSON null is skipped by
            // Nulls.SKIP and leaves the current list, which is empty by default.
            this.level = ConjureCollections.newList(Preconditions.checkNotNull(level, "level cannot be null"));
            return this;
        }

        @JsonSetter("payload")
        public Builder payload(@Nonnull Object payload) {
            checkNotBuilt();
            this.payload = Preconditions.checkNotNull(payload, "payload cannot be null");
            return this;
        }

        @CheckReturnValue
        public SensitivityTaggedValue build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SensitivityTaggedValue(level, payload);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
