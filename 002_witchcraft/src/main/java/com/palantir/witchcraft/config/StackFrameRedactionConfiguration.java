/*
 * Holds two lists of string prefixes for stack-frame redaction as an immutable value generated by
 * Immutables, which Jackson also uses for serialization.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableStackFrameRedactionConfiguration.class)
@JsonSerialize(as = ImmutableStackFrameRedactionConfiguration.class)
public interface StackFrameRedactionConfiguration {
    /**
     * Immutables treats list attributes as optional, so a list that is never set builds as empty.
     */
    List<String> prefixBlacklist();
    List<String> prefixWhitelist();

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableStackFrameRedactionConfiguration.Builder {}
}
