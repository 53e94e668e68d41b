// Stand-in for an outside library: the product (name and version) that diagnostic log lines come from.
package com.palantir.sls.logging;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

public final class Entity {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("version")
    private final String version;

    private Entity(String name, String version) {
        this.name = Objects.requireNonNull(name, "name");
        this.version = Objects.requireNonNull(version, "version");
    }

    public static Entity of(String productName, String productVersion) {
        return new Entity(productName, productVersion);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Entity
                && name.equals(((Entity) other).name)
                && version.equals(((Entity) other).version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return name + " " + version;
    }
}
