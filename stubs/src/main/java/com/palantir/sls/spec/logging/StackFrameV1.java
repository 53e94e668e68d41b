// Stand-in for an outside library: one stack frame of a thread dump.
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.palantir.logsafe.Preconditions;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class StackFrameV1 {
    @JsonProperty("procedure")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private final Optional<String> procedure;

    @JsonProperty("file")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private final Optional<String> file;

    @JsonProperty("line")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private final Optional<Integer> line;

    @JsonProperty("params")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final Map<String, Object> params;

    private StackFrameV1(Builder builder) {
        this.procedure = builder.procedure;
        this.file = builder.file;
        this.line = builder.line;
        this.params = ImmutableMap.copyOf(builder.params);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return procedure.orElse("?") + "(" + file.orElse("unknown source") + line.map(l -> ":" + l).orElse("") + ")";
    }

    public static final class Builder {
        private Optional<String> procedure = Optional.empty();
        private Optional<String> file = Optional.empty();
        private Optional<Integer> line = Optional.empty();
        private final Map<String, Object> params = new LinkedHashMap<>();

        private Builder() {}

        public Builder procedure(String newProcedure) {
            this.procedure = Optional.of(Preconditions.checkNotNull(newProcedure, "procedure cannot be null"));
            return this;
        }

        public Builder file(Optional<String> newFile) {
            this.file = Preconditions.checkNotNull(newFile, "file cannot be null");
            return this;
        }

        public Builder line(int newLine) {
            this.line = Optional.of(newLine);
            return this;
        }

        public Builder params(String key, Object value) {
            params.put(Preconditions.checkNotNull(key, "key cannot be null"),
                    Preconditions.checkNotNull(value, "value cannot be null"));
            return this;
        }

        public StackFrameV1 build() {
            return new StackFrameV1(this);
        }
    }
}
