// Stand-in for an outside library: a probe that tells whether the service is ready for traffic.
package com.palantir.sls.status.readiness;

import java.util.Set;

public interface ReadinessCheck {
    ReadinessCheckResult checkReadiness();

    /** Labels that change how a failure of this check is treated; none by default. */
    default Set<String> tags() {
        return Set.of();
    }
}
