/*
 * Default runtime configuration that adds no properties beyond RuntimeConfiguration. Jackson binds
 * it through the generated immutable class, and @DoNotLog marks its values as not to be logged.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.DoNotLog;

import org.immutables.value.Value;

/**
 * The default {@link RuntimeConfiguration}.
 *
 * @see InstallConfiguration
 */
@DoNotLog
@JsonDeserialize(as = ImmutableDefaultRuntimeConfiguration.class)
@JsonSerialize(as = ImmutableDefaultRuntimeConfiguration.class)
@Value.Immutable
public interface DefaultRuntimeConfiguration extends RuntimeConfiguration {

    static Builder builder() {
        return new Builder();
    }

    /**
     * Exposes the generated builder under this interface's name.
     */
    class Builder extends ImmutableDefaultRuntimeConfiguration.Builder {}
}
