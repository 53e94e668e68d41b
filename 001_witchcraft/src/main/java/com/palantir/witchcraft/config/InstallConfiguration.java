package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.DoNotLog;

import java.util.Optional;
import java.util.OptionalInt;

import org.immutables.value.Value;

/**
 * The configuration of this application which is fixed at install time.
 *
 * @see RuntimeConfiguration
 */
@JsonDeserialize(as = ImmutableDefaultInstallConfiguration.class)
@JsonSerialize(as = ImmutableDefaultInstallConfiguration.class)
@DoNotLog // credential configuration
public interface InstallConfiguration {

    @JsonProperty("product-name")
    String productName();

    @JsonProperty("product-version")
    String productVersion();

    /** The HTTPS port; 0 picks a free one. */
    @JsonProperty("port")
    int port();

    /** A separate port for the status and debug endpoints. */
    @JsonProperty("management-port")
    OptionalInt managementPort();

    @JsonProperty("bind-to-localhost")
    @Value.Default
    default boolean bindToLocalhost() {
        return false;
    }

    @JsonProperty("keystore")
    @Value.Default
    default KeyStoreConfiguration keystore() {
        return KeyStoreConfiguration.of("var/security/keystore.jks", "changeit", "server");
    }

    @JsonProperty("client-auth-truststore")
    Optional<ClientTrustStoreConfiguration> clientAuthTruststore();

    @JsonProperty("context-path")
    @Value.Default
    default String contextPath() {
        return "/";
    }

    @JsonProperty("use-console-log")
    @Value.Default
    default boolean useConsoleLog() {
        return false;
    }

    @JsonProperty("remoting")
    @Value.Default
    default RemotingConfiguration remoting() {
        return RemotingConfiguration.of();
    }

    @JsonProperty("server")
    @Value.Default
    default ServerConfiguration server() {
        return ServerConfiguration.of();
    }

    @Deprecated
    @JsonProperty("use-jdk-default-security-provider")
    @Value.Default
    default boolean useJdkDefaultSecurityProvider() {
        return false;
    }

    @JsonProperty("use-wrapped-logs")
    @Value.Default
    default boolean useWrappedLogs() {
        return false;
    }
}
