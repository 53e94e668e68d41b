// Stand-in for an outside library: one HTTP endpoint (method, path template, handler) and its metadata.
package com.palantir.conjure.java.undertow.lib;

import com.google.common.collect.ImmutableSet;
import com.palantir.logsafe.Preconditions;
import io.undertow.server.HttpHandler;
import io.undertow.util.HttpString;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;

public final class Endpoint {
    private final HttpString method;
    private final String template;
    private final HttpHandler handler;
    private final String serviceName;
    private final String name;
    private final ImmutableSet<String> tags;
    private final Optional<String> deprecated;

    private Endpoint(Builder builder) {
        this.method = Preconditions.checkNotNull(builder.method, "method is required");
        this.template = Preconditions.checkNotNull(builder.template, "template is required");
        this.handler = Preconditions.checkNotNull(builder.handler, "handler is required");
        this.serviceName = Preconditions.checkNotNull(builder.serviceName, "serviceName is required");
        this.name = Preconditions.checkNotNull(builder.name, "name is required");
        this.tags = builder.tags.build();
        this.deprecated = builder.deprecated;
    }

    public static Builder builder() {
        return new Builder();
    }

    public HttpString method() {
        return method;
    }

    /** Path template relative to the context path, e.g. "/api/foo/{id}". */
    public String template() {
        return template;
    }

    public HttpHandler handler() {
        return handler;
    }

    public String serviceName() {
        return serviceName;
    }

    public String name() {
        return name;
    }

    public Set<String> tags() {
        return tags;
    }

    /** Present with the deprecation note when the endpoint is deprecated. */
    public Optional<String> deprecated() {
        return deprecated;
    }

    @Override
    public String toString() {
        return "Endpoint{" + method + " " + template + ", service=" + serviceName + ", name=" + name
                + ", tags=" + tags + ", deprecated=" + deprecated + "}";
    }

    public static final class Builder {
        @Nullable
        private HttpString method;

        @Nullable
        private String template;

        @Nullable
        private HttpHandler handler;

        @Nullable
        private String serviceName;

        @Nullable
        private String name;

        private ImmutableSet.Builder<String> tags = ImmutableSet.builder();
        private Optional<String> deprecated = Optional.empty();

        private Builder() {}

        /** Copies every field of the endpoint; later calls override single fields. */
        public Builder from(Endpoint endpoint) {
            this.method = endpoint.method;
            this.template = endpoint.template;
            this.handler = endpoint.handler;
            this.serviceName = endpoint.serviceName;
            this.name = endpoint.name;
            this.tags = ImmutableSet.<String>builder().addAll(endpoint.tags);
            this.deprecated = endpoint.deprecated;
            return this;
        }

        public Builder method(HttpString value) {
            this.method = value;
            return this;
        }

        public Builder template(String value) {
            this.template = value;
            return this;
        }

        public Builder handler(HttpHandler value) {
            this.handler = value;
            return this;
        }

        public Builder serviceName(String value) {
            this.serviceName = value;
            return this;
        }

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public Builder addTags(String... values) {
            this.tags.add(values);
            return this;
        }

        public Builder deprecated(String value) {
            this.deprecated = Optional.of(value);
            return this;
        }

        public Endpoint build() {
            return new Endpoint(this);
        }
    }
}
