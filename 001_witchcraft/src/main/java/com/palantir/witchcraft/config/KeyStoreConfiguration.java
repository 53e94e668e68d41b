package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.palantir.logsafe.DoNotLog;

import javax.net.ssl.KeyManagerFactory;

/**
 * Configuration class for keystores. {@link KeyStoreVerifications} contains methods that verify aspects of any
 * {@link KeyStoreConfiguration} (such as the filepath being readable and the password being correct). Implementing
 * classes are expected to invoke these methods.
 */
@DoNotLog // credential configuration
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type",
        defaultImpl = ImmutableJksKeystoreConfiguration.class)
@JsonSubTypes({
    // A document without a "type" property is read as the JKS implementation, because it is the
    // defaultImpl.
    @JsonSubTypes.Type(value = ImmutableJksKeystoreConfiguration.class, name = "jks"),
    @JsonSubTypes.Type(value = ImmutablePemKeyStoreConfiguration.class, name = "pem")
})
public interface KeyStoreConfiguration {

    String type();

    KeyManagerFactory keyManagerFactory();

    @DoNotLog // credential configuration
    @Deprecated
    static KeyStoreConfiguration of(String path, String password, String keyAlias) {
        // Always builds a JKS configuration, and no separate key password is set.
        return builder()
                .path(path)
                .password(password)
                .keyAlias(keyAlias)
                .build();
    }

    @DoNotLog // credential configuration
    @Deprecated
    static KeyStoreConfiguration of(String path, String password, String keyAlias, String keyPassword) {
        return builder()
                .path(path)
                .password(password)
                .keyAlias(keyAlias)
                .keyPassword(keyPassword)
                .build();
    }

    // This returns the JKS builder, so anything built through it is a JKS configuration and never
    // PEM.
    @Deprecated
    static JksKeystoreConfiguration.Builder builder() {
        return new JksKeystoreConfiguration.Builder();
    }
}
