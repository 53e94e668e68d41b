// Stand-in for an outside library: CPU time used so far by a thread of this JVM.
package com.palantir.jvm.diagnostics;

public interface ThreadCpuTimeAccessor {
    /** -1 when unavailable, e.g. for a thread that is not alive. */
    long getCpuTimeNanoseconds(long threadId);
}
