package com.palantir.witchcraft;

import com.google.common.base.Suppliers;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Not a real concurrency primitive, but ends up being a fixed limit semaphore with a
 * slightly looser definition.
 *
 * In particular, we cannot guarantee strict bounds with a decreasing number of permits
 * because more permits may be being acquired than released while the limit is experiencing changes.
 * This works with no contention and the assumption that a limit change is applied atomically.
 */
class TokenSemaphore {
    private volatile int limit;
    private final AtomicInteger usedPermits = new AtomicInteger();

    TokenSemaphore(int limit) {
        setLimit(limit);
    }

    Optional<Token> acquire() {
        int newPermits = usedPermits.incrementAndGet();
        // The count is raised first and undone on failure, so a refused acquire briefly counts as
        // used. The >= 0 check refuses once the counter wraps past Integer.MAX_VALUE.
        if (newPermits <= limit && newPermits >= 0) {
            return Optional.of(new Token(usedPermits));
        } else {
            usedPermits.decrementAndGet();
            return Optional.empty();
        }
    }

    void setLimit(int newLimit) {
        // Lowering the limit does not revoke held tokens.
        limit = newLimit;
    }

    static class Token {
        private final Supplier<Integer> releaseAction;

        Token(AtomicInteger usedPermits) {
            // Memoized, so calling release twice frees only one permit.
            this.releaseAction = Suppliers.memoize(usedPermits::decrementAndGet);
        }

        void release() {
            releaseAction.get();
        }
    }
}
