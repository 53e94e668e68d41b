/*
 * Checks that JvmMetrics registers the GC bytes-collected meter and the hiccup timer under names
 * carrying the libraryName, libraryVersion and javaVersion tags. It also checks that the registry
 * holds the very instances the accessors return.
 */
package com.palantir.witchcraft.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.palantir.tritium.metrics.registry.DefaultTaggedMetricRegistry;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import org.junit.jupiter.api.Test;

class JvmMetricsTest {

    /** Jobs 59-60: the metrics register under their names with the library and Java tags. */
    @Test
    void registersMetricsUnderTheirNamesAndTags() {
        TaggedMetricRegistry registry = new DefaultTaggedMetricRegistry();
        JvmMetrics metrics = JvmMetrics.of(registry);
        // collector and memoryPool become two more safe tags on top of the three common ones.
        Meter collected = metrics.gcBytesCollected().collector("G1-Young").memoryPool("Eden").build();
        Timer hiccup = metrics.threadsHiccup();

        // containsEntry compares both the full tagged name and the metric instance, so a name
        // missing any tag fails the match.
        assertThat(registry.getMetrics())
                .containsEntry(
                        name("jvm.gc.bytes.collected")
                                .putSafeTags("collector", "G1-Young")
                                .putSafeTags("memoryPool", "Eden")
                                .build(),
                        collected)
                .containsEntry(name("jvm.threads.hiccup").build(), hiccup);
    }

    /**
     * javaVersion is read from the running JVM, so the expected name matches whichever runtime
     * executes the test.
     */
    private static MetricName.Builder name(String safeName) {
        return MetricName.builder()
                .safeName(safeName)
                .putSafeTags("libraryName", "witchcraft")
                .putSafeTags("libraryVersion", "4.237.0")
                .putSafeTags("javaVersion", System.getProperty("java.version"));
    }
}
