package com.palantir.witchcraft;

import com.google.common.annotations.Beta;

/** A recommended node selection strategy. */
public enum RecommendedNodeSelectionStrategy {
    PIN_UNTIL_ERROR,
    PIN_UNTIL_ERROR_WITHOUT_RESHUFFLE,
    BALANCED,
    /**
     * Marked beta, so it may change between releases.
     */
    @Beta
    BALANCED_RTT2;
}
