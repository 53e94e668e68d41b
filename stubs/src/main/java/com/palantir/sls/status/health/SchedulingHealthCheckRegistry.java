// Stand-in for an outside library: runs health checks on a schedule and keeps their latest results.
package com.palantir.sls.status.health;

import com.google.common.collect.ImmutableMap;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.sls.spec.health.CheckType;
import com.palantir.sls.spec.health.HealthState;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import javax.annotation.Nullable;

/**
 * Each check runs on the health-check executor when it is registered and then once per interval
 * (the interval is read again before every cycle). The supervising executor starts each cycle and
 * marks a check that is still running after a whole interval as timed out. {@link #runChecks()}
 * only reads the cached results.
 */
public final class SchedulingHealthCheckRegistry implements HealthCheckRegistry {
    private static final SafeLogger log = SafeLoggerFactory.get(SchedulingHealthCheckRegistry.class);

    private static final HealthCheckResult NOT_YET_RUN = HealthCheckResult.builder()
            .state(HealthState.ERROR)
            .message("Health check has not run yet")
            .build();

    private final ScheduledExecutorService healthCheckExecutor;
    private final ScheduledExecutorService supervisingExecutor;
    private final Supplier<Duration> checkRunInterval;
    private final Runnable onResultUpdate;
    private final ConcurrentMap<CheckType, ScheduledCheck> checks = new ConcurrentHashMap<>();

    private SchedulingHealthCheckRegistry(Builder builder) {
        this.healthCheckExecutor = Objects.requireNonNull(builder.healthCheckExecutor, "healthCheckExecutor");
        this.supervisingExecutor = Objects.requireNonNull(builder.supervisingExecutor, "supervisingExecutor");
        this.checkRunInterval = Objects.requireNonNull(builder.checkRunInterval, "checkRunInterval");
        this.onResultUpdate = builder.onResultUpdate;
        scheduleNextCycle();
    }

    @Override
    public void register(CheckType type, HealthCheck check) {
        Objects.requireNonNull(check, "check");
        ScheduledCheck scheduled = new ScheduledCheck(type, check);
        if (checks.putIfAbsent(type, scheduled) != null) {
            throw new IllegalArgumentException("A health check is already registered for type " + type);
        }
        scheduled.submit();
    }

    @Override
    public void register(String type, HealthCheck check) {
        register(CheckType.of(type), check);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends HealthCheck> T registerIfAbsent(CheckType type, Supplier<T> check) {
        ScheduledCheck[] created = new ScheduledCheck[1];
        ScheduledCheck scheduled = checks.computeIfAbsent(type, key -> {
            created[0] = new ScheduledCheck(key, Objects.requireNonNull(check.get(), "check"));
            return created[0];
        });
        if (created[0] != null) {
            created[0].submit();
        }
        return (T) scheduled.check;
    }

    @Override
    public Optional<HealthCheck> get(CheckType type) {
        return Optional.ofNullable(checks.get(type)).map(scheduled -> scheduled.check);
    }

    @Override
    public Map<CheckType, HealthCheckResult> runChecks() {
        ImmutableMap.Builder<CheckType, HealthCheckResult> results = ImmutableMap.builder();
        checks.forEach((type, scheduled) -> results.put(type, scheduled.latest));
        return results.buildOrThrow();
    }

    private void scheduleNextCycle() {
        Duration interval = checkRunInterval.get();
        try {
            supervisingExecutor.schedule(this::runCycle, interval.toNanos(), TimeUnit.NANOSECONDS);
        } catch (RejectedExecutionException e) {
            log.debug("Health checks are no longer scheduled because the executor has shut down", e);
        }
    }

    private void runCycle() {
        try {
            long timeoutNanos = checkRunInterval.get().toNanos();
            checks.values().forEach(scheduled -> scheduled.superviseAndSubmit(timeoutNanos));
        } catch (RuntimeException e) {
            log.error("Failed to schedule health checks", e);
        } finally {
            scheduleNextCycle();
        }
    }

    private void update(ScheduledCheck scheduled, HealthCheckResult result) {
        scheduled.latest = result;
        try {
            onResultUpdate.run();
        } catch (RuntimeException e) {
            log.error("Health check result listener failed", SafeArg.of("healthCheck", scheduled.type), e);
        }
    }

    private final class ScheduledCheck {
        private final CheckType type;
        private final HealthCheck check;
        private volatile HealthCheckResult latest = NOT_YET_RUN;

        /** The run that was submitted last; guarded by this. */
        @Nullable
        private Future<?> pending;

        /** When the pending run started, or 0 while it waits in the queue; guarded by this. */
        private long startedNanos;

        ScheduledCheck(CheckType type, HealthCheck check) {
            this.type = type;
            this.check = check;
        }

        synchronized void submit() {
            try {
                startedNanos = 0;
                pending = healthCheckExecutor.schedule(this::run, 0, TimeUnit.NANOSECONDS);
            } catch (RejectedExecutionException e) {
                log.debug("Health check not run because the executor has shut down", SafeArg.of("healthCheck", type));
            }
        }

        /** Submits a new run unless the last one is still waiting or running within its time. */
        synchronized void superviseAndSubmit(long timeoutNanos) {
            if (pending != null && !pending.isDone()) {
                if (startedNanos == 0 || System.nanoTime() - startedNanos < timeoutNanos) {
                    return;
                }
                pending.cancel(true);
                log.warn("Health check timed out", SafeArg.of("healthCheck", type));
                update(this, HealthCheckResult.builder()
                        .state(HealthState.ERROR)
                        .message("Health check timed out")
                        .build());
            }
            submit();
        }

        private void run() {
            synchronized (this) {
                startedNanos = System.nanoTime();
            }
            HealthCheckResult result;
            try {
                result = Objects.requireNonNull(check.checkHealth(), "Health check returned null");
            } catch (RuntimeException | Error e) {
                log.warn("Health check failed", SafeArg.of("healthCheck", type), e);
                result = HealthCheckResult.fromThrowable(e);
            }
            if (!Thread.currentThread().isInterrupted()) {
                update(this, result);
            }
        }
    }

    public static final class Builder {
        private ScheduledExecutorService healthCheckExecutor;
        private ScheduledExecutorService supervisingExecutor;
        private Supplier<Duration> checkRunInterval = () -> Duration.ofSeconds(60);
        private Runnable onResultUpdate = () -> {};

        public Builder() {}

        public Builder healthCheckExecutor(ScheduledExecutorService value) {
            this.healthCheckExecutor = value;
            return this;
        }

        public Builder supervisingExecutor(ScheduledExecutorService value) {
            this.supervisingExecutor = value;
            return this;
        }

        public Builder checkRunInterval(Supplier<Duration> value) {
            this.checkRunInterval = value;
            return this;
        }

        public Builder onResultUpdate(Runnable value) {
            this.onResultUpdate = value;
            return this;
        }

        public SchedulingHealthCheckRegistry build() {
            return new SchedulingHealthCheckRegistry(this);
        }
    }
}
