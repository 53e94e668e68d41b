// Stand-in for an outside library: list helpers used by generated conjure value types.
package com.palantir.conjure.java.lib.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ConjureCollections {
    private ConjureCollections() {}

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> newList(Iterable<? extends T> iterable) {
        List<T> list = new ArrayList<>();
        addAll(list, iterable);
        return list;
    }

    public static <T> void addAll(Collection<T> target, Iterable<? extends T> source) {
        if (source instanceof Collection) {
            target.addAll((Collection<? extends T>) source);
        } else {
            source.forEach(target::add);
        }
    }

    public static <T> List<T> unmodifiableList(List<T> list) {
        return Collections.unmodifiableList(list);
    }
}
