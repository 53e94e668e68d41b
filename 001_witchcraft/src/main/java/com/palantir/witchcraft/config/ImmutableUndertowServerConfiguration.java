package com.palantir.witchcraft.config;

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

@SuppressWarnings({"all", "deprecation", "unchecked", "CheckReturnValue", "Immutable", "NotThreadSafe"})
@ParametersAreNonnullByDefault
@Deprecated
@Generated(from = "UndertowServerConfiguration", generator = "Immutables")
@Immutable
@CheckReturnValue
final class ImmutableUndertowServerConfiguration implements UndertowServerConfiguration {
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

  private ImmutableUndertowServerConfiguration(ImmutableUndertowServerConfiguration.Builder builder) {
    this.idleConnectionTimeout = builder.idleConnectionTimeout;
    this.trafficClass = builder.trafficClass;
    if (builder.type != null) {
      initShim.type(builder.type);
    }
    if (builder.processorsIsSet()) {
      initShim.processors(builder.processors);
    }
    if (builder.minThreadsIsSet()) {
      initShim.minThreads(builder.minThreads);
    }
    if (builder.maxThreadsIsSet()) {
      initShim.maxThreads(builder.maxThreads);
    }
    if (builder.maxConnectionsIsSet()) {
      initShim.maxConnections(builder.maxConnections);
    }
    if (builder.maxConnectionsPerSourceIsSet()) {
      initShim.maxConnectionsPerSource(builder.maxConnectionsPerSource);
    }
    if (builder.ioThreadsIsSet()) {
      initShim.ioThreads(builder.ioThreads);
    }
    if (builder.idleThreadTimeout != null) {
      initShim.idleThreadTimeout(builder.idleThreadTimeout);
    }
    if (builder.shutdownTimeout != null) {
      initShim.shutdownTimeout(builder.shutdownTimeout);
    }
    if (builder.gzipIsSet()) {
      initShim.gzip(builder.gzip);
    }
    if (builder.http2IsSet()) {
      initShim.http2(builder.http2);
    }
    if (builder.inflateGzipRequestsIsSet()) {
      initShim.inflateGzipRequests(builder.inflateGzipRequests);
    }
    if (builder.abortConnectionsOnCloseIsSet()) {
      initShim.abortConnectionsOnClose(builder.abortConnectionsOnClose);
    }
    this.type = initShim.type();
    this.processors = initShim.processors();
    this.minThreads = initShim.minThreads();
    this.maxThreads = initShim.maxThreads();
    this.maxConnections = initShim.maxConnections();
    this.maxConnectionsPerSource = initShim.maxConnectionsPerSource();
    this.ioThreads = initShim.ioThreads();
    this.idleThreadTimeout = initShim.idleThreadTimeout();
    this.shutdownTimeout = initShim.shutdownTimeout();
    this.gzip = initShim.gzip();
    this.http2 = initShim.http2();
    this.inflateGzipRequests = initShim.inflateGzipRequests();
    this.abortConnectionsOnClose = initShim.abortConnectionsOnClose();
    this.initShim = null;
  }

