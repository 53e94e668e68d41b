/*
 * Deprecated alias of ServerConfiguration that adds no attributes; its builder yields an immutable
 * with the same defaults.
 */
package com.palantir.witchcraft.config;

import org.immutables.value.Value;

@Value.Immutable
@Deprecated
public interface UndertowServerConfiguration extends ServerConfiguration {
    @Deprecated
    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableUndertowServerConfiguration.Builder {}
}
