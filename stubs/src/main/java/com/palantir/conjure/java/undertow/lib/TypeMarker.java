// Stand-in for an outside library: captures a generic type, as in `new TypeMarker<List<String>>() {}`.
package com.palantir.conjure.java.undertow.lib;

import com.palantir.logsafe.Preconditions;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeMarker<T> {
    private final Type type;

    protected TypeMarker() {
        Type superclass = getClass().getGenericSuperclass();
        Preconditions.checkArgument(
                superclass instanceof ParameterizedType, "TypeMarker must be created with a type argument");
        this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TypeMarker{" + type.getTypeName() + "}";
    }
}
