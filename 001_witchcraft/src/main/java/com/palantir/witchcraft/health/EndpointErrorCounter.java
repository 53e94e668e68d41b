/*
 * Counts consecutive failures only until the first success. After any success, failures are no
 * longer counted and the count stays zero for good, so only endpoints failing since startup can
 * cross a threshold.
 */
package com.palantir.witchcraft.health;

import java.util.concurrent.atomic.AtomicInteger;

final class EndpointErrorCounter {
    private volatile boolean didEverSucceed = false;
    private final AtomicInteger consecutiveErrorCount = new AtomicInteger(0);

    int errorCount() {
        return consecutiveErrorCount.get();
    }

    void markSuccess() {
        didEverSucceed = true;
        consecutiveErrorCount.set(0);
    }

    void markFailure() {
        if (!didEverSucceed) {
            consecutiveErrorCount.getAndIncrement();
        }
    }
}
