/*
 * Adapts one host's client metrics to a service status. The identifier is built once from the
 * hostname and port, and the name is read from the metrics on each call.
 */
package com.palantir.witchcraft.health;

import com.palantir.conjure.java.okhttp.HostMetrics;
import com.palantir.sls.status.service.ServiceIdentifier;
import com.palantir.sls.status.service.ServiceStatus;

final class HostMetricsServiceStatus implements ServiceStatus {
    private final HostMetrics metrics;
    private final ServiceIdentifier serviceIdentifier;

    HostMetricsServiceStatus(HostMetrics metrics) {
        this.metrics = metrics;
        this.serviceIdentifier = ServiceIdentifier.from(metrics.hostname(), metrics.port());
    }

    @Override
    public String serviceName() {
        return metrics.serviceName();
    }

    @Override
    public ServiceIdentifier serviceIdentifier() {
        return serviceIdentifier;
    }

    @Override
    public boolean isHealthy() {
        return !highErrorRate();
    }

    private boolean highErrorRate() {
        // A host is unhealthy when the five-minute rate of 5xx responses or of IO exceptions
        // exceeds its 2xx rate. For example, 3/s 5xx against 2/s 2xx is unhealthy, while equal
        // rates, including all zero, count as healthy.
        boolean highServerError = metrics.get5xx().getFiveMinuteRate() > metrics.get2xx().getFiveMinuteRate();
        boolean highIoError = metrics.getIoExceptions().getFiveMinuteRate()
                > metrics.get2xx().getFiveMinuteRate();
        return highServerError || highIoError;
    }
}
