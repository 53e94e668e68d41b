// Stand-in for an outside library: the handle that ends a refreshable subscription.
package com.palantir.refreshable;

public interface Disposable {

    /** Stops further notifications; calling it again does nothing. */
    void dispose();
}
