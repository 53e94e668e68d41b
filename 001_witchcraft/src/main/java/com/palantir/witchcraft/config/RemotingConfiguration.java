/*
 * Holds remoting options: a single Scala-support flag, read from "enable-scala" and off unless
 * set.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@Value.Immutable(singleton = true)
@JsonDeserialize(as = ImmutableRemotingConfiguration.class)
@JsonSerialize(as = ImmutableRemotingConfiguration.class)
public interface RemotingConfiguration {

    /**
     * Turn on underlying support for scala-types (e.g. option, set, etc.).
     */
    @JsonProperty("enable-scala")
    @Value.Default
    default boolean enableScala() {
        return false;
    }

    /**
     * Returns the shared default instance, with Scala support off.
     */
    static RemotingConfiguration of() {
        return ImmutableRemotingConfiguration.of();
    }

    /**
     * Builds a new instance rather than reusing the singleton, even when enableScala is false.
     */
    static RemotingConfiguration of(boolean enableScala) {
        return builder().enableScala(enableScala).build();
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends ImmutableRemotingConfiguration.Builder {}
}
