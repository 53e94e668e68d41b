// Stand-in for an outside library: a thread dump, one entry per thread.
package com.palantir.sls.spec.logging;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import java.util.List;

/**
 * Compares by identity here, unlike the library's Conjure-generated class, which compares by
 * value.
 */
public final class ThreadDumpV1 {
    @JsonProperty("threads")
    private final List<ThreadInfoV1> threads;

    private ThreadDumpV1(List<ThreadInfoV1> threads) {
        this.threads = ImmutableList.copyOf(threads);
    }

    public static ThreadDumpV1 of(List<ThreadInfoV1> threads) {
        return new ThreadDumpV1(threads);
    }

    @Override
    public String toString() {
        return "ThreadDumpV1{threads: " + threads + "}";
    }
}
