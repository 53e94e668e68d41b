// Stand-in for an outside library: access to a thread's user CPU time (type only, named by the native-image substitution).
package com.palantir.jvm.diagnostics;

public interface ThreadUserTimeAccessor {}
