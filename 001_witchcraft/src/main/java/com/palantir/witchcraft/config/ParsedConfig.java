/*
 * Pairs a deserialized configuration of type S with its checksum, built positionally.
 */
package com.palantir.witchcraft.config;

import com.google.common.hash.HashCode;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
interface ParsedConfig<S> {

    @Value.Parameter
    S config();

    @Value.Parameter
    HashCode checksum();
}
