// Stand-in for an outside library: a refreshable whose value is pushed by its owner.
package com.palantir.refreshable;

public interface SettableRefreshable<T> extends Refreshable<T> {

    /** Sets the value and notifies subscribers and mapped views, unless it equals the current one. */
    void update(T value);
}
