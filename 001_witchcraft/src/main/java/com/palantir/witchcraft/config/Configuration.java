package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.common.hash.Hashing;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.config.crypto.jackson.EncryptedConfigMapperUtils;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeUncheckedIoException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import com.palantir.tracing.Tracers;
import com.palantir.tritium.metrics.MetricRegistries;
import com.palantir.tritium.metrics.registry.SharedTaggedMetricRegistries;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.jackson.WitchcraftObjectMappers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.zip.GZIPInputStream;

import org.immutables.value.Value;

/**
 * The Witchcraft configuration, consisting of an immutable {@linkplain InstallConfiguration install config} and a
 * mutable {@linkplain RuntimeConfiguration runtime config}. Each config may be implemented by a custom class, or the
 * default {@link DefaultInstallConfiguration} and {@link DefaultRuntimeConfiguration}.
 */
@Value.Immutable
public interface Configuration<I, R> {

    /**
     * Returns the install configuration.
     */
    I install();

    /**
     * Returns the runtime configuration. This may be a {@link DefaultRefreshable} to enable dynamic
     * configuration updates.
     */
    Refreshable<R> runtime();

    /**
     * Set only when the builder reads runtime config from a file. It is empty for both of()
     * factories and for an explicit runtime config.
     */
    Optional<ConfigObserver> configObserver();

    /**
     * Returns an immutable {@link Configuration} with the given configurations.
     */
    static <I, R> Configuration<I, R> of(I install, R runtime) {
        // No observer is set here, so configObserver() is empty.
        return ImmutableConfiguration.<I, R>builder()
                .runtime(Refreshable.only(runtime))
                .install(install)
                .build();
    }

    /**
     * Returns a {@link Configuration} with the given configurations. The runtime configuration will be observed and
     * updates will be applied.
     */
    static <I, R> Configuration<I, R> of(I install, Refreshable<R> runtime) {
        return ImmutableConfiguration.<I, R>builder()
                .runtime(runtime)
                .install(install)
                .build();
    }

    /**
     * Exposes the reload executor, the last reload failure and the watched path, so callers can
     * inspect or stop background reloading.
     */
    @Value.Immutable
    abstract class ConfigObserver {
        /**
         * Holds the most recent deserialization failure. It is null once a later parse succeeds.
         */
        public abstract AtomicReference<Throwable> runtimeConfigThrowable();

        public abstract ScheduledExecutorService executor();

        public abstract Path runtimeConfigPath();

        protected ConfigObserver() {}

        public static ImmutableConfigObserver.Builder builder() {
            return ImmutableConfigObserver.builder();
        }
    }

    /**
     * Returns a {@link Configuration.Builder} to build a {@link Configuration} from an install and runtime
     * configuration.
     */
    static <I, R> Builder<I, R> builder(Class<I> installClass, Class<R> runtimeClass) {
        return new Builder<>(installClass, runtimeClass);
    }

    /**
     * Returns a {@link Configuration.Builder} to build a {@link Configuration} from an
     * {@linkplain DefaultInstallConfiguration default install} and {@linkplain DefaultRuntimeConfiguration default
     * runtime configuration}.
     */
    static Builder<InstallConfiguration, RuntimeConfiguration> builder() {
        return new Builder<>(InstallConfiguration.class, RuntimeConfiguration.class);
    }

    /**
     * A builder for creating a {@link Configuration} from provided configurations or files.
     * The config builder is capable of parsing plain YAML or gzip-compressed YAML files.
     *
     * @param <I> the install configuration type
     * @param <R> the runtime configuration type
     */
    final class Builder<I, R> {

        private static final SafeLogger log = SafeLoggerFactory.get(Builder.class);
        /**
         * The runtime file is polled once per second.
         */
        private static final Duration REFRESH_INTERVAL = Duration.ofSeconds(1);

        /**
         * Relative to the process working directory. The same applies to the runtime path.
         */
        private Path installConfigPath = Path.of("var/conf/install.yml");
        private Optional<I> explicitInstallConfig = Optional.empty();
        private Path runtimeConfigPath = Path.of("var/conf/runtime.yml");
        private Optional<Refreshable<? extends R>> explicitRuntimeConfig = Optional.empty();
        private final Class<I> installClass;
        private final Class<R> runtimeClass;
        /**
         * Not final: mapper(UnaryOperator) replaces it, while mapper(Consumer) mutates the shared
         * instance in place.
         */
        private YAMLMapper mapper;
        private TaggedMetricRegistry taggedMetrics;

