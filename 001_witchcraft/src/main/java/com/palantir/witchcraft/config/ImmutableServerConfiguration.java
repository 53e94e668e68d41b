package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.conjure.java.api.config.service.HumanReadableDuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "ServerConfiguration", generator = "Immutables")
@Immutable
final class ImmutableServerConfiguration implements ServerConfiguration {
  private final String type;
  private final int processors;
  private final int minThreads;
  private final int maxThreads;
  private final int maxConnections;
  private final int maxConnectionsPerSource;
  private final int ioThreads;
  private final HumanReadableDuration idleThreadTimeout;
  private final HumanReadableDuration shutdownTimeout;
  private final boolean gzip;
  private final boolean http2;
  private final @Nullable HumanReadableDuration idleConnectionTimeout;
  private final boolean inflateGzipRequests;
  private final @Nullable Integer trafficClass;
  private final boolean abortConnectionsOnClose;
  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private ImmutableServerConfiguration() {
    this.idleConnectionTimeout = null;
    this.trafficClass = null;
    this.type = this.initShim.type();
    this.processors = this.initShim.processors();
    this.minThreads = this.initShim.minThreads();
    this.maxThreads = this.initShim.maxThreads();
    this.maxConnections = this.initShim.maxConnections();
    this.maxConnectionsPerSource = this.initShim.maxConnectionsPerSource();
    this.ioThreads = this.initShim.ioThreads();
    this.idleThreadTimeout = this.initShim.idleThreadTimeout();
    this.shutdownTimeout = this.initShim.shutdownTimeout();
    this.gzip = this.initShim.gzip();
    this.http2 = this.initShim.http2();
    this.inflateGzipRequests = this.initShim.inflateGzipRequests();
    this.abortConnectionsOnClose = this.initShim.abortConnectionsOnClose();
    this.initShim = null;
  }

  private ImmutableServerConfiguration(ImmutableServerConfiguration.Builder builder) {
    this.idleConnectionTimeout = builder.idleConnectionTimeout;
    this.trafficClass = builder.trafficClass;
    if (builder.type != null) {
      this.initShim.type(builder.type);
    }
    if (builder.processorsIsSet()) {
      this.initShim.processors(builder.processors);
    }
    if (builder.minThreadsIsSet()) {
      this.initShim.minThreads(builder.minThreads);
    }
    if (builder.maxThreadsIsSet()) {
      this.initShim.maxThreads(builder.maxThreads);
    }
    if (builder.maxConnectionsIsSet()) {
      this.initShim.maxConnections(builder.maxConnections);
    }
    if (builder.maxConnectionsPerSourceIsSet()) {
      this.initShim.maxConnectionsPerSource(builder.maxConnectionsPerSource);
    }
    if (builder.ioThreadsIsSet()) {
      this.initShim.ioThreads(builder.ioThreads);
    }
    if (builder.idleThreadTimeout != null) {
      this.initShim.idleThreadTimeout(builder.idleThreadTimeout);
    }
    if (builder.shutdownTimeout != null) {
      this.initShim.shutdownTimeout(builder.shutdownTimeout);
    }
    if (builder.gzipIsSet()) {
      this.initShim.gzip(builder.gzip);
    }
    if (builder.http2IsSet()) {
      this.initShim.http2(builder.http2);
    }
    if (builder.inflateGzipRequestsIsSet()) {
      this.initShim.inflateGzipRequests(builder.inflateGzipRequests);
    }
    if (builder.abortConnectionsOnCloseIsSet()) {
      this.initShim.abortConnectionsOnClose(builder.abortConnectionsOnClose);
    }
    this.type = this.initShim.type();
    this.processors = this.initShim.processors();
    this.minThreads = this.initShim.minThreads();
    this.maxThreads = this.initShim.maxThreads();
    this.maxConnections = this.initShim.maxConnections();
    this.maxConnectionsPerSource = this.initShim.maxConnectionsPerSource();
    this.ioThreads = this.initShim.ioThreads();
    this.idleThreadTimeout = this.initShim.idleThreadTimeout();
    this.shutdownTimeout = this.initShim.shutdownTimeout();
    this.gzip = this.initShim.gzip();
    this.http2 = this.initShim.http2();
    this.inflateGzipRequests = this.initShim.inflateGzipRequests();
    this.abortConnectionsOnClose = this.initShim.abortConnectionsOnClose();
    this.initShim = null;
  }

  private ImmutableServerConfiguration(
      String type,
      int processors,
      int minThreads,
      int maxThreads,
      int maxConnections,
      int maxConnectionsPerSource,
      int ioThreads,
      HumanReadableDuration idleThreadTimeout,
      HumanReadableDuration shutdownTimeout,
      boolean gzip,
      boolean http2,
      @Nullable HumanReadableDuration idleConnectionTimeout,
      boolean inflateGzipRequests,
      @Nullable Integer trafficClass,
      boolean abortConnectionsOnClose) {
    this.type = type;
    this.processors = processors;
    this.minThreads = minThreads;
    this.maxThreads = maxThreads;
    this.maxConnections = maxConnections;
    this.maxConnectionsPerSource = maxConnectionsPerSource;
    this.ioThreads = ioThreads;
    this.idleThreadTimeout = idleThreadTimeout;
    this.shutdownTimeout = shutdownTimeout;
    this.gzip = gzip;
    this.http2 = http2;
    this.idleConnectionTimeout = idleConnectionTimeout;
    this.inflateGzipRequests = inflateGzipRequests;
    this.trafficClass = trafficClass;
    this.abortConnectionsOnClose = abortConnectionsOnClose;
    this.initShim = null;
  }

  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "ServerConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte typeBuildStage = STAGE_UNINITIALIZED;
    private String type;

