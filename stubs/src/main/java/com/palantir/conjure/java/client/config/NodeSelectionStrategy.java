// Stand-in for an outside library: how a client picks one of a service's URIs for each request.
package com.palantir.conjure.java.client.config;

public enum NodeSelectionStrategy {
    /** Keep using one node until it fails, then move to another (nodes shuffled at start). */
    PIN_UNTIL_ERROR,
    /** As PIN_UNTIL_ERROR, in the configured order. */
    PIN_UNTIL_ERROR_WITHOUT_RESHUFFLE,
    /** Spread requests over all nodes in turn. */
    ROUND_ROBIN
}
