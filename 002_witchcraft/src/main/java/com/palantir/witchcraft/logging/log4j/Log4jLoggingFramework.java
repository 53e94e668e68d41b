package com.palantir.witchcraft.logging.log4j;

import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.config.LogLevel;
import com.palantir.witchcraft.config.LoggingConfiguration;
import com.palantir.witchcraft.logging.spi.LoggingFramework;
import com.palantir.witchcraft.logging.spi.LoggingInitializationArgs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.slf4j.Log4jLoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * The logging backend on Log4j 2, configured in code. With {@code useConsole} every stream goes to
 * stdout, else each stream goes to its own file under {@code var/log/} (relative to the working
 * directory):
 * {@code service.log} for every logger not in a stream, and {@code <stream>.log} for the stream
 * loggers {@code request}, {@code metric}, {@code event}, {@code diagnostic} and {@code trace}, which
 * write their message as is and do not reach the service log. Each {@link #configure} rebuilds the
 * whole Log4j configuration, so levels dropped from the runtime config go back to their defaults.
 * With {@code produceWrappedLogs} every line is a {@code wrapped.1} object naming the service and its
 * version, with the entry as its {@code payload}; a stack frame redaction configuration replaces the
 * logged stack frames that it hides by {@code at [redacted]}; a tagged metric registry gets the meter
 * {@code logging.events}, tagged with the level of each event written.
 */
public final class Log4jLoggingFramework implements LoggingFramework {

    static final List<String> STREAMS = List.of("request", "metric", "event", "diagnostic", "trace");
    private static final String SERVICE = "service";

    // One JSON object per line, with the thread's MDC (where request handling puts its safe args);
    // the stacktrace field is left out when the event has no throwable
    // (%replace gives %throwable a fresh buffer, so it does not prefix a space).
    private static final String SERVICE_PATTERN = "{\"type\":\"service.1\",\"level\":\"%level\","
            + "\"time\":\"%d{yyyy-MM-dd'T'HH:mm:ss.SSS'Z'}{UTC}\",\"origin\":\"%enc{%logger}{JSON}\","
            + "\"thread\":\"%enc{%thread}{JSON}\",\"message\":\"%enc{%message}{JSON}\",\"mdc\":\"%enc{%X}{JSON}\""
            + "%notEmpty{,\"stacktrace\":\"%enc{%replace{%throwable}{^ }{}}{JSON}\"}}";
    private static final String STREAM_PATTERN = "%message";

    private LoggingInitializationArgs args;

    @Override
    public synchronized void initialize(LoggingInitializationArgs initializationArgs) {
        validateLoggerFactory();
        this.args = initializationArgs;
        apply(LoggingConfiguration.of());
    }

    @Override
    public synchronized void configure(LoggingConfiguration config) {
        if (args == null) {
            throw new IllegalStateException("The logging framework must be initialized before it is configured");
        }
        apply(config);
    }

    /** Closes the log files; anything logged afterwards goes to Log4j's default (errors to the console). */
    @Override
    public synchronized void shutdown() {
        context().reconfigure(new DefaultConfiguration());
        args = null;
    }

    private void apply(LoggingConfiguration config) {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder()
                .setConfigurationName("witchcraft")
                .setStatusLevel(Level.ERROR)
                .setShutdownHook("disable");
        Map<String, LogLevel> levels = config.loggers().orElse(Map.of());
        builder.add(appender(builder, SERVICE, SERVICE_PATTERN.replace("%throwable", throwable())));
        builder.add(builder.newRootLogger(level(config.level())).add(builder.newAppenderRef(SERVICE)));
        for (String stream : STREAMS) {
            builder.add(appender(builder, stream, STREAM_PATTERN));
            Level level = levels.containsKey(stream) ? level(levels.get(stream)) : Level.ALL;
            builder.add(builder.newLogger(stream, level)
                    .addAttribute("additivity", false)
                    .add(builder.newAppenderRef(stream)));
        }
        levels.forEach((name, level) -> {
            if (!STREAMS.contains(name)) {
                builder.add(builder.newLogger(name, level(level)));
            }
        });
        BuiltConfiguration configuration = builder.build(false);
        configuration.initialize();
        args.taggedMetricRegistry().ifPresent(registry -> countEvents(configuration, registry));
        context().reconfigure(configuration);
    }

    /** Frames whose class is blacklisted, or is outside a non-empty whitelist, become {@code at [redacted]}. */
    private String throwable() {
        return args.stackFrameRedaction().map(redaction -> "%replace{%throwable}{(?m)^(\\s+at )(?:[^/\\s(]*/)*+(?:"
                + redaction.prefixBlacklist().stream().map(p -> Pattern.quote(p) + "|").collect(Collectors.joining())
                + redaction.prefixWhitelist().stream().map(Pattern::quote).collect(Collectors.joining("|", "(?!", ")"))
                + ").*}{$1[redacted]}").orElse("%throwable");
    }

    /** Every event reaches the root logger or one stream logger, so an appender on those sees each once. */
    private static void countEvents(Configuration configuration, TaggedMetricRegistry registry) {
        Appender counter = new AbstractAppender("events", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                registry.meter(MetricName.builder().safeName("logging.events")
                        .putSafeTags("level", event.getLevel().name()).build()).mark();
            }
        };
        counter.start();
        configuration.getRootLogger().addAppender(counter, null, null);
        STREAMS.forEach(stream -> configuration.getLoggerConfig(stream).addAppender(counter, null, null));
    }

    private AppenderComponentBuilder appender(ConfigurationBuilder<?> builder, String name, String pattern) {
        AppenderComponentBuilder appender = args.useConsole()
                ? builder.newAppender(name, "Console").addAttribute("target", "SYSTEM_OUT").addAttribute("follow", true)
                : builder.newAppender(name, "File").addAttribute("fileName", logDirectory().resolve(name + ".log"));
        return appender.add(builder.newLayout("PatternLayout")
                .addAttribute("pattern", (args.produceWrappedLogs() ? wrapped(pattern) : pattern) + "%n")
                .addAttribute("alwaysWriteExceptions", false));
    }

    private String wrapped(String pattern) {
        return "{\"type\":\"wrapped.1\",\"entityName\":\"%enc{" + args.serviceName().orElse("")
                + "}{JSON}\",\"entityVersion\":\"%enc{" + args.serviceVersion().orElse("") + "}{JSON}\",\"payload\":"
                + pattern + "}";
    }

    private static Path logDirectory() {
        return Paths.get("var/log");
    }

    private static Level level(LogLevel level) {
        return Level.valueOf(level.name());
    }

    private static LoggerContext context() {
        return (LoggerContext) LogManager.getContext(Log4jLoggingFramework.class.getClassLoader(), false);
    }

    /** Fails unless SLF4J and the Log4j API are both bound to Log4j core (skipped in native images). */
    private static void validateLoggerFactory() {
        Object slf4jFactory = LoggerFactory.getILoggerFactory();
        if (!(slf4jFactory instanceof Log4jLoggerFactory)) {
            throw new IllegalStateException("SLF4J is not bound to Log4j 2 (log4j-slf4j-impl): its logger factory is "
                    + (slf4jFactory == null ? "null" : slf4jFactory.getClass().getName()));
        }
        Object log4jContext = LogManager.getContext(Log4jLoggingFramework.class.getClassLoader(), false);
        if (!(log4jContext instanceof LoggerContext)) {
            throw new IllegalStateException("The Log4j API is not bound to log4j-core: its logger context is "
                    + log4jContext.getClass().getName());
        }
    }
}