    String type() {
      if (typeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (typeBuildStage == STAGE_UNINITIALIZED) {
        typeBuildStage = STAGE_INITIALIZING;
        this.type = java.util.Objects.requireNonNull(typeInitialize(), "type");
        typeBuildStage = STAGE_INITIALIZED;
      }
      return this.type;
    }

    void type(String type) {
      this.type = type;
      typeBuildStage = STAGE_INITIALIZED;
    }

    private byte processorsBuildStage = STAGE_UNINITIALIZED;
    private int processors;

    int processors() {
      if (processorsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (processorsBuildStage == STAGE_UNINITIALIZED) {
        processorsBuildStage = STAGE_INITIALIZING;
        this.processors = processorsInitialize();
        processorsBuildStage = STAGE_INITIALIZED;
      }
      return this.processors;
    }

    void processors(int processors) {
      this.processors = processors;
      processorsBuildStage = STAGE_INITIALIZED;
    }

    private byte minThreadsBuildStage = STAGE_UNINITIALIZED;
    private int minThreads;

    int minThreads() {
      if (minThreadsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (minThreadsBuildStage == STAGE_UNINITIALIZED) {
        minThreadsBuildStage = STAGE_INITIALIZING;
        this.minThreads = minThreadsInitialize();
        minThreadsBuildStage = STAGE_INITIALIZED;
      }
      return this.minThreads;
    }

    void minThreads(int minThreads) {
      this.minThreads = minThreads;
      minThreadsBuildStage = STAGE_INITIALIZED;
    }

    private byte maxThreadsBuildStage = STAGE_UNINITIALIZED;
    private int maxThreads;

    int maxThreads() {
      if (maxThreadsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxThreadsBuildStage == STAGE_UNINITIALIZED) {
        maxThreadsBuildStage = STAGE_INITIALIZING;
        this.maxThreads = maxThreadsInitialize();
        maxThreadsBuildStage = STAGE_INITIALIZED;
      }
      return this.maxThreads;
    }

    void maxThreads(int maxThreads) {
      this.maxThreads = maxThreads;
      maxThreadsBuildStage = STAGE_INITIALIZED;
    }

    private byte maxConnectionsBuildStage = STAGE_UNINITIALIZED;
    private int maxConnections;

    int maxConnections() {
      if (maxConnectionsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxConnectionsBuildStage == STAGE_UNINITIALIZED) {
        maxConnectionsBuildStage = STAGE_INITIALIZING;
        this.maxConnections = maxConnectionsInitialize();
        maxConnectionsBuildStage = STAGE_INITIALIZED;
      }
      return this.maxConnections;
    }

    void maxConnections(int maxConnections) {
      this.maxConnections = maxConnections;
      maxConnectionsBuildStage = STAGE_INITIALIZED;
    }

    private byte maxConnectionsPerSourceBuildStage = STAGE_UNINITIALIZED;
    private int maxConnectionsPerSource;

    int maxConnectionsPerSource() {
      if (maxConnectionsPerSourceBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxConnectionsPerSourceBuildStage == STAGE_UNINITIALIZED) {
        maxConnectionsPerSourceBuildStage = STAGE_INITIALIZING;
        this.maxConnectionsPerSource = maxConnectionsPerSourceInitialize();
        maxConnectionsPerSourceBuildStage = STAGE_INITIALIZED;
      }
      return this.maxConnectionsPerSource;
    }

    void maxConnectionsPerSource(int maxConnectionsPerSource) {
      this.maxConnectionsPerSource = maxConnectionsPerSource;
      maxConnectionsPerSourceBuildStage = STAGE_INITIALIZED;
    }

    private byte ioThreadsBuildStage = STAGE_UNINITIALIZED;
    private int ioThreads;

    int ioThreads() {
      if (ioThreadsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (ioThreadsBuildStage == STAGE_UNINITIALIZED) {
        ioThreadsBuildStage = STAGE_INITIALIZING;
        this.ioThreads = ioThreadsInitialize();
        ioThreadsBuildStage = STAGE_INITIALIZED;
      }
      return this.ioThreads;
    }

    void ioThreads(int ioThreads) {
      this.ioThreads = ioThreads;
      ioThreadsBuildStage = STAGE_INITIALIZED;
    }

    private byte idleThreadTimeoutBuildStage = STAGE_UNINITIALIZED;
    private HumanReadableDuration idleThreadTimeout;

    HumanReadableDuration idleThreadTimeout() {
      if (idleThreadTimeoutBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (idleThreadTimeoutBuildStage == STAGE_UNINITIALIZED) {
        idleThreadTimeoutBuildStage = STAGE_INITIALIZING;
        this.idleThreadTimeout = java.util.Objects.requireNonNull(idleThreadTimeoutInitialize(), "idleThreadTimeout");
        idleThreadTimeoutBuildStage = STAGE_INITIALIZED;
      }
      return this.idleThreadTimeout;
    }

    void idleThreadTimeout(HumanReadableDuration idleThreadTimeout) {
      this.idleThreadTimeout = idleThreadTimeout;
      idleThreadTimeoutBuildStage = STAGE_INITIALIZED;
    }

    private byte shutdownTimeoutBuildStage = STAGE_UNINITIALIZED;
    private HumanReadableDuration shutdownTimeout;

    HumanReadableDuration shutdownTimeout() {
      if (shutdownTimeoutBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (shutdownTimeoutBuildStage == STAGE_UNINITIALIZED) {
        shutdownTimeoutBuildStage = STAGE_INITIALIZING;
        this.shutdownTimeout = java.util.Objects.requireNonNull(shutdownTimeoutInitialize(), "shutdownTimeout");
        shutdownTimeoutBuildStage = STAGE_INITIALIZED;
      }
      return this.shutdownTimeout;
    }

    void shutdownTimeout(HumanReadableDuration shutdownTimeout) {
      this.shutdownTimeout = shutdownTimeout;
      shutdownTimeoutBuildStage = STAGE_INITIALIZED;
    }

    private byte gzipBuildStage = STAGE_UNINITIALIZED;
    private boolean gzip;

    boolean gzip() {
      if (gzipBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (gzipBuildStage == STAGE_UNINITIALIZED) {
        gzipBuildStage = STAGE_INITIALIZING;
        this.gzip = gzipInitialize();
        gzipBuildStage = STAGE_INITIALIZED;
      }
      return this.gzip;
    }

    void gzip(boolean gzip) {
      this.gzip = gzip;
      gzipBuildStage = STAGE_INITIALIZED;
    }

    private byte http2BuildStage = STAGE_UNINITIALIZED;
    private boolean http2;

    boolean http2() {
      if (http2BuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (http2BuildStage == STAGE_UNINITIALIZED) {
        http2BuildStage = STAGE_INITIALIZING;
        this.http2 = http2Initialize();
        http2BuildStage = STAGE_INITIALIZED;
      }
      return this.http2;
    }

    void http2(boolean http2) {
      this.http2 = http2;
      http2BuildStage = STAGE_INITIALIZED;
    }

    private byte inflateGzipRequestsBuildStage = STAGE_UNINITIALIZED;
    private boolean inflateGzipRequests;

    boolean inflateGzipRequests() {
      if (inflateGzipRequestsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (inflateGzipRequestsBuildStage == STAGE_UNINITIALIZED) {
        inflateGzipRequestsBuildStage = STAGE_INITIALIZING;
        this.inflateGzipRequests = inflateGzipRequestsInitialize();
        inflateGzipRequestsBuildStage = STAGE_INITIALIZED;
      }
      return this.inflateGzipRequests;
    }

    void inflateGzipRequests(boolean inflateGzipRequests) {
      this.inflateGzipRequests = inflateGzipRequests;
      inflateGzipRequestsBuildStage = STAGE_INITIALIZED;
    }

    private byte abortConnectionsOnCloseBuildStage = STAGE_UNINITIALIZED;
    private boolean abortConnectionsOnClose;

    boolean abortConnectionsOnClose() {
      if (abortConnectionsOnCloseBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (abortConnectionsOnCloseBuildStage == STAGE_UNINITIALIZED) {
        abortConnectionsOnCloseBuildStage = STAGE_INITIALIZING;
        this.abortConnectionsOnClose = abortConnectionsOnCloseInitialize();
        abortConnectionsOnCloseBuildStage = STAGE_INITIALIZED;
      }
      return this.abortConnectionsOnClose;
    }

    void abortConnectionsOnClose(boolean abortConnectionsOnClose) {
      this.abortConnectionsOnClose = abortConnectionsOnClose;
      abortConnectionsOnCloseBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (typeBuildStage == STAGE_INITIALIZING) attributes.add("type");
      if (processorsBuildStage == STAGE_INITIALIZING) attributes.add("processors");
      if (minThreadsBuildStage == STAGE_INITIALIZING) attributes.add("minThreads");
      if (maxThreadsBuildStage == STAGE_INITIALIZING) attributes.add("maxThreads");
      if (maxConnectionsBuildStage == STAGE_INITIALIZING) attributes.add("maxConnections");
      if (maxConnectionsPerSourceBuildStage == STAGE_INITIALIZING) attributes.add("maxConnectionsPerSource");
      if (ioThreadsBuildStage == STAGE_INITIALIZING) attributes.add("ioThreads");
      if (idleThreadTimeoutBuildStage == STAGE_INITIALIZING) attributes.add("idleThreadTimeout");
      if (shutdownTimeoutBuildStage == STAGE_INITIALIZING) attributes.add("shutdownTimeout");
      if (gzipBuildStage == STAGE_INITIALIZING) attributes.add("gzip");
      if (http2BuildStage == STAGE_INITIALIZING) attributes.add("http2");
      if (inflateGzipRequestsBuildStage == STAGE_INITIALIZING) attributes.add("inflateGzipRequests");
      if (abortConnectionsOnCloseBuildStage == STAGE_INITIALIZING) attributes.add("abortConnectionsOnClose");
      return "Cannot build ServerConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private String typeInitialize() {
    return ServerConfiguration.super.type();
  }

  private int processorsInitialize() {
    return ServerConfiguration.super.processors();
  }

  private int minThreadsInitialize() {
    return ServerConfiguration.super.minThreads();
  }

  private int maxThreadsInitialize() {
    return ServerConfiguration.super.maxThreads();
  }

  private int maxConnectionsInitialize() {
    return ServerConfiguration.super.maxConnections();
  }

  private int maxConnectionsPerSourceInitialize() {
    return ServerConfiguration.super.maxConnectionsPerSource();
  }

  private int ioThreadsInitialize() {
    return ServerConfiguration.super.ioThreads();
  }

  private HumanReadableDuration idleThreadTimeoutInitialize() {
    return ServerConfiguration.super.idleThreadTimeout();
  }

  private HumanReadableDuration shutdownTimeoutInitialize() {
    return ServerConfiguration.super.shutdownTimeout();
  }

  private boolean gzipInitialize() {
    return ServerConfiguration.super.gzip();
  }

  private boolean http2Initialize() {
    return ServerConfiguration.super.http2();
  }

  private boolean inflateGzipRequestsInitialize() {
    return ServerConfiguration.super.inflateGzipRequests();
  }

  private boolean abortConnectionsOnCloseInitialize() {
    return ServerConfiguration.super.abortConnectionsOnClose();
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @JsonProperty("type")
  @Override
  public String type() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.type()
        : this.type;
  }

  /**
   * @return The value of the {@code processors} attribute
   */
  @JsonProperty("processors")
  @Override
  public int processors() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.processors()
        : this.processors;
  }

  /**
   * @return The value of the {@code minThreads} attribute
   */
  @JsonProperty("min-threads")
  @Override
  public int minThreads() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.minThreads()
        : this.minThreads;
  }

  /**
   * @return The value of the {@code maxThreads} attribute
   */
  @JsonProperty("max-threads")
  @Override
  public int maxThreads() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.maxThreads()
        : this.maxThreads;
  }

  /**
   * @return The value of the {@code maxConnections} attribute
   */
  @JsonProperty("max-connections")
  @Override
  public int maxConnections() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.maxConnections()
        : this.maxConnections;
  }

  /**
   * @return The value of the {@code maxConnectionsPerSource} attribute
   */
  @JsonProperty("max-connections-per-source")
  @Override
  public int maxConnectionsPerSource() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.maxConnectionsPerSource()
        : this.maxConnectionsPerSource;
  }

  /**
   * @return The value of the {@code ioThreads} attribute
   */
  @JsonProperty("io-threads")
  @Override
  public int ioThreads() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.ioThreads()
        : this.ioThreads;
  }

  /**
   * @return The value of the {@code idleThreadTimeout} attribute
   */
  @JsonProperty("idle-thread-timeout")
  @Override
  public HumanReadableDuration idleThreadTimeout() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.idleThreadTimeout()
        : this.idleThreadTimeout;
  }

  /**
   * @return The value of the {@code shutdownTimeout} attribute
   */
  @JsonProperty("shutdown-timeout")
  @Override
  public HumanReadableDuration shutdownTimeout() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.shutdownTimeout()
        : this.shutdownTimeout;
  }

  /**
   * @return The value of the {@code gzip} attribute
   */
  @JsonProperty("gzip")
  @Override
  public boolean gzip() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.gzip()
        : this.gzip;
  }

  /**
   * @return The value of the {@code http2} attribute
   */
  @JsonProperty("http2")
  @Override
  public boolean http2() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.http2()
        : this.http2;
  }

