// Stand-in for an outside library: the name of a kind of health check.
package com.palantir.sls.spec.health;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.Objects;

public final class CheckType {
    private final String value;

    private CheckType(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    @JsonCreator
    public static CheckType of(String value) {
        return new CheckType(value);
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof CheckType that && value.equals(that.value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
