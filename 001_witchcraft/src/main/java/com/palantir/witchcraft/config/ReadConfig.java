package com.palantir.witchcraft.config;

import com.google.common.hash.HashCode;

import org.immutables.value.Value;

/**
 * Holds the raw config text with its checksum. With no builder, it is made only through of(data,
 * checksum).
 */
@Value.Immutable(builder = false)
interface ReadConfig {
    @Value.Parameter
    String data();

    @Value.Parameter
    HashCode checksum();
}
