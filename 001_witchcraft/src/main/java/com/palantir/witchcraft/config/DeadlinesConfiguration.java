/*
 * Holds the deadline enforcement setting, read from and written to config through the generated
 * immutable class. With no "enforcement" key, DEFER is used. The singleton option lets of() hand
 * back one shared all-default instance.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.deadlines.Deadlines;

import org.immutables.value.Value;

@JsonDeserialize(as = ImmutableDeadlinesConfiguration.class)
@JsonSerialize(as = ImmutableDeadlinesConfiguration.class)
@Value.Immutable(singleton = true)
public interface DeadlinesConfiguration {

    /* Specifies how enforcement of client & server side deadlines is performed. */
    @JsonProperty("enforcement")
    @Value.Default
    default Deadlines.Enforcement enforcement() {
        return Deadlines.Enforcement.DEFER;
    }

    static DeadlinesConfiguration of() {
        return ImmutableDeadlinesConfiguration.of();
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Exposes the generated builder under this interface's own name.
     */
    class Builder extends ImmutableDeadlinesConfiguration.Builder {}
}
