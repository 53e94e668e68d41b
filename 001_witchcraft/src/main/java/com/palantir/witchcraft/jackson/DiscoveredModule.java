/*
 * Jackson module that registers DiscoveredDeserializer for Discovered, and is added to the default
 * YAML mapper.
 */
package com.palantir.witchcraft.jackson;

import com.fasterxml.jackson.databind.module.SimpleModule;

final class DiscoveredModule extends SimpleModule {
    private static final long serialVersionUID = 1L;

    DiscoveredModule() {
        addDeserializer(Discovered.class, new DiscoveredDeserializer());
    }
}
