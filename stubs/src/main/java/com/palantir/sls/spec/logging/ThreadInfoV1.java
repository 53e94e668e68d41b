// Stand-in for an outside library: one thread of a thread dump (id, name, stack, params).
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * This stub has no equals, hashCode or Jackson creator, so instances compare by identity and
 * cannot be read back from JSON, unlike the library's Conjure-generated class, which compares by
 * value and deserializes through its builder.
 */
public final class ThreadInfoV1 {
    @JsonProperty("id")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private final Optional<SafeLong> id;

    @JsonProperty("name")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private final Optional<String> name;

    @JsonProperty("stackTrace")
    private final List<StackFrameV1> stackTrace;

    @JsonProperty("params")
    private final Map<String, Object> params;

    private ThreadInfoV1(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.stackTrace = builder.stackTrace.build();
        this.params = ImmutableMap.copyOf(builder.params);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "ThreadInfoV1{id: " + id + ", name: " + name + ", stackTrace: " + stackTrace
                + ", params: " + params + "}";
    }

    public static final class Builder {
        private Optional<SafeLong> id = Optional.empty();
        private Optional<String> name = Optional.empty();
        private final ImmutableList.Builder<StackFrameV1> stackTrace = ImmutableList.builder();
        private final Map<String, Object> params = new LinkedHashMap<>();

        private Builder() {}

        public Builder id(SafeLong newId) {
            this.id = Optional.of(Preconditions.checkNotNull(newId, "id cannot be null"));
            return this;
        }

        public Builder name(String newName) {
            this.name = Optional.of(Preconditions.checkNotNull(newName, "name cannot be null"));
            return this;
        }

        public Builder addAllStackTrace(Iterable<StackFrameV1> frames) {
            stackTrace.addAll(Preconditions.checkNotNull(frames, "stackTrace cannot be null"));
            return this;
        }

        public Builder params(String key, Object value) {
            params.put(Preconditions.checkNotNull(key, "key cannot be null"),
                    Preconditions.checkNotNull(value, "value cannot be null"));
            return this;
        }

        public ThreadInfoV1 build() {
            return new ThreadInfoV1(this);
        }
    }
}
