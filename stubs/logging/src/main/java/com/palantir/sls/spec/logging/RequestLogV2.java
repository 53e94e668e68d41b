// Stand-in for an outside library: one request log record (type "request.2").
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.witchcraft.api.logging.OrganizationId;
import com.palantir.witchcraft.api.logging.SessionId;
import com.palantir.witchcraft.api.logging.TokenId;
import com.palantir.witchcraft.api.logging.TraceId;
import com.palantir.witchcraft.api.logging.UserId;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Absent optional fields are left out of the JSON. Param maps may hold null values. */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public final class RequestLogV2 {
    @JsonProperty("type")
    private final String type;

    @JsonProperty("time")
    private final OffsetDateTime time;

    @JsonProperty("method")
    private final Optional<String> method;

    @JsonProperty("protocol")
    private final String protocol;

    @JsonProperty("path")
    private final String path;

    @JsonProperty("params")
    private final Map<String, Object> params;

    @JsonProperty("status")
    private final int status;

    @JsonProperty("requestSize")
    private final SafeLong requestSize;

    @JsonProperty("responseSize")
    private final SafeLong responseSize;

    @JsonProperty("duration")
    private final SafeLong duration;

    @JsonProperty("uid")
    private final Optional<UserId> uid;

    @JsonProperty("sid")
    private final Optional<SessionId> sid;

    @JsonProperty("tokenId")
    private final Optional<TokenId> tokenId;

    @JsonProperty("orgId")
    private final Optional<OrganizationId> orgId;

    @JsonProperty("traceId")
    private final Optional<TraceId> traceId;

    @JsonProperty("unsafeParams")
    private final Map<String, Object> unsafeParams;

    private RequestLogV2(Builder builder) {
        this.type = Preconditions.checkNotNull(builder.type, "type cannot be null");
        this.time = Preconditions.checkNotNull(builder.time, "time cannot be null");
        this.method = builder.method;
        this.protocol = Preconditions.checkNotNull(builder.protocol, "protocol cannot be null");
        this.path = Preconditions.checkNotNull(builder.path, "path cannot be null");
        this.params = Collections.unmodifiableMap(builder.params);
        Preconditions.checkState(builder.status != null, "status has not been set");
        this.status = builder.status;
        this.requestSize = Preconditions.checkNotNull(builder.requestSize, "requestSize cannot be null");
        this.responseSize = Preconditions.checkNotNull(builder.responseSize, "responseSize cannot be null");
        this.duration = Preconditions.checkNotNull(builder.duration, "duration cannot be null");
        this.uid = builder.uid;
        this.sid = builder.sid;
        this.tokenId = builder.tokenId;
        this.orgId = builder.orgId;
        this.traceId = builder.traceId;
        this.unsafeParams = Collections.unmodifiableMap(builder.unsafeParams);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // This stub's text shows only method, path, status, time, duration and traceId, while
        // conjure-generated objects such as the library's RequestLogV2 list every field in
        // toString.
        return "RequestLogV2{method: " + method + ", path: " + path + ", status: " + status + ", time: " + time
                + ", duration: " + duration + ", traceId: " + traceId + "}";
    }

    /** Single use: {@link #build()} hands its maps to the record. */
    public static final class Builder {
        private String type;
        private OffsetDateTime time;
        private Optional<String> method = Optional.empty();
        private String protocol;
        private String path;
        private Map<String, Object> params = new LinkedHashMap<>();
        private Integer status;
        private SafeLong requestSize;
        private SafeLong responseSize;
        private SafeLong duration;
        private Optional<UserId> uid = Optional.empty();
        private Optional<SessionId> sid = Optional.empty();
        private Optional<TokenId> tokenId = Optional.empty();
        private Optional<OrganizationId> orgId = Optional.empty();
        private Optional<TraceId> traceId = Optional.empty();
        private Map<String, Object> unsafeParams = new LinkedHashMap<>();
        private boolean built;

        private Builder() {}

        public Builder type(String value) {
            checkNotBuilt();
            this.type = Preconditions.checkNotNull(value, "type cannot be null");
            return this;
        }

        public Builder time(OffsetDateTime value) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(value, "time cannot be null");
            return this;
        }

        public Builder method(String value) {
            checkNotBuilt();
            this.method = Optional.of(Preconditions.checkNotNull(value, "method cannot be null"));
            return this;
        }

        public Builder protocol(String value) {
            checkNotBuilt();
            this.protocol = Preconditions.checkNotNull(value, "protocol cannot be null");
            return this;
        }

        public Builder path(String value) {
            checkNotBuilt();
            this.path = Preconditions.checkNotNull(value, "path cannot be null");
            return this;
        }

        public Builder status(int value) {
            checkNotBuilt();
            this.status = value;
            return this;
        }

        public Builder requestSize(SafeLong value) {
            checkNotBuilt();
            this.requestSize = Preconditions.checkNotNull(value, "requestSize cannot be null");
            return this;
        }

        public Builder responseSize(SafeLong value) {
            checkNotBuilt();
            this.responseSize = Preconditions.checkNotNull(value, "responseSize cannot be null");
            return this;
        }

        public Builder duration(SafeLong value) {
            checkNotBuilt();
            this.duration = Preconditions.checkNotNull(value, "duration cannot be null");
            return this;
        }

        public Builder uid(UserId value) {
            checkNotBuilt();
            this.uid = Optional.of(Preconditions.checkNotNull(value, "uid cannot be null"));
            return this;
        }

        public Builder sid(SessionId value) {
            checkNotBuilt();
            this.sid = Optional.of(Preconditions.checkNotNull(value, "sid cannot be null"));
            return this;
        }

        public Builder tokenId(TokenId value) {
            checkNotBuilt();
            this.tokenId = Optional.of(Preconditions.checkNotNull(value, "tokenId cannot be null"));
            return this;
        }

        public Builder orgId(OrganizationId value) {
            checkNotBuilt();
            this.orgId = Optional.of(Preconditions.checkNotNull(value, "orgId cannot be null"));
            return this;
        }

        public Builder traceId(TraceId value) {
            checkNotBuilt();
            this.traceId = Optional.of(Preconditions.checkNotNull(value, "traceId cannot be null"));
            return this;
        }

        /** Adds or replaces the given entries; the map is copied now. */
        public Builder putAllParams(Map<String, Object> values) {
            checkNotBuilt();
            params.putAll(Preconditions.checkNotNull(values, "params cannot be null"));
            return this;
        }

        public Builder unsafeParams(String key, Object value) {
            checkNotBuilt();
            unsafeParams.put(key, value);
            return this;
        }

        /** Adds or replaces the given entries; the map is copied now. */
        public Builder putAllUnsafeParams(Map<String, Object> values) {
            checkNotBuilt();
            unsafeParams.putAll(Preconditions.checkNotNull(values, "unsafeParams cannot be null"));
            return this;
        }

        public RequestLogV2 build() {
            checkNotBuilt();
            built = true;
            return new RequestLogV2(this);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!built, "Build has already been called");
        }
    }
}