        public Builder(Class<I> installClass, Class<R> runtimeClass) {
            this.installClass = installClass;
            this.runtimeClass = runtimeClass;
            this.mapper = WitchcraftObjectMappers.createDefaultYamlMapper();
            this.taggedMetrics = SharedTaggedMetricRegistries.getSingleton();
        }

        private Builder(
                Class<I> installClass,
                Class<R> runtimeClass,
                Path installConfigPath,
                Path runtimeConfigPath,
                Optional<I> explicitInstallConfig,
                Optional<Refreshable<? extends R>> explicitRuntimeConfig,
                YAMLMapper mapper,
                TaggedMetricRegistry taggedMetrics) {
            this.installClass = installClass;
            this.runtimeClass = runtimeClass;
            this.installConfigPath = installConfigPath;
            this.runtimeConfigPath = runtimeConfigPath;
            this.explicitInstallConfig = explicitInstallConfig;
            this.explicitRuntimeConfig = explicitRuntimeConfig;
            this.mapper = mapper;
            this.taggedMetrics = taggedMetrics;
        }

        /**
         * Returns a new builder with the same settings. The mapper object is shared, so later
         * in-place mapper changes on either builder affect both.
         */
        public <I2 extends I> Builder<I2, R> withInstallClass(Class<I2> installClass2) {
            return new Builder<>(
                    installClass2,
                    runtimeClass,
                    installConfigPath,
                    runtimeConfigPath,
                    explicitInstallConfig.map(installClass2::cast),
                    explicitRuntimeConfig,
                    mapper,
                    taggedMetrics);
        }

        /**
         * The same rules as withInstallClass apply: settings are copied and the mapper instance is
         * shared.
         */
        public <R2 extends R> Builder<I, R2> withRuntimeClass(Class<R2> runtimeClass2) {
            return new Builder<>(
                    installClass,
                    runtimeClass2,
                    installConfigPath,
                    runtimeConfigPath,
                    explicitInstallConfig,
                    explicitRuntimeConfig.map(x -> x.map(runtimeClass2::cast)),
                    mapper,
                    taggedMetrics);
        }

        /** Use the given file as the install configuration. */
        public Builder<I, R> install(File file) {
            this.installConfigPath = file.toPath();
            return this;
        }

        /** Use the given file as the install configuration. */
        public Builder<I, R> install(String path) {
            this.installConfigPath = Path.of(path);
            return this;
        }

        /** Use the given config as the install configuration. */
        public Builder<I, R> install(I config) {
            this.explicitInstallConfig = Optional.of(config);
            return this;
        }

        /** Use the given file as the runtime configuration. */
        public Builder<I, R> runtime(File file) {
            this.runtimeConfigPath = file.toPath();
            return this;
        }

        /** Use the given file as the runtime configuration. */
        public Builder<I, R> runtime(String path) {
            this.runtimeConfigPath = Path.of(path);
            return this;
        }

        /** Use the given config as the runtime configuration. */
        public Builder<I, R> runtime(Refreshable<? extends R> config) {
            this.explicitRuntimeConfig = Optional.of(config);
            return this;
        }

        /**
         * Modify the {@link ObjectMapper} in-place used to parse the input configuration files. The default mapper
         * returned by {@link WitchcraftObjectMappers#createDefaultYamlMapper()} will be automatically created.
         */
        public Builder<I, R> mapper(Consumer<ObjectMapper> modifier) {
            // Mutates in place. Builders derived earlier through withInstallClass or
            // withRuntimeClass see this change.
            modifier.accept(mapper);
            return this;
        }

        /**
         * An alternative to {@link #mapper(Consumer)} that allows the mapper to be replaced wholesale. Note that a
         * default mapper produced by {@link WitchcraftObjectMappers#createDefaultYamlMapper()} will already be loaded
         * with a series of default modules.
         */
        public Builder<I, R> mapper(UnaryOperator<YAMLMapper> modifier) {
            // Replaces the mapper only on this builder. Builders derived earlier keep the previous
            // instance.
            this.mapper = modifier.apply(mapper);
            return this;
        }

        /** Use the given registry to record thread pool metrics for the background thread used to reload the runtime config. */
        public Builder<I, R> taggedMetrics(TaggedMetricRegistry value) {
            // Null is rejected here, so the registry is never null when the executor is
            // instrumented.
            this.taggedMetrics = Preconditions.checkNotNull(value, "TaggedMetricRegistry");
            return this;
        }

