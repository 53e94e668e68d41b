/*
 * Default install configuration that adds no properties beyond InstallConfiguration. Jackson binds
 * it through the generated immutable class, and @DoNotLog marks its values as not to be logged.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.DoNotLog;

import org.immutables.value.Value;

/**
 * The default {@link InstallConfiguration}.
 *
 * @see RuntimeConfiguration
 */
@DoNotLog
@JsonDeserialize(as = ImmutableDefaultInstallConfiguration.class)
@JsonSerialize(as = ImmutableDefaultInstallConfiguration.class)
@Value.Immutable
public interface DefaultInstallConfiguration extends InstallConfiguration {

    static Builder builder() {
        return new Builder();
    }

    /**
     * Exposes the generated builder under this interface's name.
     */
    class Builder extends ImmutableDefaultInstallConfiguration.Builder {}
}
