/*
 * Tests the registry factories in Metrics. Both tagged variants must include the JVM metrics and
 * mirror Tritium's shared singleton registry. The exemplar variant must back each histogram with
 * its own exemplar reservoir, and the other variant must not. A Dropwizard registry added to a
 * tagged one must stay visible there, including metrics created after it was added. Histogram does
 * not expose its reservoir, so it is read through reflection.
 */
package com.palantir.witchcraft.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Reservoir;
import com.codahale.metrics.SharedMetricRegistries;
import com.palantir.tritium.metrics.registry.LockFreeExponentiallyDecayingReservoirWithExemplars;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.SharedTaggedMetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class MetricsTest {

    /** Job 58: the registry Witchcraft.Builder creates holds the JVM metrics and the Tritium singleton. */
    @Test
    void taggedRegistriesHoldJvmMetricsAndTheTritiumSingleton() {
        // The counter is created in the singleton before either registry exists, and each registry
        // is expected to show it under registry=tritium-singleton.
        MetricName singletonMetric = MetricName.builder().safeName("metrics-test.singleton").build();
        Counter counter = SharedTaggedMetricRegistries.getSingleton().counter(singletonMetric);
        // The same two assertions run against both factories.
        for (TaggedMetricRegistry registry :
                new TaggedMetricRegistry[] {Metrics.createTaggedMetricRegistryWithExemplars(),
                        Metrics.createTaggedMetricRegistry()}) {
            assertThat(registry.getMetrics().keySet())
                    .extracting(MetricName::safeName)
                    .contains("jvm.memory.heap.used", "jvm.gc.count", "jvm.threads.count");
            assertThat(registry.getMetrics())
                    .containsEntry(tagged("metrics-test.singleton", "tritium-singleton"), counter);
        }
    }

    /** Job 58: exemplars on gives each histogram and timer its own exemplar reservoir; off gives none. */
    @Test
    void exemplarsOnAndOff() throws Exception {
        TaggedMetricRegistry with = Metrics.createTaggedMetricRegistryWithExemplars();
        Reservoir first = reservoir(with.histogram(MetricName.builder().safeName("a").build()));
        // A second histogram checks that reservoirs are created per metric, not shared, through
        // isNotSameAs.
        Reservoir second = reservoir(with.histogram(MetricName.builder().safeName("b").build()));
        assertThat(first).isInstanceOf(LockFreeExponentiallyDecayingReservoirWithExemplars.class);
        assertThat(second).isInstanceOf(LockFreeExponentiallyDecayingReservoirWithExemplars.class)
                .isNotSameAs(first);

        TaggedMetricRegistry without = Metrics.createTaggedMetricRegistry();
        assertThat(reservoir(without.histogram(MetricName.builder().safeName("a").build())))
                .isNotInstanceOf(LockFreeExponentiallyDecayingReservoirWithExemplars.class);
    }

    /** Job 58: Dropwizard metrics show live in the tagged registry under registry=codahale. */
    @Test
    void bridgesDropwizardRegistryUnderTaggedName() {
        MetricRegistry first = Metrics.createDefaultRegistry();
        MetricRegistry second = Metrics.createDefaultRegistry();
        // The second call's registry is expected not to be the one SharedMetricRegistries reports
        // as its default.
        assertThat(SharedMetricRegistries.getDefault()).isNotSameAs(second);

        TaggedMetricRegistry tagged = Metrics.createTaggedMetricRegistry();
        // One counter is created before the registries are linked and one after. Both are expected
        // in the tagged view, so the link must be live rather than a one-time copy.
        Counter before = first.counter("my.counter");
        Metrics.addCodahaleToTaggedMetricRegistry(tagged, first);
        Counter after = first.counter("my.later.counter");

        assertThat(tagged.getMetrics())
                .containsEntry(tagged("my.counter", "codahale"), before)
                .containsEntry(tagged("my.later.counter", "codahale"), after);
    }

    private static MetricName tagged(String name, String registry) {
        return MetricName.builder().safeName(name).putSafeTags("registry", registry).build();
    }

    private static Reservoir reservoir(Histogram histogram) throws ReflectiveOperationException {
        // Reads the private reservoir field of Dropwizard's Histogram, so this helper depends on
        // that field name.
        Field field = Histogram.class.getDeclaredField("reservoir");
        field.setAccessible(true);
        return (Reservoir) field.get(histogram);
    }
}
