/*
 * Keeps a live map from client name to TokenSemaphore that mirrors a refreshable map of permit
 * counts. Each update removes clients that are no longer configured, changes the limit of existing
 * semaphores, and creates semaphores for new clients. The updates are synchronized, so two
 * refreshes never interleave. Lookups read the concurrent map without locking.
 */
package com.palantir.witchcraft;

import com.palantir.witchcraft.config.Refreshable;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class ConfigurableUserAgentLimiter {
    private final ConcurrentMap<String, TokenSemaphore> perClientLimiters = new ConcurrentHashMap<>();

    ConfigurableUserAgentLimiter(Refreshable<Map<String, Integer>> clientPermits) {
        clientPermits.subscribe(this::onUpdate);
    }

    /**
     * An empty map lets the handler skip parsing the User-Agent header entirely.
     */
    boolean isInactive() {
        return perClientLimiters.isEmpty();
    }

    Optional<TokenSemaphore> getLimitForClient(String clientId) {
        return Optional.ofNullable(perClientLimiters.get(clientId));
    }

    private synchronized void onUpdate(Map<String, Integer> clientPermits) {
        // Removing keys while iterating is allowed on a ConcurrentHashMap key set, whose iteration
        // is weakly consistent.
        perClientLimiters.keySet().forEach(clientId -> {
            if (!clientPermits.containsKey(clientId)) {
                perClientLimiters.remove(clientId);
            }
        });
        clientPermits.forEach((clientId, limit) -> {
            // An existing semaphore is kept and only its limit is changed, so tokens already
            // handed out stay tied to the same instance.
            perClientLimiters.compute(clientId, (_key, value) -> Optional.ofNullable(value)
                    .map(tokenSemaphore -> {
                        tokenSemaphore.setLimit(limit);
                        return tokenSemaphore;
                    })
                    .orElseGet(() -> new TokenSemaphore(limit)));
        });
    }
}