  private ImmutableUndertowServerConfiguration(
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

  private @Nullable transient volatile ImmutableUndertowServerConfiguration.InitShim initShim = new InitShim();

  @Generated(from = "UndertowServerConfiguration", generator = "Immutables")
  private final class InitShim {

    private byte typeBuildStage = STAGE_UNINITIALIZED;
    private String type;

    String type() {
      if (typeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (typeBuildStage == STAGE_UNINITIALIZED) {
        typeBuildStage = STAGE_INITIALIZING;
        this.type = Objects.requireNonNull(typeInitialize(), "type");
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
        this.idleThreadTimeout = Objects.requireNonNull(idleThreadTimeoutInitialize(), "idleThreadTimeout");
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
        this.shutdownTimeout = Objects.requireNonNull(shutdownTimeoutInitialize(), "shutdownTimeout");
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
      return "Cannot build UndertowServerConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private String typeInitialize() {
    return UndertowServerConfiguration.super.type();
  }

  private int processorsInitialize() {
    return UndertowServerConfiguration.super.processors();
  }

  private int minThreadsInitialize() {
    return UndertowServerConfiguration.super.minThreads();
  }

  private int maxThreadsInitialize() {
    return UndertowServerConfiguration.super.maxThreads();
  }

  private int maxConnectionsInitialize() {
    return UndertowServerConfiguration.super.maxConnections();
  }

  private int maxConnectionsPerSourceInitialize() {
    return UndertowServerConfiguration.super.maxConnectionsPerSource();
  }

  private int ioThreadsInitialize() {
    return UndertowServerConfiguration.super.ioThreads();
  }

  private HumanReadableDuration idleThreadTimeoutInitialize() {
    return UndertowServerConfiguration.super.idleThreadTimeout();
  }

  private HumanReadableDuration shutdownTimeoutInitialize() {
    return UndertowServerConfiguration.super.shutdownTimeout();
  }

  private boolean gzipInitialize() {
    return UndertowServerConfiguration.super.gzip();
  }

  private boolean http2Initialize() {
    return UndertowServerConfiguration.super.http2();
  }

  private boolean inflateGzipRequestsInitialize() {
    return UndertowServerConfiguration.super.inflateGzipRequests();
  }

  private boolean abortConnectionsOnCloseInitialize() {
    return UndertowServerConfiguration.super.abortConnectionsOnClose();
  }

  /**
   * @return the server type
   */
  @Override
  public String type() {
    InitShim inits = initShim;
    return inits != null ? inits.type() : this.type;
  }

  /**
   * @return the number of core processors
   */
  @Override
  public int processors() {
    InitShim inits = initShim;
    return inits != null ? inits.processors() : this.processors;
  }

  /**
   * @return the minimum number of worker threads
   */
  @Override
  public int minThreads() {
    InitShim inits = initShim;
    return inits != null ? inits.minThreads() : this.minThreads;
  }

  /**
   * @return the maximum number of worker threads
   */
  @Override
  public int maxThreads() {
    InitShim inits = initShim;
    return inits != null ? inits.maxThreads() : this.maxThreads;
  }

  /**
   * @return the maximum number of connections
   */
  @Override
  public int maxConnections() {
    InitShim inits = initShim;
    return inits != null ? inits.maxConnections() : this.maxConnections;
  }

  /**
   * @return the maximum number of connections per source address
   */
  @Override
  public int maxConnectionsPerSource() {
    InitShim inits = initShim;
    return inits != null ? inits.maxConnectionsPerSource() : this.maxConnectionsPerSource;
  }

  /**
   * @return the number of IO threads
   */
  @Override
  public int ioThreads() {
    InitShim inits = initShim;
    return inits != null ? inits.ioThreads() : this.ioThreads;
  }

  /**
   * @return the idle worker thread timeout duration
   */
  @Override
  public HumanReadableDuration idleThreadTimeout() {
    InitShim inits = initShim;
    return inits != null ? inits.idleThreadTimeout() : this.idleThreadTimeout;
  }

  /**
   * @return the timeout duration
   */
  @Override
  public HumanReadableDuration shutdownTimeout() {
    InitShim inits = initShim;
    return inits != null ? inits.shutdownTimeout() : this.shutdownTimeout;
  }

  /**
   * @return whether to gzip response bodies
   */
  @Override
  public boolean gzip() {
    InitShim inits = initShim;
    return inits != null ? inits.gzip() : this.gzip;
  }

  /**
   * @return whether http2 is enabled
   */
  @Override
  public boolean http2() {
    InitShim inits = initShim;
    return inits != null ? inits.http2() : this.http2;
  }

  /**
   * Connections will be automatically terminated when they have been idle for this duration.
   * 
   * @return the idle connection timeout duration, if present
   */
  @Override
  public Optional<HumanReadableDuration> idleConnectionTimeout() {
    return Optional.ofNullable(idleConnectionTimeout);
  }

  /**
   * @return whether to inflate gzip requests automatically
   */
  @Override
  public boolean inflateGzipRequests() {
    InitShim inits = initShim;
    return inits != null ? inits.inflateGzipRequests() : this.inflateGzipRequests;
  }

  /**
   * Value used to set the traffic class/type of service (ToS) field for connections accepted by this server.
   * @return the traffic class
   */
  @Override
  public OptionalInt trafficClass() {
    Integer optional = this.trafficClass;
    return optional != null
        ? OptionalInt.of(optional)
        : OptionalInt.empty();
  }

  /**
   * Whether connections should be reset upon close.
   */
  @Override
  public boolean abortConnectionsOnClose() {
    InitShim inits = initShim;
    return inits != null ? inits.abortConnectionsOnClose() : this.abortConnectionsOnClose;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#type() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withType(String value) {
    String newValue = Objects.requireNonNull(value, "type");
    if (this.type.equals(newValue)) return this;
    return validate(new ImmutableUndertowServerConfiguration(newValue, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#processors() processors} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for processors
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withProcessors(int value) {
    if (this.processors == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, value, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#minThreads() minThreads} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minThreads
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withMinThreads(int value) {
    if (this.minThreads == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, value, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#maxThreads() maxThreads} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxThreads
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withMaxThreads(int value) {
    if (this.maxThreads == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, value, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#maxConnections() maxConnections} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxConnections
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withMaxConnections(int value) {
    if (this.maxConnections == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, value, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxConnectionsPerSource
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withMaxConnectionsPerSource(int value) {
    if (this.maxConnectionsPerSource == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, value, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#ioThreads() ioThreads} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for ioThreads
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withIoThreads(int value) {
    if (this.ioThreads == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, value, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#idleThreadTimeout() idleThreadTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for idleThreadTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withIdleThreadTimeout(HumanReadableDuration value) {
    if (this.idleThreadTimeout == value) return this;
    HumanReadableDuration newValue = Objects.requireNonNull(value, "idleThreadTimeout");
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, newValue, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#shutdownTimeout() shutdownTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for shutdownTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withShutdownTimeout(HumanReadableDuration value) {
    if (this.shutdownTimeout == value) return this;
    HumanReadableDuration newValue = Objects.requireNonNull(value, "shutdownTimeout");
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, newValue, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#gzip() gzip} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for gzip
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withGzip(boolean value) {
    if (this.gzip == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, value, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#http2() http2} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for http2
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withHttp2(boolean value) {
    if (this.http2 == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, value, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link UndertowServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} attribute.
   * @param value The value for idleConnectionTimeout
   * @return A modified copy of {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withIdleConnectionTimeout(HumanReadableDuration value) {
    HumanReadableDuration newValue = Objects.requireNonNull(value, "idleConnectionTimeout");
    if (this.idleConnectionTimeout == newValue) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, newValue, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link UndertowServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} attribute.
   * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for idleConnectionTimeout
   * @return A modified copy of {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withIdleConnectionTimeout(Optional<? extends HumanReadableDuration> optional) {
    HumanReadableDuration value = optional.orElse(null);
    if (this.idleConnectionTimeout == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, value, this.inflateGzipRequests, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#inflateGzipRequests() inflateGzipRequests} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for inflateGzipRequests
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withInflateGzipRequests(boolean value) {
    if (this.inflateGzipRequests == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, value, this.trafficClass, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link UndertowServerConfiguration#trafficClass() trafficClass} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for trafficClass
   * @return A modified copy of {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withTrafficClass(int value) {
    Integer newValue = value;
    if (Objects.equals(this.trafficClass, newValue)) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, newValue, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link UndertowServerConfiguration#trafficClass() trafficClass} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for trafficClass
   * @return A modified copy of {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withTrafficClass(OptionalInt optional) {
    Integer value = optional.isPresent() ? optional.getAsInt() : null;
    if (Objects.equals(this.trafficClass, value)) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, value, this.abortConnectionsOnClose));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UndertowServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for abortConnectionsOnClose
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUndertowServerConfiguration withAbortConnectionsOnClose(boolean value) {
    if (this.abortConnectionsOnClose == value) return this;
    return validate(new ImmutableUndertowServerConfiguration(this.type, this.processors, this.minThreads, this.maxThreads, this.maxConnections, this.maxConnectionsPerSource, this.ioThreads, this.idleThreadTimeout, this.shutdownTimeout, this.gzip, this.http2, this.idleConnectionTimeout, this.inflateGzipRequests, this.trafficClass, value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUndertowServerConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableUndertowServerConfiguration
        && equalTo(0, (ImmutableUndertowServerConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableUndertowServerConfiguration another) {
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
   * Prints the immutable value {@code UndertowServerConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("UndertowServerConfiguration{");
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

  private static ImmutableUndertowServerConfiguration validate(ImmutableUndertowServerConfiguration instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link UndertowServerConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UndertowServerConfiguration instance
   */
  public static UndertowServerConfiguration copyOf(UndertowServerConfiguration instance) {
    if (instance instanceof ImmutableUndertowServerConfiguration) {
      return (ImmutableUndertowServerConfiguration) instance;
    }
    return new UndertowServerConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link UndertowServerConfiguration UndertowServerConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "UndertowServerConfiguration", generator = "Immutables")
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
     * Only the {@code UndertowServerConfiguration.Builder} subclass may be instantiated.
     */
    public Builder() {
      if (!(this instanceof UndertowServerConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new UndertowServerConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code UndertowServerConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder from(UndertowServerConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code ServerConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder from(ServerConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (UndertowServerConfiguration.Builder) this;
    }

    private void from(short _unused, Object object) {
      long bits = 0;
      if (object instanceof UndertowServerConfiguration) {
        UndertowServerConfiguration instance = (UndertowServerConfiguration) object;
        if ((bits & 0x1L) == 0) {
          maxConnectionsPerSource(instance.maxConnectionsPerSource());
          bits |= 0x1L;
        }
        if ((bits & 0x2L) == 0) {
          minThreads(instance.minThreads());
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          Optional<HumanReadableDuration> idleConnectionTimeoutOptional = instance.idleConnectionTimeout();
          if (idleConnectionTimeoutOptional.isPresent()) {
            idleConnectionTimeout(idleConnectionTimeoutOptional);
          } 
          bits |= 0x4L;
        }
        if ((bits & 0x8L) == 0) {
          gzip(instance.gzip());
          bits |= 0x8L;
        }
        if ((bits & 0x10L) == 0) {
          processors(instance.processors());
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          type(instance.type());
          bits |= 0x20L;
        }
        if ((bits & 0x40L) == 0) {
          ioThreads(instance.ioThreads());
          bits |= 0x40L;
        }
        if ((bits & 0x80L) == 0) {
          abortConnectionsOnClose(instance.abortConnectionsOnClose());
          bits |= 0x80L;
        }
        if ((bits & 0x100L) == 0) {
          shutdownTimeout(instance.shutdownTimeout());
          bits |= 0x100L;
        }
        if ((bits & 0x200L) == 0) {
          http2(instance.http2());
          bits |= 0x200L;
        }
        if ((bits & 0x400L) == 0) {
          maxThreads(instance.maxThreads());
          bits |= 0x400L;
        }
        if ((bits & 0x800L) == 0) {
          inflateGzipRequests(instance.inflateGzipRequests());
          bits |= 0x800L;
        }
        if ((bits & 0x1000L) == 0) {
          OptionalInt trafficClassOptional = instance.trafficClass();
          if (trafficClassOptional.isPresent()) {
            trafficClass(trafficClassOptional);
          } 
          bits |= 0x1000L;
        }
        if ((bits & 0x2000L) == 0) {
          idleThreadTimeout(instance.idleThreadTimeout());
          bits |= 0x2000L;
        }
        if ((bits & 0x4000L) == 0) {
          maxConnections(instance.maxConnections());
          bits |= 0x4000L;
        }
      }
      if (object instanceof ServerConfiguration) {
        ServerConfiguration instance = (ServerConfiguration) object;
        if ((bits & 0x1L) == 0) {
          maxConnectionsPerSource(instance.maxConnectionsPerSource());
          bits |= 0x1L;
        }
        if ((bits & 0x2L) == 0) {
          minThreads(instance.minThreads());
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          Optional<HumanReadableDuration> idleConnectionTimeoutOptional = instance.idleConnectionTimeout();
          if (idleConnectionTimeoutOptional.isPresent()) {
            idleConnectionTimeout(idleConnectionTimeoutOptional);
          } 
          bits |= 0x4L;
        }
        if ((bits & 0x8L) == 0) {
          gzip(instance.gzip());
          bits |= 0x8L;
        }
        if ((bits & 0x10L) == 0) {
          processors(instance.processors());
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          type(instance.type());
          bits |= 0x20L;
        }
        if ((bits & 0x40L) == 0) {
          ioThreads(instance.ioThreads());
          bits |= 0x40L;
        }
        if ((bits & 0x80L) == 0) {
          abortConnectionsOnClose(instance.abortConnectionsOnClose());
          bits |= 0x80L;
        }
        if ((bits & 0x100L) == 0) {
          shutdownTimeout(instance.shutdownTimeout());
          bits |= 0x100L;
        }
        if ((bits & 0x200L) == 0) {
          http2(instance.http2());
          bits |= 0x200L;
        }
        if ((bits & 0x400L) == 0) {
          maxThreads(instance.maxThreads());
          bits |= 0x400L;
        }
        if ((bits & 0x800L) == 0) {
          inflateGzipRequests(instance.inflateGzipRequests());
          bits |= 0x800L;
        }
        if ((bits & 0x1000L) == 0) {
          OptionalInt trafficClassOptional = instance.trafficClass();
          if (trafficClassOptional.isPresent()) {
            trafficClass(trafficClassOptional);
          } 
          bits |= 0x1000L;
        }
        if ((bits & 0x2000L) == 0) {
          idleThreadTimeout(instance.idleThreadTimeout());
          bits |= 0x2000L;
        }
        if ((bits & 0x4000L) == 0) {
          maxConnections(instance.maxConnections());
          bits |= 0x4000L;
        }
      }
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#type() type} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#type() type}.</em>
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder type(String type) {
      this.type = Objects.requireNonNull(type, "type");
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#processors() processors} attribute.
     * @param processors The value for processors 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder processors(int processors) {
      this.processors = processors;
      optBits |= OPT_BIT_PROCESSORS;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#minThreads() minThreads} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#minThreads() minThreads}.</em>
     * @param minThreads The value for minThreads 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder minThreads(int minThreads) {
      this.minThreads = minThreads;
      optBits |= OPT_BIT_MIN_THREADS;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#maxThreads() maxThreads} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#maxThreads() maxThreads}.</em>
     * @param maxThreads The value for maxThreads 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder maxThreads(int maxThreads) {
      this.maxThreads = maxThreads;
      optBits |= OPT_BIT_MAX_THREADS;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#maxConnections() maxConnections} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#maxConnections() maxConnections}.</em>
     * @param maxConnections The value for maxConnections 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder maxConnections(int maxConnections) {
      this.maxConnections = maxConnections;
      optBits |= OPT_BIT_MAX_CONNECTIONS;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#maxConnectionsPerSource() maxConnectionsPerSource}.</em>
     * @param maxConnectionsPerSource The value for maxConnectionsPerSource 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder maxConnectionsPerSource(int maxConnectionsPerSource) {
      this.maxConnectionsPerSource = maxConnectionsPerSource;
      optBits |= OPT_BIT_MAX_CONNECTIONS_PER_SOURCE;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#ioThreads() ioThreads} attribute.
     * @param ioThreads The value for ioThreads 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder ioThreads(int ioThreads) {
      this.ioThreads = ioThreads;
      optBits |= OPT_BIT_IO_THREADS;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#idleThreadTimeout() idleThreadTimeout} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#idleThreadTimeout() idleThreadTimeout}.</em>
     * @param idleThreadTimeout The value for idleThreadTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder idleThreadTimeout(HumanReadableDuration idleThreadTimeout) {
      this.idleThreadTimeout = Objects.requireNonNull(idleThreadTimeout, "idleThreadTimeout");
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#shutdownTimeout() shutdownTimeout} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#shutdownTimeout() shutdownTimeout}.</em>
     * @param shutdownTimeout The value for shutdownTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder shutdownTimeout(HumanReadableDuration shutdownTimeout) {
      this.shutdownTimeout = Objects.requireNonNull(shutdownTimeout, "shutdownTimeout");
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#gzip() gzip} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#gzip() gzip}.</em>
     * @param gzip The value for gzip 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder gzip(boolean gzip) {
      this.gzip = gzip;
      optBits |= OPT_BIT_GZIP;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#http2() http2} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#http2() http2}.</em>
     * @param http2 The value for http2 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder http2(boolean http2) {
      this.http2 = http2;
      optBits |= OPT_BIT_HTTP2;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} attribute.
     * @param idleConnectionTimeout The value for idleConnectionTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder idleConnectionTimeout(HumanReadableDuration idleConnectionTimeout) {
      this.idleConnectionTimeout = Objects.requireNonNull(idleConnectionTimeout, "idleConnectionTimeout");
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link UndertowServerConfiguration#idleConnectionTimeout() idleConnectionTimeout} to idleConnectionTimeout.
     * @param idleConnectionTimeout The value for idleConnectionTimeout
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder idleConnectionTimeout(Optional<? extends HumanReadableDuration> idleConnectionTimeout) {
      this.idleConnectionTimeout = idleConnectionTimeout.orElse(null);
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#inflateGzipRequests() inflateGzipRequests} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#inflateGzipRequests() inflateGzipRequests}.</em>
     * @param inflateGzipRequests The value for inflateGzipRequests 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder inflateGzipRequests(boolean inflateGzipRequests) {
      this.inflateGzipRequests = inflateGzipRequests;
      optBits |= OPT_BIT_INFLATE_GZIP_REQUESTS;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link UndertowServerConfiguration#trafficClass() trafficClass} to trafficClass.
     * @param trafficClass The value for trafficClass
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder trafficClass(int trafficClass) {
      this.trafficClass = trafficClass;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link UndertowServerConfiguration#trafficClass() trafficClass} to trafficClass.
     * @param trafficClass The value for trafficClass
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder trafficClass(OptionalInt trafficClass) {
      this.trafficClass = trafficClass.isPresent() ? trafficClass.getAsInt() : null;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link UndertowServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link UndertowServerConfiguration#abortConnectionsOnClose() abortConnectionsOnClose}.</em>
     * @param abortConnectionsOnClose The value for abortConnectionsOnClose 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final UndertowServerConfiguration.Builder abortConnectionsOnClose(boolean abortConnectionsOnClose) {
      this.abortConnectionsOnClose = abortConnectionsOnClose;
      optBits |= OPT_BIT_ABORT_CONNECTIONS_ON_CLOSE;
      return (UndertowServerConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link UndertowServerConfiguration UndertowServerConfiguration}.
     * @return An immutable instance of UndertowServerConfiguration
     */
    public UndertowServerConfiguration build() {
      return ImmutableUndertowServerConfiguration.validate(new ImmutableUndertowServerConfiguration(this));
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
