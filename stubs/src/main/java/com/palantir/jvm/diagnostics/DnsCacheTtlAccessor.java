// Stand-in for an outside library: access to the JVM's DNS cache lifetime. Only the type is used here (by the
// native-image substitution), so it has no members.
package com.palantir.jvm.diagnostics;

public interface DnsCacheTtlAccessor {}
