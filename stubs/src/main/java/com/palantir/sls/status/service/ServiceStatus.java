// Stand-in for an outside library: the observed health of one remote service node.
package com.palantir.sls.status.service;

public interface ServiceStatus {
    String serviceName();

    ServiceIdentifier serviceIdentifier();

    boolean isHealthy();
}
