package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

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

/**
 * Immutable implementation of {@link DefaultInstallConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new DefaultInstallConfiguration.Builder()}.
 */
@Generated(from = "DefaultInstallConfiguration", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableDefaultInstallConfiguration implements DefaultInstallConfiguration {

  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "DefaultInstallConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte bindToLocalhostBuildStage = STAGE_UNINITIALIZED;
    private boolean bindToLocalhost;

    boolean bindToLocalhost() {
      if (bindToLocalhostBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (bindToLocalhostBuildStage == STAGE_UNINITIALIZED) {
        bindToLocalhostBuildStage = STAGE_INITIALIZING;
        this.bindToLocalhost = ImmutableDefaultInstallConfiguration.this.bindToLocalhostInitialize();
        bindToLocalhostBuildStage = STAGE_INITIALIZED;
      }
      return this.bindToLocalhost;
    }

    void bindToLocalhost(boolean bindToLocalhost) {
      this.bindToLocalhost = bindToLocalhost;
      bindToLocalhostBuildStage = STAGE_INITIALIZED;
    }

    private byte keystoreBuildStage = STAGE_UNINITIALIZED;
    private KeyStoreConfiguration keystore;

    KeyStoreConfiguration keystore() {
      if (keystoreBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (keystoreBuildStage == STAGE_UNINITIALIZED) {
        keystoreBuildStage = STAGE_INITIALIZING;
        this.keystore = Objects.requireNonNull(ImmutableDefaultInstallConfiguration.this.keystoreInitialize(), "keystore");
        keystoreBuildStage = STAGE_INITIALIZED;
      }
      return this.keystore;
    }

    void keystore(KeyStoreConfiguration keystore) {
      this.keystore = keystore;
      keystoreBuildStage = STAGE_INITIALIZED;
    }

    private byte contextPathBuildStage = STAGE_UNINITIALIZED;
    private String contextPath;

    String contextPath() {
      if (contextPathBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (contextPathBuildStage == STAGE_UNINITIALIZED) {
        contextPathBuildStage = STAGE_INITIALIZING;
        this.contextPath = Objects.requireNonNull(ImmutableDefaultInstallConfiguration.this.contextPathInitialize(), "contextPath");
        contextPathBuildStage = STAGE_INITIALIZED;
      }
      return this.contextPath;
    }

    void contextPath(String contextPath) {
      this.contextPath = contextPath;
      contextPathBuildStage = STAGE_INITIALIZED;
    }

    private byte useConsoleLogBuildStage = STAGE_UNINITIALIZED;
    private boolean useConsoleLog;

    boolean useConsoleLog() {
      if (useConsoleLogBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (useConsoleLogBuildStage == STAGE_UNINITIALIZED) {
        useConsoleLogBuildStage = STAGE_INITIALIZING;
        this.useConsoleLog = ImmutableDefaultInstallConfiguration.this.useConsoleLogInitialize();
        useConsoleLogBuildStage = STAGE_INITIALIZED;
      }
      return this.useConsoleLog;
    }

    void useConsoleLog(boolean useConsoleLog) {
      this.useConsoleLog = useConsoleLog;
      useConsoleLogBuildStage = STAGE_INITIALIZED;
    }

    private byte remotingBuildStage = STAGE_UNINITIALIZED;
    private RemotingConfiguration remoting;

    RemotingConfiguration remoting() {
      if (remotingBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (remotingBuildStage == STAGE_UNINITIALIZED) {
        remotingBuildStage = STAGE_INITIALIZING;
        this.remoting = Objects.requireNonNull(ImmutableDefaultInstallConfiguration.this.remotingInitialize(), "remoting");
        remotingBuildStage = STAGE_INITIALIZED;
      }
      return this.remoting;
    }

    void remoting(RemotingConfiguration remoting) {
      this.remoting = remoting;
      remotingBuildStage = STAGE_INITIALIZED;
    }

    private byte serverBuildStage = STAGE_UNINITIALIZED;
    private ServerConfiguration server;

    ServerConfiguration server() {
      if (serverBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (serverBuildStage == STAGE_UNINITIALIZED) {
        serverBuildStage = STAGE_INITIALIZING;
        this.server = Objects.requireNonNull(ImmutableDefaultInstallConfiguration.this.serverInitialize(), "server");
        serverBuildStage = STAGE_INITIALIZED;
      }
      return this.server;
    }

    void server(ServerConfiguration server) {
      this.server = server;
      serverBuildStage = STAGE_INITIALIZED;
    }

    private byte useJdkDefaultSecurityProviderBuildStage = STAGE_UNINITIALIZED;
    private boolean useJdkDefaultSecurityProvider;

    boolean useJdkDefaultSecurityProvider() {
      if (useJdkDefaultSecurityProviderBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (useJdkDefaultSecurityProviderBuildStage == STAGE_UNINITIALIZED) {
        useJdkDefaultSecurityProviderBuildStage = STAGE_INITIALIZING;
        this.useJdkDefaultSecurityProvider = ImmutableDefaultInstallConfiguration.this.useJdkDefaultSecurityProviderInitialize();
        useJdkDefaultSecurityProviderBuildStage = STAGE_INITIALIZED;
      }
      return this.useJdkDefaultSecurityProvider;
    }

    void useJdkDefaultSecurityProvider(boolean useJdkDefaultSecurityProvider) {
      this.useJdkDefaultSecurityProvider = useJdkDefaultSecurityProvider;
      useJdkDefaultSecurityProviderBuildStage = STAGE_INITIALIZED;
    }

    private byte useWrappedLogsBuildStage = STAGE_UNINITIALIZED;
    private boolean useWrappedLogs;

    boolean useWrappedLogs() {
      if (useWrappedLogsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (useWrappedLogsBuildStage == STAGE_UNINITIALIZED) {
        useWrappedLogsBuildStage = STAGE_INITIALIZING;
        this.useWrappedLogs = ImmutableDefaultInstallConfiguration.this.useWrappedLogsInitialize();
        useWrappedLogsBuildStage = STAGE_INITIALIZED;
      }
      return this.useWrappedLogs;
    }

    void useWrappedLogs(boolean useWrappedLogs) {
      this.useWrappedLogs = useWrappedLogs;
      useWrappedLogsBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (bindToLocalhostBuildStage == STAGE_INITIALIZING) attributes.add("bindToLocalhost");
      if (keystoreBuildStage == STAGE_INITIALIZING) attributes.add("keystore");
      if (contextPathBuildStage == STAGE_INITIALIZING) attributes.add("contextPath");
      if (useConsoleLogBuildStage == STAGE_INITIALIZING) attributes.add("useConsoleLog");
      if (remotingBuildStage == STAGE_INITIALIZING) attributes.add("remoting");
      if (serverBuildStage == STAGE_INITIALIZING) attributes.add("server");
      if (useJdkDefaultSecurityProviderBuildStage == STAGE_INITIALIZING) attributes.add("useJdkDefaultSecurityProvider");
      if (useWrappedLogsBuildStage == STAGE_INITIALIZING) attributes.add("useWrappedLogs");
      return "Cannot build DefaultInstallConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  private boolean bindToLocalhostInitialize() {
    return DefaultInstallConfiguration.super.bindToLocalhost();
  }

  private KeyStoreConfiguration keystoreInitialize() {
    return DefaultInstallConfiguration.super.keystore();
  }

  private String contextPathInitialize() {
    return DefaultInstallConfiguration.super.contextPath();
  }

  private boolean useConsoleLogInitialize() {
    return DefaultInstallConfiguration.super.useConsoleLog();
  }

  private RemotingConfiguration remotingInitialize() {
    return DefaultInstallConfiguration.super.remoting();
  }

  private ServerConfiguration serverInitialize() {
    return DefaultInstallConfiguration.super.server();
  }

  private boolean useJdkDefaultSecurityProviderInitialize() {
    return DefaultInstallConfiguration.super.useJdkDefaultSecurityProvider();
  }

  private boolean useWrappedLogsInitialize() {
    return DefaultInstallConfiguration.super.useWrappedLogs();
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private final String productName;
  private final String productVersion;
  private final int port;
  private final @Nullable Integer managementPort;
  private final boolean bindToLocalhost;
  private final KeyStoreConfiguration keystore;
  private final @Nullable ClientTrustStoreConfiguration clientAuthTruststore;
  private final String contextPath;
  private final boolean useConsoleLog;
  private final RemotingConfiguration remoting;
  private final ServerConfiguration server;
  private final boolean useJdkDefaultSecurityProvider;
  private final boolean useWrappedLogs;

  private ImmutableDefaultInstallConfiguration(ImmutableDefaultInstallConfiguration.Builder builder) {
    this.productName = builder.productName;
    this.productVersion = builder.productVersion;
    this.port = builder.port;
    this.managementPort = builder.managementPort;
    this.clientAuthTruststore = builder.clientAuthTruststore;
    if (builder.bindToLocalhostIsSet()) {
      initShim.bindToLocalhost(builder.bindToLocalhost);
    }
    if (builder.keystore != null) {
      initShim.keystore(builder.keystore);
    }
    if (builder.contextPath != null) {
      initShim.contextPath(builder.contextPath);
    }
    if (builder.useConsoleLogIsSet()) {
      initShim.useConsoleLog(builder.useConsoleLog);
    }
    if (builder.remoting != null) {
      initShim.remoting(builder.remoting);
    }
    if (builder.server != null) {
      initShim.server(builder.server);
    }
    if (builder.useJdkDefaultSecurityProviderIsSet()) {
      initShim.useJdkDefaultSecurityProvider(builder.useJdkDefaultSecurityProvider);
    }
    if (builder.useWrappedLogsIsSet()) {
      initShim.useWrappedLogs(builder.useWrappedLogs);
    }
    this.bindToLocalhost = initShim.bindToLocalhost();
    this.keystore = initShim.keystore();
    this.contextPath = initShim.contextPath();
    this.useConsoleLog = initShim.useConsoleLog();
    this.remoting = initShim.remoting();
    this.server = initShim.server();
    this.useJdkDefaultSecurityProvider = initShim.useJdkDefaultSecurityProvider();
    this.useWrappedLogs = initShim.useWrappedLogs();
    this.initShim = null;
  }

  private ImmutableDefaultInstallConfiguration(
      String productName,
      String productVersion,
      int port,
      @Nullable Integer managementPort,
      boolean bindToLocalhost,
      KeyStoreConfiguration keystore,
      @Nullable ClientTrustStoreConfiguration clientAuthTruststore,
      String contextPath,
      boolean useConsoleLog,
      RemotingConfiguration remoting,
      ServerConfiguration server,
      boolean useJdkDefaultSecurityProvider,
      boolean useWrappedLogs) {
    this.productName = productName;
    this.productVersion = productVersion;
    this.port = port;
    this.managementPort = managementPort;
    this.bindToLocalhost = bindToLocalhost;
    this.keystore = keystore;
    this.clientAuthTruststore = clientAuthTruststore;
    this.contextPath = contextPath;
    this.useConsoleLog = useConsoleLog;
    this.remoting = remoting;
    this.server = server;
    this.useJdkDefaultSecurityProvider = useJdkDefaultSecurityProvider;
    this.useWrappedLogs = useWrappedLogs;
    this.initShim = null;
  }

  /**
   * @return The value of the {@code productName} attribute
   */
  @Override
  @JsonProperty("product-name")
  public String productName() {
    return productName;
  }

  /**
   * @return The value of the {@code productVersion} attribute
   */
  @Override
  @JsonProperty("product-version")
  public String productVersion() {
    return productVersion;
  }

  /** @return The value of the {@code port} attribute */
  @Override
  @JsonProperty("port")
  public int port() {
    return port;
  }

  /**
   * @return The value of the {@code managementPort} attribute
   */
  @Override
  @JsonProperty("management-port")
  public OptionalInt managementPort() {
    return managementPort != null
        ? OptionalInt.of(managementPort)
        : OptionalInt.empty();
  }

  /** @return The value of the {@code bindToLocalhost} attribute */
  @Override
  @JsonProperty("bind-to-localhost")
  public boolean bindToLocalhost() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.bindToLocalhost()
        : this.bindToLocalhost;
  }

  /**
   * @return The value of the {@code keystore} attribute
   */
  @Override
  @JsonProperty("keystore")
  public KeyStoreConfiguration keystore() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.keystore()
        : this.keystore;
  }

  /** @return The value of the {@code clientAuthTruststore} attribute */
  @Override
  @JsonProperty("client-auth-truststore")
  public Optional<ClientTrustStoreConfiguration> clientAuthTruststore() {
    return Optional.ofNullable(clientAuthTruststore);
  }

  /** @return The value of the {@code contextPath} attribute */
  @Override
  @JsonProperty("context-path")
  public String contextPath() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.contextPath()
        : this.contextPath;
  }

  /** @return The value of the {@code useConsoleLog} attribute */
  @Override
  @JsonProperty("use-console-log")
  public boolean useConsoleLog() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.useConsoleLog()
        : this.useConsoleLog;
  }

  /** @return The value of the {@code remoting} attribute */
  @Override
  @JsonProperty("remoting")
  public RemotingConfiguration remoting() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.remoting()
        : this.remoting;
  }

  /** @return The value of the {@code server} attribute */
  @Override
  @JsonProperty("server")
  public ServerConfiguration server() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.server()
        : this.server;
  }

  /**
   * @return The value of the {@code useJdkDefaultSecurityProvider} attribute
   */
  @Override
  @JsonProperty("use-jdk-default-security-provider")
  @Deprecated
  public boolean useJdkDefaultSecurityProvider() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.useJdkDefaultSecurityProvider()
        : this.useJdkDefaultSecurityProvider;
  }

  /** @return The value of the {@code useWrappedLogs} attribute */
  @Override
  @JsonProperty("use-wrapped-logs")
  public boolean useWrappedLogs() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.useWrappedLogs()
        : this.useWrappedLogs;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#productName() productName} attribute.
   * An equality check is used on attribute value to prevent copying if value not actually changed.
   * @param value A new value for productName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withProductName(String value) {
    String newValue = Objects.requireNonNull(value, "productName");
    if (this.productName.equals(newValue)) return this;
    return new ImmutableDefaultInstallConfiguration(
        newValue,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#productVersion() productVersion} attribute.
   * An equality check is used on attribute value to prevent copying if value not actually changed.
   * @param value A new value for productVersion
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withProductVersion(String value) {
    String newValue = Objects.requireNonNull(value, "productVersion");
    if (this.productVersion.equals(newValue)) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        newValue,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#port() port} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for port
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withPort(int value) {
    if (this.port == value) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        value,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DefaultInstallConfiguration#managementPort() managementPort} attribute.
   * An equality check is used on inner value to prevent copying if nested value is equal.
   * @param value The value for managementPort
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withManagementPort(int value) {
    Integer newValue = value;
    if (Objects.equals(this.managementPort, newValue)) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        newValue,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DefaultInstallConfiguration#managementPort() managementPort} attribute.
   * An equality check is used on inner value to prevent copying if nested value is equal.
   * @param optional An alternative nullable value for managementPort
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withManagementPort(OptionalInt optional) {
    Integer value = optional.isPresent() ? optional.getAsInt() : null;
    if (Objects.equals(this.managementPort, value)) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        value,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#bindToLocalhost() bindToLocalhost} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for bindToLocalhost
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withBindToLocalhost(boolean value) {
    if (this.bindToLocalhost == value) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        value,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#keystore() keystore} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keystore
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withKeystore(KeyStoreConfiguration value) {
    if (this.keystore == value) return this;
    KeyStoreConfiguration newValue = Objects.requireNonNull(value, "keystore");
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        newValue,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DefaultInstallConfiguration#clientAuthTruststore() clientAuthTruststore} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param value The value for clientAuthTruststore
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withClientAuthTruststore(ClientTrustStoreConfiguration value) {
    ClientTrustStoreConfiguration newValue = Objects.requireNonNull(value, "clientAuthTruststore");
    if (this.clientAuthTruststore == newValue) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        newValue,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DefaultInstallConfiguration#clientAuthTruststore() clientAuthTruststore} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional An alternative nullable value for clientAuthTruststore
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withClientAuthTruststore(Optional<? extends ClientTrustStoreConfiguration> optional) {
    ClientTrustStoreConfiguration value = optional.orElse(null);
    if (this.clientAuthTruststore == value) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        value,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#contextPath() contextPath} attribute.
   * An equality check is used on attribute value to prevent copying if value not actually changed.
   * @param value A new value for contextPath
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withContextPath(String value) {
    String newValue = Objects.requireNonNull(value, "contextPath");
    if (this.contextPath.equals(newValue)) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        newValue,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#useConsoleLog() useConsoleLog} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for useConsoleLog
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withUseConsoleLog(boolean value) {
    if (this.useConsoleLog == value) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        value,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#remoting() remoting} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for remoting
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withRemoting(RemotingConfiguration value) {
    if (this.remoting == value) return this;
    RemotingConfiguration newValue = Objects.requireNonNull(value, "remoting");
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        newValue,
        this.server,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#server() server} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for server
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withServer(ServerConfiguration value) {
    if (this.server == value) return this;
    ServerConfiguration newValue = Objects.requireNonNull(value, "server");
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        newValue,
        this.useJdkDefaultSecurityProvider,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#useJdkDefaultSecurityProvider() useJdkDefaultSecurityProvider} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for useJdkDefaultSecurityProvider
   * @return A modified copy of the {@code this} object
   */
  @Deprecated
  public final ImmutableDefaultInstallConfiguration withUseJdkDefaultSecurityProvider(boolean value) {
    if (this.useJdkDefaultSecurityProvider == value) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        value,
        this.useWrappedLogs);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DefaultInstallConfiguration#useWrappedLogs() useWrappedLogs} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for useWrappedLogs
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultInstallConfiguration withUseWrappedLogs(boolean value) {
    if (this.useWrappedLogs == value) return this;
    return new ImmutableDefaultInstallConfiguration(
        this.productName,
        this.productVersion,
        this.port,
        this.managementPort,
        this.bindToLocalhost,
        this.keystore,
        this.clientAuthTruststore,
        this.contextPath,
        this.useConsoleLog,
        this.remoting,
        this.server,
        this.useJdkDefaultSecurityProvider,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDefaultInstallConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDefaultInstallConfiguration
        && equalTo(0, (ImmutableDefaultInstallConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableDefaultInstallConfiguration another) {
    return productName.equals(another.productName)
        && productVersion.equals(another.productVersion)
        && port == another.port
        && Objects.equals(managementPort, another.managementPort)
        && bindToLocalhost == another.bindToLocalhost
        && keystore.equals(another.keystore)
        && Objects.equals(clientAuthTruststore, another.clientAuthTruststore)
        && contextPath.equals(another.contextPath)
        && useConsoleLog == another.useConsoleLog
        && remoting.equals(another.remoting)
        && server.equals(another.server)
        && useJdkDefaultSecurityProvider == another.useJdkDefaultSecurityProvider
        && useWrappedLogs == another.useWrappedLogs;
  }

  /**
   * Computes a hash code from attributes: {@code productName}, {@code productVersion}, {@code port}, {@code managementPort}, {@code bindToLocalhost}, {@code keystore}, {@code clientAuthTruststore}, {@code contextPath}, {@code useConsoleLog}, {@code remoting}, {@code server}, {@code useJdkDefaultSecurityProvider}, {@code useWrappedLogs}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + productName.hashCode();
    h += (h << 5) + productVersion.hashCode();
    h += (h << 5) + port;
    h += (h << 5) + Objects.hashCode(managementPort);
    h += (h << 5) + Boolean.hashCode(bindToLocalhost);
    h += (h << 5) + keystore.hashCode();
    h += (h << 5) + Objects.hashCode(clientAuthTruststore);
    h += (h << 5) + contextPath.hashCode();
    h += (h << 5) + Boolean.hashCode(useConsoleLog);
    h += (h << 5) + remoting.hashCode();
    h += (h << 5) + server.hashCode();
    h += (h << 5) + Boolean.hashCode(useJdkDefaultSecurityProvider);
    h += (h << 5) + Boolean.hashCode(useWrappedLogs);
    return h;
  }

  /**
   * Prints the immutable value {@code DefaultInstallConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("DefaultInstallConfiguration{");
    builder.append("productName=").append(productName);
    builder.append(", ");
    builder.append("productVersion=").append(productVersion);
    builder.append(", ");
    builder.append("port=").append(port);
    if (managementPort != null) {
      builder.append(", ");
      builder.append("managementPort=").append(managementPort);
    }
    builder.append(", ");
    builder.append("bindToLocalhost=").append(bindToLocalhost);
    builder.append(", ");
    builder.append("keystore=").append(keystore);
    if (clientAuthTruststore != null) {
      builder.append(", ");
      builder.append("clientAuthTruststore=").append(clientAuthTruststore);
    }
    builder.append(", ");
    builder.append("contextPath=").append(contextPath);
    builder.append(", ");
    builder.append("useConsoleLog=").append(useConsoleLog);
    builder.append(", ");
    builder.append("remoting=").append(remoting);
    builder.append(", ");
    builder.append("server=").append(server);
    builder.append(", ");
    builder.append("useJdkDefaultSecurityProvider=").append(useJdkDefaultSecurityProvider);
    builder.append(", ");
    builder.append("useWrappedLogs=").append(useWrappedLogs);
    return builder.append("}").toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "DefaultInstallConfiguration", generator = "Immutables")
  static final class Json implements DefaultInstallConfiguration {
    @Nullable String productName;
    @Nullable String productVersion;
    int port;
    boolean portIsSet;
    @Nullable OptionalInt managementPort = OptionalInt.empty();
    boolean bindToLocalhost;
    boolean bindToLocalhostIsSet;
    @Nullable KeyStoreConfiguration keystore;
    @Nullable Optional<ClientTrustStoreConfiguration> clientAuthTruststore = Optional.empty();
    @Nullable String contextPath;
    boolean useConsoleLog;
    boolean useConsoleLogIsSet;
    @Nullable RemotingConfiguration remoting;
    @Nullable ServerConfiguration server;
    boolean useJdkDefaultSecurityProvider;
    boolean useJdkDefaultSecurityProviderIsSet;
    boolean useWrappedLogs;
    boolean useWrappedLogsIsSet;

    @JsonProperty("product-name")
    public void setProductName(String productName) {
      this.productName = productName;
    }

    @JsonProperty("product-version")
    public void setProductVersion(String productVersion) {
      this.productVersion = productVersion;
    }

    @JsonProperty("port")
    public void setPort(int port) {
      this.port = port;
      this.portIsSet = true;
    }

    @JsonProperty("management-port")
    public void setManagementPort(OptionalInt managementPort) {
      this.managementPort = managementPort;
    }

    @JsonProperty("bind-to-localhost")
    public void setBindToLocalhost(boolean bindToLocalhost) {
      this.bindToLocalhost = bindToLocalhost;
      this.bindToLocalhostIsSet = true;
    }

    @JsonProperty("keystore")
    public void setKeystore(KeyStoreConfiguration keystore) {
      this.keystore = keystore;
    }

    @JsonProperty("client-auth-truststore")
    public void setClientAuthTruststore(Optional<ClientTrustStoreConfiguration> clientAuthTruststore) {
      this.clientAuthTruststore = clientAuthTruststore;
    }

    @JsonProperty("context-path")
    public void setContextPath(String contextPath) {
      this.contextPath = contextPath;
    }

    @JsonProperty("use-console-log")
    public void setUseConsoleLog(boolean useConsoleLog) {
      this.useConsoleLog = useConsoleLog;
      this.useConsoleLogIsSet = true;
    }

    @JsonProperty("remoting")
    public void setRemoting(RemotingConfiguration remoting) {
      this.remoting = remoting;
    }

    @JsonProperty("server")
    public void setServer(ServerConfiguration server) {
      this.server = server;
    }

    @JsonProperty("use-jdk-default-security-provider")
    public void setUseJdkDefaultSecurityProvider(boolean useJdkDefaultSecurityProvider) {
      this.useJdkDefaultSecurityProvider = useJdkDefaultSecurityProvider;
      this.useJdkDefaultSecurityProviderIsSet = true;
    }

    @JsonProperty("use-wrapped-logs")
    public void setUseWrappedLogs(boolean useWrappedLogs) {
      this.useWrappedLogs = useWrappedLogs;
      this.useWrappedLogsIsSet = true;
    }

    @Override
    public String productName() { throw new UnsupportedOperationException(); }
    @Override
    public String productVersion() { throw new UnsupportedOperationException(); }
    @Override
    public int port() { throw new UnsupportedOperationException(); }
    @Override
    public OptionalInt managementPort() { throw new UnsupportedOperationException(); }
    @Override
    public boolean bindToLocalhost() { throw new UnsupportedOperationException(); }
    @Override
    public KeyStoreConfiguration keystore() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<ClientTrustStoreConfiguration> clientAuthTruststore() { throw new UnsupportedOperationException(); }
    @Override
    public String contextPath() { throw new UnsupportedOperationException(); }
    @Override
    public boolean useConsoleLog() { throw new UnsupportedOperationException(); }
    @Override
    public RemotingConfiguration remoting() { throw new UnsupportedOperationException(); }
    @Override
    public ServerConfiguration server() { throw new UnsupportedOperationException(); }
    @Override
    public boolean useJdkDefaultSecurityProvider() { throw new UnsupportedOperationException(); }
    @Override
    public boolean useWrappedLogs() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDefaultInstallConfiguration fromJson(Json json) {
    DefaultInstallConfiguration.Builder builder = new DefaultInstallConfiguration.Builder();
    if (json.productName != null) {
      builder.productName(json.productName);
    }
    if (json.productVersion != null) {
      builder.productVersion(json.productVersion);
    }
    if (json.portIsSet) {
      builder.port(json.port);
    }
    if (json.managementPort != null) {
      builder.managementPort(json.managementPort);
    }
    if (json.bindToLocalhostIsSet) {
      builder.bindToLocalhost(json.bindToLocalhost);
    }
    if (json.keystore != null) {
      builder.keystore(json.keystore);
    }
    if (json.clientAuthTruststore != null) {
      builder.clientAuthTruststore(json.clientAuthTruststore);
    }
    if (json.contextPath != null) {
      builder.contextPath(json.contextPath);
    }
    if (json.useConsoleLogIsSet) {
      builder.useConsoleLog(json.useConsoleLog);
    }
    if (json.remoting != null) {
      builder.remoting(json.remoting);
    }
    if (json.server != null) {
      builder.server(json.server);
    }
    if (json.useJdkDefaultSecurityProviderIsSet) {
      builder.useJdkDefaultSecurityProvider(json.useJdkDefaultSecurityProvider);
    }
    if (json.useWrappedLogsIsSet) {
      builder.useWrappedLogs(json.useWrappedLogs);
    }
    return (ImmutableDefaultInstallConfiguration) builder.build();
  }

  /**
   * Creates an immutable copy of a {@link DefaultInstallConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DefaultInstallConfiguration instance
   */
  public static DefaultInstallConfiguration copyOf(DefaultInstallConfiguration instance) {
    if (instance instanceof ImmutableDefaultInstallConfiguration) {
      return (ImmutableDefaultInstallConfiguration) instance;
    }
    return new DefaultInstallConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link DefaultInstallConfiguration DefaultInstallConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DefaultInstallConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_PRODUCT_NAME = 0x1L;
    private static final long INIT_BIT_PRODUCT_VERSION = 0x2L;
    private static final long INIT_BIT_PORT = 0x4L;
    private static final long OPT_BIT_BIND_TO_LOCALHOST = 0x1L;
    private static final long OPT_BIT_USE_CONSOLE_LOG = 0x2L;
    private static final long OPT_BIT_USE_JDK_DEFAULT_SECURITY_PROVIDER = 0x4L;
    private static final long OPT_BIT_USE_WRAPPED_LOGS = 0x8L;
    private long initBits = 0x7L;
    private long optBits;

    private @Nullable String productName;
    private @Nullable String productVersion;
    private int port;
    private @Nullable Integer managementPort;
    private boolean bindToLocalhost;
    private @Nullable KeyStoreConfiguration keystore;
    private @Nullable ClientTrustStoreConfiguration clientAuthTruststore;
    private @Nullable String contextPath;
    private boolean useConsoleLog;
    private @Nullable RemotingConfiguration remoting;
    private @Nullable ServerConfiguration server;
    private boolean useJdkDefaultSecurityProvider;
    private boolean useWrappedLogs;

    /**
     * Creates a builder for {@link DefaultInstallConfiguration DefaultInstallConfiguration} instances.
     * <pre>
     * new DefaultInstallConfiguration.Builder()
     *    .productName(String) // required {@link DefaultInstallConfiguration#productName() productName}
     *    .productVersion(String) // required {@link DefaultInstallConfiguration#productVersion() productVersion}
     *    .port(int) // required {@link DefaultInstallConfiguration#port() port}
     *    .managementPort(OptionalInt) // optional {@link DefaultInstallConfiguration#managementPort() managementPort}
     *    .bindToLocalhost(boolean) // optional {@link DefaultInstallConfiguration#bindToLocalhost() bindToLocalhost}
     *    .keystore(KeyStoreConfiguration) // required {@link DefaultInstallConfiguration#keystore() keystore}
     *    .clientAuthTruststore(Optional&lt;ClientTrustStoreConfiguration&gt;) // optional {@link DefaultInstallConfiguration#clientAuthTruststore() clientAuthTruststore}
     *    .contextPath(String) // required {@link DefaultInstallConfiguration#contextPath() contextPath}
     *    .useConsoleLog(boolean) // optional {@link DefaultInstallConfiguration#useConsoleLog() useConsoleLog}
     *    .remoting(RemotingConfiguration) // required {@link DefaultInstallConfiguration#remoting() remoting}
     *    .server(ServerConfiguration) // required {@link DefaultInstallConfiguration#server() server}
     *    .useJdkDefaultSecurityProvider(boolean) // optional {@link DefaultInstallConfiguration#useJdkDefaultSecurityProvider() useJdkDefaultSecurityProvider}
     *    .useWrappedLogs(boolean) // optional {@link DefaultInstallConfiguration#useWrappedLogs() useWrappedLogs}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof DefaultInstallConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new DefaultInstallConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.config.DefaultInstallConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder from(DefaultInstallConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.witchcraft.config.InstallConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder from(InstallConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return (DefaultInstallConfiguration.Builder) this;
    }

    private void from(short _unused, Object object) {
      long bits = 0;
      if (object instanceof DefaultInstallConfiguration) {
        DefaultInstallConfiguration instance = (DefaultInstallConfiguration) object;
        if ((bits & 0x1L) == 0) {
          server(instance.server());
          bits |= 0x1L;
        }
        if ((bits & 0x2L) == 0) {
          contextPath(instance.contextPath());
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          useWrappedLogs(instance.useWrappedLogs());
          bits |= 0x4L;
        }
        if ((bits & 0x8L) == 0) {
          remoting(instance.remoting());
          bits |= 0x8L;
        }
        if ((bits & 0x10L) == 0) {
          productName(instance.productName());
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          productVersion(instance.productVersion());
          bits |= 0x20L;
        }
        if ((bits & 0x40L) == 0) {
          useConsoleLog(instance.useConsoleLog());
          bits |= 0x40L;
        }
        if ((bits & 0x80L) == 0) {
          OptionalInt managementPortOptional = instance.managementPort();
          if (managementPortOptional.isPresent()) {
            managementPort(managementPortOptional);
          }
          bits |= 0x80L;
        }
        if ((bits & 0x100L) == 0) {
          bindToLocalhost(instance.bindToLocalhost());
          bits |= 0x100L;
        }
        if ((bits & 0x200L) == 0) {
          useJdkDefaultSecurityProvider(instance.useJdkDefaultSecurityProvider());
          bits |= 0x200L;
        }
        if ((bits & 0x400L) == 0) {
          port(instance.port());
          bits |= 0x400L;
        }
        if ((bits & 0x800L) == 0) {
          Optional<ClientTrustStoreConfiguration> clientAuthTruststoreOptional = instance.clientAuthTruststore();
          if (clientAuthTruststoreOptional.isPresent()) {
            clientAuthTruststore(clientAuthTruststoreOptional);
          }
          bits |= 0x800L;
        }
        if ((bits & 0x1000L) == 0) {
          keystore(instance.keystore());
          bits |= 0x1000L;
        }
      }
      if (object instanceof InstallConfiguration) {
        InstallConfiguration instance = (InstallConfiguration) object;
        if ((bits & 0x1L) == 0) {
          server(instance.server());
          bits |= 0x1L;
        }
        if ((bits & 0x2L) == 0) {
          contextPath(instance.contextPath());
          bits |= 0x2L;
        }
        if ((bits & 0x4L) == 0) {
          useWrappedLogs(instance.useWrappedLogs());
          bits |= 0x4L;
        }
        if ((bits & 0x8L) == 0) {
          remoting(instance.remoting());
          bits |= 0x8L;
        }
        if ((bits & 0x10L) == 0) {
          productName(instance.productName());
          bits |= 0x10L;
        }
        if ((bits & 0x20L) == 0) {
          productVersion(instance.productVersion());
          bits |= 0x20L;
        }
        if ((bits & 0x40L) == 0) {
          useConsoleLog(instance.useConsoleLog());
          bits |= 0x40L;
        }
        if ((bits & 0x80L) == 0) {
          OptionalInt managementPortOptional = instance.managementPort();
          if (managementPortOptional.isPresent()) {
            managementPort(managementPortOptional);
          }
          bits |= 0x80L;
        }
        if ((bits & 0x100L) == 0) {
          bindToLocalhost(instance.bindToLocalhost());
          bits |= 0x100L;
        }
        if ((bits & 0x200L) == 0) {
          useJdkDefaultSecurityProvider(instance.useJdkDefaultSecurityProvider());
          bits |= 0x200L;
        }
        if ((bits & 0x400L) == 0) {
          port(instance.port());
          bits |= 0x400L;
        }
        if ((bits & 0x800L) == 0) {
          Optional<ClientTrustStoreConfiguration> clientAuthTruststoreOptional = instance.clientAuthTruststore();
          if (clientAuthTruststoreOptional.isPresent()) {
            clientAuthTruststore(clientAuthTruststoreOptional);
          }
          bits |= 0x800L;
        }
        if ((bits & 0x1000L) == 0) {
          keystore(instance.keystore());
          bits |= 0x1000L;
        }
      }
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#productName() productName} attribute.
     * @param productName The value for productName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("product-name")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder productName(String productName) {
      this.productName = Objects.requireNonNull(productName, "productName");
      initBits &= ~INIT_BIT_PRODUCT_NAME;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#productVersion() productVersion} attribute.
     * @param productVersion The value for productVersion 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("product-version")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder productVersion(String productVersion) {
      this.productVersion = Objects.requireNonNull(productVersion, "productVersion");
      initBits &= ~INIT_BIT_PRODUCT_VERSION;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#port() port} attribute.
     * @param port The value for port 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("port")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder port(int port) {
      this.port = port;
      initBits &= ~INIT_BIT_PORT;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultInstallConfiguration#managementPort() managementPort} to managementPort.
     * @param managementPort The value for managementPort
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder managementPort(int managementPort) {
      this.managementPort = managementPort;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultInstallConfiguration#managementPort() managementPort} to managementPort.
     * @param managementPort The OptionalInt value for managementPort
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("management-port")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder managementPort(OptionalInt managementPort) {
      this.managementPort = managementPort.isPresent() ? managementPort.getAsInt() : null;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#bindToLocalhost() bindToLocalhost} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DefaultInstallConfiguration#bindToLocalhost() bindToLocalhost}.</em>
     * @param bindToLocalhost The value for bindToLocalhost 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("bind-to-localhost")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder bindToLocalhost(boolean bindToLocalhost) {
      this.bindToLocalhost = bindToLocalhost;
      optBits |= OPT_BIT_BIND_TO_LOCALHOST;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#keystore() keystore} attribute.
     * @param keystore The value for keystore 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("keystore")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder keystore(KeyStoreConfiguration keystore) {
      this.keystore = Objects.requireNonNull(keystore, "keystore");
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultInstallConfiguration#clientAuthTruststore() clientAuthTruststore} to clientAuthTruststore.
     * @param clientAuthTruststore The value for clientAuthTruststore
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder clientAuthTruststore(ClientTrustStoreConfiguration clientAuthTruststore) {
      this.clientAuthTruststore = Objects.requireNonNull(clientAuthTruststore, "clientAuthTruststore");
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link DefaultInstallConfiguration#clientAuthTruststore() clientAuthTruststore} to clientAuthTruststore.
     * @param clientAuthTruststore The Optional value for clientAuthTruststore
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("client-auth-truststore")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder clientAuthTruststore(Optional<? extends ClientTrustStoreConfiguration> clientAuthTruststore) {
      this.clientAuthTruststore = clientAuthTruststore.orElse(null);
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#contextPath() contextPath} attribute.
     * @param contextPath The value for contextPath 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("context-path")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder contextPath(String contextPath) {
      this.contextPath = Objects.requireNonNull(contextPath, "contextPath");
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#useConsoleLog() useConsoleLog} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DefaultInstallConfiguration#useConsoleLog() useConsoleLog}.</em>
     * @param useConsoleLog The value for useConsoleLog 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("use-console-log")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder useConsoleLog(boolean useConsoleLog) {
      this.useConsoleLog = useConsoleLog;
      optBits |= OPT_BIT_USE_CONSOLE_LOG;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#remoting() remoting} attribute.
     * @param remoting The value for remoting 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("remoting")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder remoting(RemotingConfiguration remoting) {
      this.remoting = Objects.requireNonNull(remoting, "remoting");
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#server() server} attribute.
     * @param server The value for server 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("server")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder server(ServerConfiguration server) {
      this.server = Objects.requireNonNull(server, "server");
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#useJdkDefaultSecurityProvider() useJdkDefaultSecurityProvider} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DefaultInstallConfiguration#useJdkDefaultSecurityProvider() useJdkDefaultSecurityProvider}.</em>
     * @param useJdkDefaultSecurityProvider The value for useJdkDefaultSecurityProvider 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("use-jdk-default-security-provider")
    @Deprecated
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder useJdkDefaultSecurityProvider(boolean useJdkDefaultSecurityProvider) {
      this.useJdkDefaultSecurityProvider = useJdkDefaultSecurityProvider;
      optBits |= OPT_BIT_USE_JDK_DEFAULT_SECURITY_PROVIDER;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link DefaultInstallConfiguration#useWrappedLogs() useWrappedLogs} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DefaultInstallConfiguration#useWrappedLogs() useWrappedLogs}.</em>
     * @param useWrappedLogs The value for useWrappedLogs 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("use-wrapped-logs")
    @CanIgnoreReturnValue 
    public final DefaultInstallConfiguration.Builder useWrappedLogs(boolean useWrappedLogs) {
      this.useWrappedLogs = useWrappedLogs;
      optBits |= OPT_BIT_USE_WRAPPED_LOGS;
      return (DefaultInstallConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link DefaultInstallConfiguration DefaultInstallConfiguration}.
     * @return An immutable instance of DefaultInstallConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public DefaultInstallConfiguration build() {
      if (initBits != 0) throw new IllegalStateException(formatRequiredAttributesMessage());
      return new ImmutableDefaultInstallConfiguration(this);
    }

    private boolean bindToLocalhostIsSet() { return (optBits & OPT_BIT_BIND_TO_LOCALHOST) != 0; }
    private boolean useConsoleLogIsSet() { return (optBits & OPT_BIT_USE_CONSOLE_LOG) != 0; }
    private boolean useJdkDefaultSecurityProviderIsSet() { return (optBits & OPT_BIT_USE_JDK_DEFAULT_SECURITY_PROVIDER) != 0; }
    private boolean useWrappedLogsIsSet() { return (optBits & OPT_BIT_USE_WRAPPED_LOGS) != 0; }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PRODUCT_NAME) != 0) attributes.add("productName");
      if ((initBits & INIT_BIT_PRODUCT_VERSION) != 0) attributes.add("productVersion");
      if ((initBits & INIT_BIT_PORT) != 0) attributes.add("port");
      return "Cannot build DefaultInstallConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
