/*
 * Names the empty-gzip-file gauge and registers gauges in a tagged metric registry.
 * emptyGzipFileInLogDirectory returns a new two-stage builder: logType must be set first, and then
 * build registers a gauge or buildMetricName returns only the name. Every name carries the log
 * type plus fixed library-name, library-version and Java-version tags.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Gauge;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

final class LoggingMetrics {

    /**
     * Read once at class load from the java.version system property, or "unknown" if the property
     * is unset.
     */
    private static final String JAVA_VERSION = System.getProperty("java.version", "unknown");

    private static final String LIBRARY_NAME = "witchcraft";
    private static final String LIBRARY_VERSION = "4.237.0";
    private final TaggedMetricRegistry registry;

    private LoggingMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    /**
     * A null registry is rejected here, before any builder can use it.
     */
    static LoggingMetrics of(TaggedMetricRegistry registry) {
        return new LoggingMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    EmptyGzipFileInLogDirectoryBuilderLogTypeStage emptyGzipFileInLogDirectory() {
        return new EmptyGzipFileInLogDirectoryBuilder();
    }

    @Override
    public String toString() {
        return "LoggingMetrics{" + "registry=" + registry + '}';
    }

    /**
     * Each constant holds the string used as the logType tag value; for example, AUDIT_V3 is
     * tagged auditV3.
     */
    enum EmptyGzipFileInLogDirectory_LogType {
        AUDIT_V2("auditV2"),
        AUDIT_V3("auditV3"),
        REQUEST("request"),
        SERVICE("service"),
        UNKNOWN("unknown"),
        ;
        private final String value;

        EmptyGzipFileInLogDirectory_LogType(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }

    interface EmptyGzipFileInLogDirectoryBuildStage {
        void build(Gauge<? extends Number> gauge);

        @CheckReturnValue
        MetricName buildMetricName();
    }

    interface EmptyGzipFileInLogDirectoryBuilderLogTypeStage {
        /**
         * Required. The type of the log.
         */
        @CheckReturnValue
        EmptyGzipFileInLogDirectoryBuildStage logType(@Safe EmptyGzipFileInLogDirectory_LogType logType);
    }

    /**
     * A new builder is made for each emptyGzipFileInLogDirectory call. Through the stage
     * interfaces, build and buildMetricName are reachable only after logType returns.
     */
    private final class EmptyGzipFileInLogDirectoryBuilder
            implements EmptyGzipFileInLogDirectoryBuilderLogTypeStage, EmptyGzipFileInLogDirectoryBuildStage {
        private EmptyGzipFileInLogDirectory_LogType logType;

        @Override
        public EmptyGzipFileInLogDirectoryBuilder logType(@Safe EmptyGzipFileInLogDirectory_LogType logType) {
            // Each builder takes its log type once; a second logType call throws instead of
            // retagging.
            Preconditions.checkState(this.logType == null, "logType is already set");
            this.logType = Preconditions.checkNotNull(logType, "logType is required");
            return this;
        }

        /**
         * A metric that is emitted by the log directory cleanup routine. The gauge represents empty gzip files within
         * the log directory that are not in use (haven't been modified recently).
         */
        @Override
        public void build(Gauge<? extends Number> gauge) {
            // Replacing instead of plain registering lets each sweep re-register the same name,
            // and the newest gauge wins.
            registry.registerWithReplacement(buildMetricName(), gauge);
        }

        /**
         * A metric that is emitted by the log directory cleanup routine. The gauge represents empty gzip files within
         * the log directory that are not in use (haven't been modified recently).
         */
        @Override
        public MetricName buildMetricName() {
            // For SERVICE, the result is logging.empty-gzip-file-in-log-directory tagged
            // logType=service, plus the three fixed tags.
            return MetricName.builder()
                    .safeName("logging.empty-gzip-file-in-log-directory")
                    .putSafeTags("logType", logType.getValue())
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .putSafeTags("javaVersion", JAVA_VERSION)
                    .build();
        }
    }
}
