// Stand-in for an outside library: reads the CPU shares granted to this process's container.
package com.palantir.jvm.diagnostics;

import java.util.OptionalLong;

public interface CpuSharesAccessor {
    /** Empty when the value cannot be read right now. */
    OptionalLong getCpuShares();
}
