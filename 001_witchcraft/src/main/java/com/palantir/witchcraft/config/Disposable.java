/*
 * Handle returned by a Refreshable subscription; dispose forwards to the library subscription.
 */
package com.palantir.witchcraft.config;

public interface Disposable {
    void dispose();
}
