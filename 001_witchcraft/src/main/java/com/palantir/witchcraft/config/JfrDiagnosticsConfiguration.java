package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * Configures space and security constraints of intermittent JFR recordings. It has no settings yet, so of() is the
 * only value.
 */
@JsonDeserialize(as = ImmutableJfrDiagnosticsConfiguration.class)
@JsonSerialize(as = ImmutableJfrDiagnosticsConfiguration.class)
@Value.Immutable(singleton = true)
public interface JfrDiagnosticsConfiguration {

    static JfrDiagnosticsConfiguration of() {
        return ImmutableJfrDiagnosticsConfiguration.of();
    }
}
