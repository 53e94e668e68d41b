// Stand-in for an outside library: bytes allocated so far by a thread of this JVM.
package com.palantir.jvm.diagnostics;

public interface ThreadAllocatedBytesAccessor {
    /** Negative when unavailable, e.g. for a thread that is not alive. */
    long getAllocatedBytes(long threadId);
}
