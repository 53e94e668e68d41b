// Stand-in for an outside library: the name of a kind of readiness check.
package com.palantir.sls.status;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.Objects;

public final class ReadinessCheckType {
    private final String value;

    private ReadinessCheckType(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    @JsonCreator
    public static ReadinessCheckType of(String value) {
        return new ReadinessCheckType(value);
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ReadinessCheckType that && value.equals(that.value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
