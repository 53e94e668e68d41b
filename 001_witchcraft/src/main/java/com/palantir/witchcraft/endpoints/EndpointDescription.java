/*
 * Describes one endpoint as an immutable value built through the generated builder; path defaults
 * to empty, and Jackson serializes instances as ImmutableEndpointDescription.
 */
package com.palantir.witchcraft.endpoints;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableEndpointDescription.class)
@Value.Immutable
public interface EndpointDescription {
    String resourceClass();

    String javaMethod();

    String method();

    @Value.Default
    default String path() {
        return "";
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableEndpointDescription.Builder {}
}
