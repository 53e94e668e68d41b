/*
 * Pins two sets of derived sizes, along with the build-time checks that reject inconsistent
 * values. The first is the processor count that ContainerResources makes up from container CPU
 * shares, read back through the processors helper, which wraps fixed shares in a
 * CpuSharesAccessor. The second is the thread, connection and I/O sizes that ServerConfiguration
 * derives from a processor count.
 */
package com.palantir.witchcraft.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.palantir.jvm.diagnostics.CpuSharesAccessor;

import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class ServerConfigurationTest {

    @Test
    void containerCpuSharesGiveProcessorCount() {
        // A lookup function for an environment in which CONTAINER is defined. The empty map used
        // below models one without it, and that yields no count.
        ContainerResources.Environment container = Map.of("CONTAINER", "")::get;
        // Worked cases: 4096 shares give 4, and 3000 gives 2 after rounding down. 1024 gives 2
        // rather than 1, so two is the floor, and 8192 shares are capped by the 3 available
        // processors.
        assertThat(processors(OptionalLong.of(4096), container, 16)).hasValue(4);
        assertThat(processors(OptionalLong.of(3000), container, 16)).hasValue(2);
        assertThat(processors(OptionalLong.of(1024), container, 16)).hasValue(2);
        assertThat(processors(OptionalLong.of(8192), container, 3)).hasValue(3);
        // Shares that cannot be read count as one processor's worth.
        assertThat(processors(OptionalLong.empty(), container, 16)).hasValue(2);
        assertThat(processors(OptionalLong.of(4096), Map.<String, String>of()::get, 16)).isEmpty();
        // With no accessor at all there is no count, even inside a container.
        assertThat(ContainerResources.create(Optional.empty(), container, 16).getSyntheticCpuSharesProcessorCount())
                .isEmpty();
    }

    @Test
    void poolSizesFollowProcessorsAndConfiguredValues() {
        // At four processors the values are 8 minimum and 80 maximum threads per processor, and 20
        // connections per maximum thread. Each source gets a fifth of those connections, and there
        // is one I/O thread per processor.
        ServerConfiguration four = ServerConfiguration.builder().processors(4).build();
        assertThat(four.minThreads()).isEqualTo(32);
        assertThat(four.maxThreads()).isEqualTo(320);
        assertThat(four.maxConnections()).isEqualTo(6400);
        assertThat(four.maxConnectionsPerSource()).isEqualTo(1280);
        assertThat(four.ioThreads()).isEqualTo(4);

        // At sixteen processors the minimum still scales at 8 per processor, but the maximum is
        // 640 rather than 16 times 80.
        ServerConfiguration sixteen = ServerConfiguration.builder().processors(16).build();
        assertThat(sixteen.minThreads()).isEqualTo(128);
        assertThat(sixteen.maxThreads()).isEqualTo(640);

        // A fifth of 4 connections is below one, yet the per-source limit comes out as 1. With no
        // maxConnections given, 10 threads give 20 times 10, which is 200.
        ServerConfiguration small = ServerConfiguration.builder().processors(1).maxThreads(10).maxConnections(4).build();
        assertThat(small.maxConnectionsPerSource()).isEqualTo(1);
        assertThat(ServerConfiguration.builder().processors(1).maxThreads(10).build().maxConnections()).isEqualTo(200);

        // Four processors imply a minimum of 32 threads, which is above the configured 16.
        assertThatThrownBy(() -> ServerConfiguration.builder().processors(4).maxThreads(16).build())
                .hasMessageContaining("minThreads must be less than or equal to maxThreads");
        // 256 lies outside the 0 to 255 range of a single byte.
        assertThatThrownBy(() -> ServerConfiguration.builder().processors(4).trafficClass(256).build())
                .hasMessageContaining("trafficClass must be single byte value");
        assertThatThrownBy(() -> ServerConfiguration.builder().type("jetty").build())
                .hasMessageContaining("server type must be undertow");
    }

    private static OptionalInt processors(
            OptionalLong shares, ContainerResources.Environment env, int availableProcessors) {
        CpuSharesAccessor accessor = () -> shares;
        return ContainerResources.create(Optional.of(accessor), env, availableProcessors)
                .getSyntheticCpuSharesProcessorCount();
    }
}
