// Stand-in for an outside library: a probe that reports the health of one part of the service.
package com.palantir.sls.status.health;

public interface HealthCheck {
    HealthCheckResult checkHealth();
}
