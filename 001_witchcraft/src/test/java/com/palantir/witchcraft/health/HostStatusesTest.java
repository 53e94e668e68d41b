/*
 * Tests that HostStatuses feeds host metrics into a ServiceDependencyHealthCheck. The check lists
 * recently updated hosts per service and marks a host UNHEALTHY when its failures outweigh its
 * successes. Meters run on a fake clock that reads the nanos field, so their rates can be moved
 * forward without waiting. One source is a real HostMetricsRegistry holding a single successful
 * call, and the other is a fixed list of fake hosts. Both are registered on one check and the
 * combined result is asserted.
 */
package com.palantir.witchcraft.health;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Meter;
import com.palantir.conjure.java.okhttp.HostMetrics;
import com.palantir.conjure.java.okhttp.HostMetricsRegistry;
import com.palantir.sls.spec.health.HealthState;
import com.palantir.sls.status.health.HealthCheckResult;
import com.palantir.sls.status.service.ServiceDependencyHealthCheck;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HostStatusesTest {
    /**
     * Fake clock time in nanoseconds; raising it lets meter rates tick without sleeping.
     */
    private long nanos;
    private final Clock clock = new Clock() {
        @Override
        public long getTick() {
            return nanos;
        }
    };

    @Test
    void serviceDependencyCheckListsRecentHostsAndWhetherTheyFailMoreThanTheySucceed() {
        HostMetricsRegistry hostMetrics = new HostMetricsRegistry();
        hostMetrics.record("foo", "foo-host", 8443, 200, 1_000);
        Instant now = Instant.now();
        List<HostMetrics> hosts = List.of(
                host("server-errors", 1, 2, 0, now),
                host("io-errors", 1, 0, 2, now),
                host("even", 1, 1, 1, now),
                host("stale", 0, 5, 5, now.minusSeconds(6 * 60)));
        // Advancing past one tick folds the marks made above into each fake meter's rates before
        // the check reads them.
        nanos += 6_000_000_000L; // the meters' rates update every 5 seconds

        HealthCheckResult result = new ServiceDependencyHealthCheck()
                .register(HostStatuses.create(hostMetrics))
                .register(new HostStatuses(() -> hosts))
                .checkHealth();
        // WARNING overall because at least one host is UNHEALTHY; hosts are keyed "hostname:port"
        // under their service name.
        assertThat(result.state()).isEqualTo(HealthState.WARNING);
        // server-errors has 2 server errors against 1 success and io-errors 2 I/O errors against
        // 1, so both are UNHEALTHY; even has 1 of each, and a tie stays HEALTHY.
        assertThat(result.params()).isEqualTo(Map.of(
                "foo", Map.of("foo-host:8443", "HEALTHY"),
                "svc", Map.of("server-errors:443", "UNHEALTHY", "io-errors:443", "UNHEALTHY", "even:443", "HEALTHY")));
    }

    /**
     * Builds a fake host of service "svc" on port 443, with one meter per outcome, each marked the
     * given number of times.
     */
    private HostMetrics host(String hostname, int ok, int serverErrors, int ioErrors, Instant lastUpdate) {
        return new FakeHost("svc", hostname, 443, meter(ok), meter(serverErrors), meter(ioErrors), lastUpdate);
    }

    private Meter meter(int marks) {
        Meter meter = new Meter(clock);
        meter.mark(marks);
        return meter;
    }

    /**
     * The record's accessors carry the names of HostMetrics' methods, so the record implements the
     * interface with no body.
     */
    private record FakeHost(String serviceName, String hostname, int port, Meter get2xx, Meter get5xx,
            Meter getIoExceptions, Instant lastUpdate) implements HostMetrics {}
}
