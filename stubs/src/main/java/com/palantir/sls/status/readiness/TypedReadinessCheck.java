// Stand-in for an outside library: a readiness check that names its own type.
package com.palantir.sls.status.readiness;

import com.palantir.sls.status.ReadinessCheckType;

public interface TypedReadinessCheck extends ReadinessCheck {
    ReadinessCheckType checkType();
}
