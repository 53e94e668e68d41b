// Stand-in for an outside library: samples new traces with a fixed probability.
package com.palantir.tracing;

import com.google.common.base.Preconditions;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomSampler implements TraceSampler {
    private final double rate;

    private RandomSampler(double rate) {
        this.rate = rate;
    }

    public static RandomSampler create(double rate) {
        Preconditions.checkArgument(rate >= 0 && rate <= 1, "rate must be between 0 and 1: %s", rate);
        return new RandomSampler(rate);
    }

    @Override
    public boolean sample() {
        return rate > 0 && ThreadLocalRandom.current().nextDouble() < rate;
    }

    @Override
    public String toString() {
        return "RandomSampler{rate=" + rate + '}';
    }
}
