// Stand-in for an outside library: whether the metric log reporter also logs gauges.
package com.palantir.sls.logging.metric;

public enum IncludeGauges {
    YES,
    NO
}