        /**
         * Build the {@link Configuration}. This reads in the configured install configuration file immediately.
         * The runtime configuration file, if an explicit runtime configuration wasn't set, will be watched.
         */
        public Configuration<I, R> build() {
            return build(() -> {
                // A single daemon thread, so the reload poller never keeps the JVM alive on its
                // own.
                ScheduledExecutorService executor = Executors.newScheduledThreadPool(
                        1,
                        new ThreadFactoryBuilder()
                                .setDaemon(true)
                                .setNameFormat("config-reload-%d")
                                .build());
                // Metrics instrumentation wraps the raw executor first, and tracing wraps that
                // result, so each reload runs in a new trace.
                executor = MetricRegistries.instrument(taggedMetrics, executor, "config-reload");
                executor = Tracers.wrapWithNewTrace("config-reload", executor);
                return executor;
            });
        }

        /**
         * Build the {@link Configuration}. This reads in the configured install configuration file immediately.
         * The runtime configuration file, if an explicit runtime configuration wasn't set, will be watched.
         *
         * <p>This override allows the caller for more control over the config reload executor.
         */
        public Configuration<I, R> build(Supplier<ScheduledExecutorService> executorSupplier) {
            // The install config is read once, here. A missing file (neither plain nor .gz) fails
            // the build instead of being retried.
            I install = explicitInstallConfig.orElseGet(() -> {
                Source installSource = getSource(installConfigPath)
                        .orElseThrow(() -> new SafeIllegalArgumentException(
                                "Cannot find install configuration file", SafeArg.of("installConfigPath", installConfigPath)));
                return deserialize(installSource, installClass, mapper);
            });

            // The source is resolved once at build time. If the .gz file was chosen, a plain file
            // created later is not picked up.
            if (explicitRuntimeConfig.isEmpty()) {
                Source runtimeSource = getSource(runtimeConfigPath)
                        .orElseThrow(() -> new SafeIllegalArgumentException(
                                "Cannot find runtime configuration file",
                                SafeArg.of("runtimeConfigPath", runtimeConfigPath)));

                // here, we keep track of the previous parsed runtime configuration and detect if runtime.yml's contents changed
                AtomicReference<ParsedConfig<R>> previousParsedConfig = new AtomicReference<>();
                // A non-null value means the last refresh failed. That forces the next poll to
                // re-parse even when the checksum is unchanged.
                AtomicReference<Throwable> runtimeConfigThrowable = new AtomicReference<>();

                // The supplier is called only on this branch; an explicit runtime config never
                // creates an executor.
                ScheduledExecutorService executor = executorSupplier.get();

                Refreshable<R> rawRuntime = Refreshable.create(
                        () -> getRuntimeConfig(runtimeSource, previousParsedConfig, runtimeConfigThrowable),
                        e -> {
                            // Recording the failure and clearing the previous config together make
                            // the next poll deserialize again. Until then the last good value
                            // stays current.
                            runtimeConfigThrowable.set(e);
                            previousParsedConfig.set(null);
                            log.error(
                                    "Could not deserialize runtime config from disk, blocking runtime config update",
                                    SafeArg.of("runtimeConfigPath", runtimeConfigPath),
                                    e);
                        },
                        executor,
                        REFRESH_INTERVAL);

                return ImmutableConfiguration.<I, R>builder()
                        .runtime(rawRuntime)
                        .install(install)
                        .configObserver(ConfigObserver.builder()
                                .executor(executor)
                                .runtimeConfigThrowable(runtimeConfigThrowable)
                                .runtimeConfigPath(runtimeConfigPath)
                                .build())
                        .build();
            } else {
                // map(x -> x) only widens Refreshable<? extends R> to Refreshable<R>. No observer
                // or executor is attached.
                return Configuration.of(install, explicitRuntimeConfig.get().map(x -> x));
            }
        }

