// Stand-in for an outside library: access to total time the JVM spent in safepoints. Only the type is used here (by the
// native-image substitution), so it has no members.
package com.palantir.jvm.diagnostics;

public interface SafepointTimeAccessor {}
