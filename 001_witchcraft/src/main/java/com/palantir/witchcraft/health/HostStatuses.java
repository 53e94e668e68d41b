/*
 * Supplies a service status for each host whose metrics were updated within the last five minutes,
 * wrapping each one in HostMetricsServiceStatus. The supplier is queried on every call, so the
 * result reflects the registry at call time.
 */
package com.palantir.witchcraft.health;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.okhttp.HostMetrics;
import com.palantir.conjure.java.okhttp.HostMetricsRegistry;
import com.palantir.sls.status.service.ServiceStatus;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Queries the {@link HostMetricsRegistry} to transform all host info as an active {@link ServiceStatus}.
 */
public final class HostStatuses implements Supplier<Collection<ServiceStatus>> {
    private final Supplier<Collection<HostMetrics>> hostMetrics;

    @VisibleForTesting
    HostStatuses(Supplier<Collection<HostMetrics>> hostMetrics) {
        this.hostMetrics = hostMetrics;
    }

    public static HostStatuses create(HostMetricsRegistry registry) {
        return new HostStatuses(registry::getMetrics);
    }

    @Override
    public Collection<ServiceStatus> get() {
        // The cutoff uses isAfter, so a host last updated exactly five minutes ago is left out.
        Instant fiveMinutesAgo = Instant.now().minus(5, ChronoUnit.MINUTES);
        // Each host gets a new status object that does not override equals, so collecting into a
        // set never merges two hosts.
        return hostMetrics.get().stream()
                .filter(metrics -> metrics.lastUpdate().isAfter(fiveMinutesAgo))
                .map(HostMetricsServiceStatus::new)
                .collect(Collectors.toSet());
    }
}
