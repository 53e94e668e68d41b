/*
 * Describes a server key store built from a PEM private-key file plus a PEM certificate chain. Its
 * type "pem" is the name KeyStoreConfiguration's JSON subtype mapping uses for it. Validation at
 * build time checks that both files exist and combine into a key store, and keyManagerFactory
 * rebuilds that store from disk on every call.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

import org.immutables.value.Value;

@Value.Immutable
@JsonSerialize(as = ImmutablePemKeyStoreConfiguration.class)
@JsonDeserialize(as = ImmutablePemKeyStoreConfiguration.class)
@DoNotLog // credential configuration
public interface PemKeyStoreConfiguration extends KeyStoreConfiguration {

    @Override
    default String type() {
        return "pem";
    }

    /**
     * Accepts "key-path" in JSON as well as the attribute's own property name; cert-path below
     * works the same way.
     */
    @JsonAlias("key-path")
    String keyPath();

    @JsonAlias("cert-path")
    String certPath();

    @Override
    default KeyManagerFactory keyManagerFactory() {
        KeyStore keyStore = KeyStores.createKeyStoreFromKeyAndCert(Paths.get(keyPath()), Paths.get(certPath()));
        try {
            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, null);
            return keyManagerFactory;
        } catch (GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create KeyManagerFactory", e);
        }
    }

    @Value.Check
    default void check() {
        // Both paths are checked in one call with the key first, so a missing key file is reported
        // before the certificate file.
        KeyStoreVerifications.checkAccess(keyPath(), certPath());
    }

    static PemKeyStoreConfiguration of(String keyPath, String certPath) {
        return builder().keyPath(keyPath).certPath(certPath).build();
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends ImmutablePemKeyStoreConfiguration.Builder {}
}