        /**
         * Get the configuration source at the given path, falling back to a gzipped sibling file with a
         * {@code .gz} suffix.
         */
        private Optional<Source> getSource(Path configPath) {
            // First check for plain-text files.
            if (Files.exists(configPath)) {
                // The plain file wins when both it and the .gz sibling exist.
                return Optional.of(Source.yml(configPath));
            }
            // Otherwise check for gzipped YAML files.
            Path parent = configPath.resolveSibling(configPath.getFileName() + ".gz");
            // The suffix is appended to the full file name, e.g. var/conf/runtime.yml becomes
            // var/conf/runtime.yml.gz.
            if (Files.exists(parent)) {
                return Optional.of(Source.ymlGz(parent));
            }
            return Optional.empty();
        }
        /**
         * This method compares runtime config we have with config on disk and returns selected version
         * If we have throwable set (a previous refresh failed) it will deserialize the config again even if checksums are equal
         *
         * @param runtimeConfigSource points to runtime.yml
         * @param previousParsedConfig atomic reference to previously read runtime config
         * @param runtimeConfigThrowable atomic reference holding the exception of the last failed refresh
         * @return runtime config
         */
        private R getRuntimeConfig(Source runtimeConfigSource, AtomicReference<ParsedConfig<R>> previousParsedConfig, AtomicReference<Throwable> runtimeConfigThrowable) {
            // The file is read in full on every poll. Only parsing is skipped when nothing
            // changed.
            ParsedConfig<R> previousConfig = previousParsedConfig.get();
            ReadConfig readConfig = read(runtimeConfigSource);
            // Parsing is skipped only if a previous config exists, the bytes hash the same, and no
            // failure is pending.
            if (previousConfig != null && previousConfig.checksum().equals(readConfig.checksum()) && runtimeConfigThrowable.get() == null) {
                log.debug("Runtime config has not changed",
                        SafeArg.of("checksum", readConfig.checksum()));
                return previousConfig.config();
            }


            // If this throws, the stored throwable and previous config stay as they were and the
            // exception propagates to the refresh error handler.
            ParsedConfig<R> currentConfig = deserialize(readConfig, runtimeClass, mapper);
            R deserializedRuntimeConfig = currentConfig.config();
            // Cleared only after a successful parse, so a failure stays recorded until the file
            // parses again.
            runtimeConfigThrowable.set(null);

            // If the reference changed since it was read, the new config is still returned but not
            // stored, and the next poll parses again.
            if (previousParsedConfig.compareAndSet(previousConfig, currentConfig)) {
                log.info(
                        "Runtime config has changed",
                        SafeArg.of("previousChecksum", previousConfig == null ? null : previousConfig.checksum()),
                        SafeArg.of("currentChecksum", currentConfig.checksum()));
            }

            return deserializedRuntimeConfig;
        }

        /** Supports reading plain-text or GZIPped YAML configuration files. */
        interface Source {

            /**
             * Callers must close the stream. read() does so with try-with-resources.
             */
            @MustBeClosed
            InputStream getInputStream() throws IOException;

            static Source yml(Path path) {
                return () -> Files.newInputStream(path);
            }

            static Source ymlGz(Path path) {
                // Closing the GZIP stream also closes the underlying file stream. Data is
                // decompressed on read.
                return () -> new GZIPInputStream(Files.newInputStream(path));
            }
        }
        /**
         * Computes in-memory murmur3_128 hash of the config data to avoid reloading runtime config on file changes without actual data changes
         *
         * @param source ({@link Source}) that points to runtime.yml file
         * @return {@link ReadConfig} that have data and checksum
         */
        private static ReadConfig read(Source source) {
            // For a .gz source the stream is already decompressed, so the checksum covers the YAML
            // bytes, not the compressed file.
            try (InputStream inputStream = source.getInputStream()) {
                byte[] bytes = inputStream.readAllBytes();
                // The bytes are decoded as UTF-8. The hash is taken over the raw bytes, so a
                // re-save with identical content does not trigger a reparse.
                return ImmutableReadConfig.of(new String(bytes, StandardCharsets.UTF_8), Hashing.murmur3_128().hashBytes(bytes));
            } catch (IOException e) {
                throw new SafeUncheckedIoException("Error reading config file", e);
            }
        }

        /** Parse the given {@link File} as YAML into the given type. */
        public static <T> T deserialize(File file, Class<T> clazz, ObjectMapper objectMapper) {
            // Always treats the file as plain YAML; no .gz fallback or decompression happens here.
            return deserialize(Source.yml(file.toPath()), clazz, objectMapper);
        }

        private static <T> T deserialize(Source source, Class<T> type, ObjectMapper mapper) {
            return deserialize(read(source), type, mapper).config();
        }

        private static <T> ParsedConfig<T> deserialize(ReadConfig readConfig, Class<T> type, ObjectMapper mapper) {
            try {
                return ImmutableParsedConfig.of(
                        EncryptedConfigMapperUtils.getConfig(readConfig.data(), type, mapper), readConfig.checksum());
            } catch (UnrecognizedPropertyException e) {
                throw new SafeUncheckedIoException(
                        "Unrecognized property in configuration", e, SafeArg.of("propertyName", e.getPropertyName()));
            } catch (MismatchedInputException e) {
                throw new SafeUncheckedIoException(
                        "Mismatched input in configuration", e, SafeArg.of("targetType", e.getTargetType()));
            } catch (IOException e) {
                throw new SafeUncheckedIoException("Error deserializing configuration", e);
            }
        }
    }
}
