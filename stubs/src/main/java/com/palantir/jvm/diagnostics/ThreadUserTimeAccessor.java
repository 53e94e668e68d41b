// Stand-in for an outside library: access to user CPU time of a thread. Only the type is used here (by the
// native-image substitution), so it has no members.
package com.palantir.jvm.diagnostics;

public interface ThreadUserTimeAccessor {}
