// Stand-in for an outside library: turns a value into span tags.
package com.palantir.tracing;

public interface TagTranslator<S> {

    <T> void translate(TagAdapter<T> adapter, T target, S data);

    interface TagAdapter<T> {
        void tag(T target, String key, String value);
    }
}