  /**
   * @return The value of the {@code idleConnectionTimeout} attribute
   */
  @JsonProperty("idle-connection-timeout")
  @Override
  public Optional<HumanReadableDuration> idleConnectionTimeout() {
    return Optional.ofNullable(idleConnectionTimeout);
  }

  /**
   * @return The value of the {@code inflateGzipRequests} attribute
   */
  @JsonProperty("inflate-gzip-requests")
  @Override
  public boolean inflateGzipRequests() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.inflateGzipRequests()
        : this.inflateGzipRequests;
  }

  /**
   * @return The value of the {@code trafficClass} attribute
   */
  @JsonProperty("traffic-class")
  @Override
  public OptionalInt trafficClass() {
    return trafficClass != null
        ? OptionalInt.of(trafficClass)
        : OptionalInt.empty();
  }

  /**
   * @return The value of the {@code abortConnectionsOnClose} attribute
   */
  @JsonProperty("abort-connections-on-close")
  @Override
  public boolean abortConnectionsOnClose() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.abortConnectionsOnClose()
        : this.abortConnectionsOnClose;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#type() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withType(String value) {
    String newValue = java.util.Objects.requireNonNull(value, "type");
    if (this.type.equals(newValue)) return this;
    return validate(new ImmutableServerConfiguration(
        newValue,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#processors() processors} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for processors
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withProcessors(int value) {
    if (this.processors == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        value,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#minThreads() minThreads} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minThreads
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withMinThreads(int value) {
    if (this.minThreads == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        value,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#maxThreads() maxThreads} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxThreads
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withMaxThreads(int value) {
    if (this.maxThreads == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        value,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#maxConnections() maxConnections} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxConnections
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withMaxConnections(int value) {
    if (this.maxConnections == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        value,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxConnectionsPerSource
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withMaxConnectionsPerSource(int value) {
    if (this.maxConnectionsPerSource == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        value,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#ioThreads() ioThreads} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for ioThreads
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withIoThreads(int value) {
    if (this.ioThreads == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        value,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#idleThreadTimeout() idleThreadTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for idleThreadTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withIdleThreadTimeout(HumanReadableDuration value) {
    if (this.idleThreadTimeout == value) return this;
    HumanReadableDuration newValue = java.util.Objects.requireNonNull(value, "idleThreadTimeout");
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        newValue,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#shutdownTimeout() shutdownTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for shutdownTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withShutdownTimeout(HumanReadableDuration value) {
    if (this.shutdownTimeout == value) return this;
    HumanReadableDuration newValue = java.util.Objects.requireNonNull(value, "shutdownTimeout");
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        newValue,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#gzip() gzip} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for gzip
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withGzip(boolean value) {
    if (this.gzip == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        value,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#http2() http2} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for http2
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withHttp2(boolean value) {
    if (this.http2 == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        value,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link ServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param value The value for idleConnectionTimeout
   * @return A modified copy of {@code this} object
   */
  public final ImmutableServerConfiguration withIdleConnectionTimeout(HumanReadableDuration value) {
    HumanReadableDuration newValue = java.util.Objects.requireNonNull(value, "idleConnectionTimeout");
    if (this.idleConnectionTimeout == newValue) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        newValue,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link ServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for idleConnectionTimeout
   * @return A modified copy of {@code this} object
   */
  public final ImmutableServerConfiguration withIdleConnectionTimeout(Optional<? extends HumanReadableDuration> optional) {
    HumanReadableDuration value = optional.orElse(null);
    if (this.idleConnectionTimeout == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        value,
        this.inflateGzipRequests,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#inflateGzipRequests() inflateGzipRequests} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for inflateGzipRequests
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withInflateGzipRequests(boolean value) {
    if (this.inflateGzipRequests == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        value,
        this.trafficClass,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object with an optional value set for the {@link ServerConfiguration#trafficClass() trafficClass} attribute.
   * @param value The value for trafficClass
   * @return A new {@code ServerConfiguration} instance
   */
  public final ImmutableServerConfiguration withTrafficClass(int value) {
    Integer newValue = value;
    if (Objects.equals(this.trafficClass, newValue)) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        newValue,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object with an optional value set for the {@link ServerConfiguration#trafficClass() trafficClass} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional The value for trafficClass
   * @return A new {@code ServerConfiguration} instance
   */
  public final ImmutableServerConfiguration withTrafficClass(OptionalInt optional) {
    Integer value = optional.isPresent() ? optional.getAsInt() : null;
    if (Objects.equals(this.trafficClass, value)) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        value,
        this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for abortConnectionsOnClose
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServerConfiguration withAbortConnectionsOnClose(boolean value) {
    if (this.abortConnectionsOnClose == value) return this;
    return validate(new ImmutableServerConfiguration(
        this.type,
        this.processors,
        this.minThreads,
        this.maxThreads,
        this.maxConnections,
        this.maxConnectionsPerSource,
        this.ioThreads,
        this.idleThreadTimeout,
        this.shutdownTimeout,
        this.gzip,
        this.http2,
        this.idleConnectionTimeout,
        this.inflateGzipRequests,
        this.trafficClass,
        value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableServerConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableServerConfiguration
        && equalTo(0, (ImmutableServerConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableServerConfiguration another) {
    return type.equals(another.type)
        && processors == another.processors
        && minThreads == another.minThreads
        && maxThreads == another.maxThreads
        && maxConnections == another.maxConnections
        && maxConnectionsPerSource == another.maxConnectionsPerSource
        && ioThreads == another.ioThreads
        && idleThreadTimeout.equals(another.idleThreadTimeout)
        && shutdownTimeout.equals(another.shutdownTimeout)
        && gzip == another.gzip
        && http2 == another.http2
        && Objects.equals(idleConnectionTimeout, another.idleConnectionTimeout)
        && inflateGzipRequests == another.inflateGzipRequests
        && Objects.equals(trafficClass, another.trafficClass)
        && abortConnectionsOnClose == another.abortConnectionsOnClose;
  }

  /**
   * Computes a hash code from attributes: {@code type}, {@code processors}, {@code minThreads}, {@code maxThreads}, {@code maxConnections}, {@code maxConnectionsPerSource}, {@code ioThreads}, {@code idleThreadTimeout}, {@code shutdownTimeout}, {@code gzip}, {@code http2}, {@code idleConnectionTimeout}, {@code inflateGzipRequests}, {@code trafficClass}, {@code abortConnectionsOnClose}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + type.hashCode();
    h += (h << 5) + processors;
    h += (h << 5) + minThreads;
    h += (h << 5) + maxThreads;
    h += (h << 5) + maxConnections;
    h += (h << 5) + maxConnectionsPerSource;
    h += (h << 5) + ioThreads;
    h += (h << 5) + idleThreadTimeout.hashCode();
    h += (h << 5) + shutdownTimeout.hashCode();
    h += (h << 5) + Boolean.hashCode(gzip);
    h += (h << 5) + Boolean.hashCode(http2);
    h += (h << 5) + Objects.hashCode(idleConnectionTimeout);
    h += (h << 5) + Boolean.hashCode(inflateGzipRequests);
    h += (h << 5) + Objects.hashCode(trafficClass);
    h += (h << 5) + Boolean.hashCode(abortConnectionsOnClose);
    return h;
  }

  /**
   * Prints the immutable value {@code ServerConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("ServerConfiguration{");
    builder.append("type=").append(type);
    builder.append(", ");
    builder.append("processors=").append(processors);
    builder.append(", ");
    builder.append("minThreads=").append(minThreads);
    builder.append(", ");
    builder.append("maxThreads=").append(maxThreads);
    builder.append(", ");
    builder.append("maxConnections=").append(maxConnections);
    builder.append(", ");
    builder.append("maxConnectionsPerSource=").append(maxConnectionsPerSource);
    builder.append(", ");
    builder.append("ioThreads=").append(ioThreads);
    builder.append(", ");
    builder.append("idleThreadTimeout=").append(idleThreadTimeout);
    builder.append(", ");
    builder.append("shutdownTimeout=").append(shutdownTimeout);
    builder.append(", ");
    builder.append("gzip=").append(gzip);
    builder.append(", ");
    builder.append("http2=").append(http2);
    if (idleConnectionTimeout != null) {
      builder.append(", ");
      builder.append("idleConnectionTimeout=").append(idleConnectionTimeout);
    }
    builder.append(", ");
    builder.append("inflateGzipRequests=").append(inflateGzipRequests);
    if (trafficClass != null) {
      builder.append(", ");
      builder.append("trafficClass=").append(trafficClass);
    }
    builder.append(", ");
    builder.append("abortConnectionsOnClose=").append(abortConnectionsOnClose);
    return builder.append("}").toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ServerConfiguration", generator = "Immutables")
  static final class Json implements ServerConfiguration {
    @Nullable String type;
    int processors;
    boolean processorsIsSet;
    int minThreads;
    boolean minThreadsIsSet;
    int maxThreads;
    boolean maxThreadsIsSet;
    int maxConnections;
    boolean maxConnectionsIsSet;
    int maxConnectionsPerSource;
    boolean maxConnectionsPerSourceIsSet;
    int ioThreads;
    boolean ioThreadsIsSet;
    @Nullable HumanReadableDuration idleThreadTimeout;
    @Nullable HumanReadableDuration shutdownTimeout;
    boolean gzip;
    boolean gzipIsSet;
    boolean http2;
    boolean http2IsSet;
    @Nullable Optional<HumanReadableDuration> idleConnectionTimeout = Optional.empty();
    boolean inflateGzipRequests;
    boolean inflateGzipRequestsIsSet;
    @Nullable OptionalInt trafficClass = OptionalInt.empty();
    boolean abortConnectionsOnClose;
    boolean abortConnectionsOnCloseIsSet;

    @JsonProperty("type")
    public void setType(String type) {
      this.type = type;
    }

    @JsonProperty("processors")
    public void setProcessors(int processors) {
      this.processors = processors;
      this.processorsIsSet = true;
    }

    @JsonProperty("min-threads")
    public void setMinThreads(int minThreads) {
      this.minThreads = minThreads;
      this.minThreadsIsSet = true;
    }

    @JsonProperty("max-threads")
    public void setMaxThreads(int maxThreads) {
      this.maxThreads = maxThreads;
      this.maxThreadsIsSet = true;
    }

    @JsonProperty("max-connections")
    public void setMaxConnections(int maxConnections) {
      this.maxConnections = maxConnections;
      this.maxConnectionsIsSet = true;
    }

    @JsonProperty("max-connections-per-source")
    public void setMaxConnectionsPerSource(int maxConnectionsPerSource) {
      this.maxConnectionsPerSource = maxConnectionsPerSource;
      this.maxConnectionsPerSourceIsSet = true;
    }

    @JsonProperty("io-threads")
    public void setIoThreads(int ioThreads) {
      this.ioThreads = ioThreads;
      this.ioThreadsIsSet = true;
    }

    @JsonProperty("idle-thread-timeout")
    public void setIdleThreadTimeout(HumanReadableDuration idleThreadTimeout) {
      this.idleThreadTimeout = idleThreadTimeout;
    }

    @JsonProperty("shutdown-timeout")
    public void setShutdownTimeout(HumanReadableDuration shutdownTimeout) {
      this.shutdownTimeout = shutdownTimeout;
    }

    @JsonProperty("gzip")
    public void setGzip(boolean gzip) {
      this.gzip = gzip;
      this.gzipIsSet = true;
    }

    @JsonProperty("http2")
    public void setHttp2(boolean http2) {
      this.http2 = http2;
      this.http2IsSet = true;
    }

    @JsonProperty("idle-connection-timeout")
    public void setIdleConnectionTimeout(Optional<HumanReadableDuration> idleConnectionTimeout) {
      this.idleConnectionTimeout = idleConnectionTimeout;
    }

    @JsonProperty("inflate-gzip-requests")
    public void setInflateGzipRequests(boolean inflateGzipRequests) {
      this.inflateGzipRequests = inflateGzipRequests;
      this.inflateGzipRequestsIsSet = true;
    }

    @JsonProperty("traffic-class")
    public void setTrafficClass(OptionalInt trafficClass) {
      this.trafficClass = trafficClass;
    }

    @JsonProperty("abort-connections-on-close")
    public void setAbortConnectionsOnClose(boolean abortConnectionsOnClose) {
      this.abortConnectionsOnClose = abortConnectionsOnClose;
      this.abortConnectionsOnCloseIsSet = true;
    }

    @Override
    public String type() { throw new UnsupportedOperationException(); }

    @Override
    public int processors() { throw new UnsupportedOperationException(); }

    @Override
    public int minThreads() { throw new UnsupportedOperationException(); }

    @Override
    public int maxThreads() { throw new UnsupportedOperationException(); }

    @Override
    public int maxConnections() { throw new UnsupportedOperationException(); }

    @Override
    public int maxConnectionsPerSource() { throw new UnsupportedOperationException(); }

    @Override
    public int ioThreads() { throw new UnsupportedOperationException(); }

    @Override
    public HumanReadableDuration idleThreadTimeout() { throw new UnsupportedOperationException(); }

    @Override
    public HumanReadableDuration shutdownTimeout() { throw new UnsupportedOperationException(); }

    @Override
    public boolean gzip() { throw new UnsupportedOperationException(); }

    @Override
    public boolean http2() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<HumanReadableDuration> idleConnectionTimeout() { throw new UnsupportedOperationException(); }

    @Override
    public boolean inflateGzipRequests() { throw new UnsupportedOperationException(); }

    @Override
    public OptionalInt trafficClass() { throw new UnsupportedOperationException(); }

    @Override
    public boolean abortConnectionsOnClose() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableServerConfiguration fromJson(Json json) {
    ServerConfiguration.Builder builder = new ServerConfiguration.Builder();
    if (json.type != null) {
      builder.type(json.type);
    }
    if (json.processorsIsSet) {
      builder.processors(json.processors);
    }
    if (json.minThreadsIsSet) {
      builder.minThreads(json.minThreads);
    }
    if (json.maxThreadsIsSet) {
      builder.maxThreads(json.maxThreads);
    }
    if (json.maxConnectionsIsSet) {
      builder.maxConnections(json.maxConnections);
    }
    if (json.maxConnectionsPerSourceIsSet) {
      builder.maxConnectionsPerSource(json.maxConnectionsPerSource);
    }
    if (json.ioThreadsIsSet) {
      builder.ioThreads(json.ioThreads);
    }
    if (json.idleThreadTimeout != null) {
      builder.idleThreadTimeout(json.idleThreadTimeout);
    }
    if (json.shutdownTimeout != null) {
      builder.shutdownTimeout(json.shutdownTimeout);
    }
    if (json.gzipIsSet) {
      builder.gzip(json.gzip);
    }
    if (json.http2IsSet) {
      builder.http2(json.http2);
    }
    if (json.idleConnectionTimeout != null) {
      builder.idleConnectionTimeout(json.idleConnectionTimeout);
    }
    if (json.inflateGzipRequestsIsSet) {
      builder.inflateGzipRequests(json.inflateGzipRequests);
    }
    if (json.trafficClass != null) {
      builder.trafficClass(json.trafficClass);
    }
    if (json.abortConnectionsOnCloseIsSet) {
      builder.abortConnectionsOnClose(json.abortConnectionsOnClose);
    }
    return (ImmutableServerConfiguration) builder.build();
  }

  private static final ImmutableServerConfiguration INSTANCE = validate(new ImmutableServerConfiguration());

  /**
   * Returns a constant with all attributes having default values.
   * @return A immutable instance with all attributes set to the default values
   */
  public static ServerConfiguration of() {
    return INSTANCE;
  }

  private static ImmutableServerConfiguration validate(ImmutableServerConfiguration instance) {
    instance.check();
    return INSTANCE != null && INSTANCE.equalTo(0, instance)
        ? INSTANCE
        : instance;
  }

  /**
   * Creates an immutable copy of a {@link ServerConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ServerConfiguration instance
   */
  public static ServerConfiguration copyOf(ServerConfiguration instance) {
    if (instance instanceof ImmutableServerConfiguration) {
      return (ImmutableServerConfiguration) instance;
    }
    return new ServerConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ServerConfiguration ServerConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ServerConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long OPT_BIT_PROCESSORS = 0x1L;
    private static final long OPT_BIT_MIN_THREADS = 0x2L;
    private static final long OPT_BIT_MAX_THREADS = 0x4L;
    private static final long OPT_BIT_MAX_CONNECTIONS = 0x8L;
    private static final long OPT_BIT_MAX_CONNECTIONS_PER_SOURCE = 0x10L;
    private static final long OPT_BIT_IO_THREADS = 0x20L;
    private static final long OPT_BIT_GZIP = 0x40L;
    private static final long OPT_BIT_HTTP2 = 0x80L;
    private static final long OPT_BIT_INFLATE_GZIP_REQUESTS = 0x100L;
    private static final long OPT_BIT_ABORT_CONNECTIONS_ON_CLOSE = 0x200L;
    private long optBits;

    private @Nullable String type;
    private int processors;
    private int minThreads;
    private int maxThreads;
    private int maxConnections;
    private int maxConnectionsPerSource;
    private int ioThreads;
    private @Nullable HumanReadableDuration idleThreadTimeout;
    private @Nullable HumanReadableDuration shutdownTimeout;
    private boolean gzip;
    private boolean http2;
    private @Nullable HumanReadableDuration idleConnectionTimeout;
    private boolean inflateGzipRequests;
    private @Nullable Integer trafficClass;
    private boolean abortConnectionsOnClose;

    /**
     * Creates a builder for {@link ServerConfiguration ServerConfiguration} instances.
     * <pre>
     * new ServerConfiguration.Builder()
     *    .type(String) // optional {@link ServerConfiguration#type() type}
     *    .processors(int) // optional {@link ServerConfiguration#processors() processors}
     *    .minThreads(int) // optional {@link ServerConfiguration#minThreads() minThreads}
     *    .maxThreads(int) // optional {@link ServerConfiguration#maxThreads() maxThreads}
     *    .maxConnections(int) // optional {@link ServerConfiguration#maxConnections() maxConnections}
     *    .maxConnectionsPerSource(int) // optional {@link ServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource}
     *    .ioThreads(int) // optional {@link ServerConfiguration#ioThreads() ioThreads}
     *    .idleThreadTimeout(HumanReadableDuration) // optional {@link ServerConfiguration#idleThreadTimeout() idleThreadTimeout}
     *    .shutdownTimeout(HumanReadableDuration) // optional {@link ServerConfiguration#shutdownTimeout() shutdownTimeout}
     *    .gzip(boolean) // optional {@link ServerConfiguration#gzip() gzip}
     *    .http2(boolean) // optional {@link ServerConfiguration#http2() http2}
     *    .idleConnectionTimeout(HumanReadableDuration) // optional {@link ServerConfiguration#idleConnectionTimeout() idleConnectionTimeout}
     *    .inflateGzipRequests(boolean) // optional {@link ServerConfiguration#inflateGzipRequests() inflateGzipRequests}
     *    .trafficClass(int) // optional {@link ServerConfiguration#trafficClass() trafficClass}
     *    .abortConnectionsOnClose(boolean) // optional {@link ServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof ServerConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new ServerConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ServerConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder from(ServerConfiguration instance) {
      java.util.Objects.requireNonNull(instance, "instance");
      type(instance.type());
      processors(instance.processors());
      minThreads(instance.minThreads());
      maxThreads(instance.maxThreads());
      maxConnections(instance.maxConnections());
      maxConnectionsPerSource(instance.maxConnectionsPerSource());
      ioThreads(instance.ioThreads());
      idleThreadTimeout(instance.idleThreadTimeout());
      shutdownTimeout(instance.shutdownTimeout());
      gzip(instance.gzip());
      http2(instance.http2());
      Optional<HumanReadableDuration> idleConnectionTimeoutOptional = instance.idleConnectionTimeout();
      if (idleConnectionTimeoutOptional.isPresent()) {
        idleConnectionTimeout(idleConnectionTimeoutOptional);
      }
      inflateGzipRequests(instance.inflateGzipRequests());
      OptionalInt trafficClassOptional = instance.trafficClass();
      if (trafficClassOptional.isPresent()) {
        trafficClass(trafficClassOptional);
      }
      abortConnectionsOnClose(instance.abortConnectionsOnClose());
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#type() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("type")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder type(String type) {
      this.type = java.util.Objects.requireNonNull(type, "type");
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#processors() processors} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#processors() processors}.</em>
     * @param processors The value for processors 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("processors")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder processors(int processors) {
      this.processors = processors;
      optBits |= OPT_BIT_PROCESSORS;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#minThreads() minThreads} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#minThreads() minThreads}.</em>
     * @param minThreads The value for minThreads 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("min-threads")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder minThreads(int minThreads) {
      this.minThreads = minThreads;
      optBits |= OPT_BIT_MIN_THREADS;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#maxThreads() maxThreads} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#maxThreads() maxThreads}.</em>
     * @param maxThreads The value for maxThreads 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("max-threads")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder maxThreads(int maxThreads) {
      this.maxThreads = maxThreads;
      optBits |= OPT_BIT_MAX_THREADS;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#maxConnections() maxConnections} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#maxConnections() maxConnections}.</em>
     * @param maxConnections The value for maxConnections 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("max-connections")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder maxConnections(int maxConnections) {
      this.maxConnections = maxConnections;
      optBits |= OPT_BIT_MAX_CONNECTIONS;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource}.</em>
     * @param maxConnectionsPerSource The value for maxConnectionsPerSource 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("max-connections-per-source")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder maxConnectionsPerSource(int maxConnectionsPerSource) {
      this.maxConnectionsPerSource = maxConnectionsPerSource;
      optBits |= OPT_BIT_MAX_CONNECTIONS_PER_SOURCE;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#ioThreads() ioThreads} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#ioThreads() ioThreads}.</em>
     * @param ioThreads The value for ioThreads 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("io-threads")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder ioThreads(int ioThreads) {
      this.ioThreads = ioThreads;
      optBits |= OPT_BIT_IO_THREADS;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#idleThreadTimeout() idleThreadTimeout} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#idleThreadTimeout() idleThreadTimeout}.</em>
     * @param idleThreadTimeout The value for idleThreadTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("idle-thread-timeout")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder idleThreadTimeout(HumanReadableDuration idleThreadTimeout) {
      this.idleThreadTimeout = java.util.Objects.requireNonNull(idleThreadTimeout, "idleThreadTimeout");
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#shutdownTimeout() shutdownTimeout} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#shutdownTimeout() shutdownTimeout}.</em>
     * @param shutdownTimeout The value for shutdownTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("shutdown-timeout")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder shutdownTimeout(HumanReadableDuration shutdownTimeout) {
      this.shutdownTimeout = java.util.Objects.requireNonNull(shutdownTimeout, "shutdownTimeout");
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#gzip() gzip} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#gzip() gzip}.</em>
     * @param gzip The value for gzip 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("gzip")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder gzip(boolean gzip) {
      this.gzip = gzip;
      optBits |= OPT_BIT_GZIP;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#http2() http2} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#http2() http2}.</em>
     * @param http2 The value for http2 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("http2")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder http2(boolean http2) {
      this.http2 = http2;
      optBits |= OPT_BIT_HTTP2;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link ServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} to idleConnectionTimeout.
     * @param idleConnectionTimeout The value for idleConnectionTimeout
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder idleConnectionTimeout(HumanReadableDuration idleConnectionTimeout) {
      this.idleConnectionTimeout = java.util.Objects.requireNonNull(idleConnectionTimeout, "idleConnectionTimeout");
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link ServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} to idleConnectionTimeout.
     * @param idleConnectionTimeout The value for idleConnectionTimeout
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("idle-connection-timeout")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder idleConnectionTimeout(Optional<? extends HumanReadableDuration> idleConnectionTimeout) {
      this.idleConnectionTimeout = idleConnectionTimeout.orElse(null);
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#inflateGzipRequests() inflateGzipRequests} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#inflateGzipRequests() inflateGzipRequests}.</em>
     * @param inflateGzipRequests The value for inflateGzipRequests 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("inflate-gzip-requests")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder inflateGzipRequests(boolean inflateGzipRequests) {
      this.inflateGzipRequests = inflateGzipRequests;
      optBits |= OPT_BIT_INFLATE_GZIP_REQUESTS;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link ServerConfiguration#trafficClass() trafficClass} to trafficClass.
     * @param trafficClass The value for trafficClass
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder trafficClass(int trafficClass) {
      this.trafficClass = trafficClass;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link ServerConfiguration#trafficClass() trafficClass} to trafficClass.
     * @param trafficClass The value for trafficClass
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("traffic-class")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder trafficClass(OptionalInt trafficClass) {
      this.trafficClass = trafficClass.isPresent() ? trafficClass.getAsInt() : null;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link ServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose}.</em>
     * @param abortConnectionsOnClose The value for abortConnectionsOnClose 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("abort-connections-on-close")
    @CanIgnoreReturnValue 
    public final ServerConfiguration.Builder abortConnectionsOnClose(boolean abortConnectionsOnClose) {
      this.abortConnectionsOnClose = abortConnectionsOnClose;
      optBits |= OPT_BIT_ABORT_CONNECTIONS_ON_CLOSE;
      return (ServerConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ServerConfiguration ServerConfiguration}.
     * @return An immutable instance of ServerConfiguration
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public ServerConfiguration build() {
      return ImmutableServerConfiguration.validate(new ImmutableServerConfiguration(this));
    }

    private boolean processorsIsSet() {
      return (optBits & OPT_BIT_PROCESSORS) != 0;
    }

    private boolean minThreadsIsSet() {
      return (optBits & OPT_BIT_MIN_THREADS) != 0;
    }

    private boolean maxThreadsIsSet() {
      return (optBits & OPT_BIT_MAX_THREADS) != 0;
    }

    private boolean maxConnectionsIsSet() {
      return (optBits & OPT_BIT_MAX_CONNECTIONS) != 0;
    }

    private boolean maxConnectionsPerSourceIsSet() {
      return (optBits & OPT_BIT_MAX_CONNECTIONS_PER_SOURCE) != 0;
    }

    private boolean ioThreadsIsSet() {
      return (optBits & OPT_BIT_IO_THREADS) != 0;
    }

    private boolean gzipIsSet() {
      return (optBits & OPT_BIT_GZIP) != 0;
    }

    private boolean http2IsSet() {
      return (optBits & OPT_BIT_HTTP2) != 0;
    }

    private boolean inflateGzipRequestsIsSet() {
      return (optBits & OPT_BIT_INFLATE_GZIP_REQUESTS) != 0;
    }

    private boolean abortConnectionsOnCloseIsSet() {
      return (optBits & OPT_BIT_ABORT_CONNECTIONS_ON_CLOSE) != 0;
    }
  }
}
