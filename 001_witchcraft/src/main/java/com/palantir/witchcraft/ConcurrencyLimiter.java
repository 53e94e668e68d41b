/*
 * Counts outstanding leases for one identifier with a lock-free compare-and-set loop on a volatile
 * int. tryAcquire increments only while below maxLeases, and release decrements. The read-only
 * views (utilization, isEmpty, state) read the same counter without locking.
 */
package com.palantir.witchcraft;

import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;

import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A simple concurrency limiter.
 *
 * <p>Ensures no more than {@code maxLeases} leases are outstanding for the given identifier.
 */
final class ConcurrencyLimiter {

    /**
     * The updater performs atomic operations directly on the volatile reserved field named here,
     * so renaming the field breaks it at class load.
     */
    private static final AtomicIntegerFieldUpdater<ConcurrencyLimiter> reservedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ConcurrencyLimiter.class, "reserved");
    @Safe
    private final String identifier;

    private final int maxLeases;
    private volatile int reserved;

    ConcurrencyLimiter(@Safe String identifier, int maxLeases) {
        this.identifier = identifier;
        this.maxLeases = maxLeases;
    }

    /**
     * The loop retries when another thread changed the count between the read and the CAS. For
     * example, with maxLeases 2 and reserved 2 it returns false without changing anything.
     */
    boolean tryAcquire() {
        int reservedSnapshot;
        do {
            reservedSnapshot = reserved;
            if (reservedSnapshot >= maxLeases) {
                return false;
            }
        } while (!reservedUpdater.compareAndSet(this, reservedSnapshot, reservedSnapshot + 1));
        return true;
    }

    /**
     * The decrement is unconditional. Going from 1 to 0 returns true, which tells the caller the
     * identifier is now idle.
     */
    boolean release() {
        int decremented = reservedUpdater.decrementAndGet(this);
        return decremented <= 0;
    }

    @Safe
    String identifier() {
        return identifier;
    }

    int reserved() {
        return reserved;
    }

    /**
     * The division is done in floating point. For example, 3 reserved of 4 leases gives 0.75.
     */
    double utilization() {
        double reservedSnapshot = reserved();
        return reservedSnapshot / maxLeases;
    }

    boolean isEmpty() {
        return reserved() == 0;
    }

    List<Arg<?>> state() {
        // A single read keeps available and reserved consistent with each other in the reported
        // state.
        int reservedSnapshot = reserved();
        int available = maxLeases - reservedSnapshot;
        return List.of(
                SafeArg.of("identifier", identifier),
                SafeArg.of("available", available),
                SafeArg.of("reserved", reservedSnapshot),
                SafeArg.of("maxLeases", maxLeases));
    }
}
