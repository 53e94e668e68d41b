// Stand-in for an outside library: access to the JVM's DNS cache lifetime (type only, named by the native-image substitution).
package com.palantir.jvm.diagnostics;

public interface DnsCacheTtlAccessor {}
