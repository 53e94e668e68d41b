// Stand-in for an outside library: the state a health check reports.
package com.palantir.sls.spec.health;

public enum HealthState {
    /** Working as expected. */
    HEALTHY,
    /** Deliberately not taking work, e.g. waiting for another node. */
    DEFERRING,
    /** Working, but something needs attention. */
    WARNING,
    /** Not working. */
    ERROR
}
