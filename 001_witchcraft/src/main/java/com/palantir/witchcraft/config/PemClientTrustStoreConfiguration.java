/*
 * Describes a client trust store loaded from a PEM certificate-chain file, and its type reports
 * "pem". Validation at build time confirms that the file exists and parses; createTrustManager
 * later turns the same file into trust managers.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.immutables.value.Value;

@Value.Immutable
@JsonSerialize(as = ImmutablePemClientTrustStoreConfiguration.class)
@JsonDeserialize(as = ImmutablePemClientTrustStoreConfiguration.class)
@DoNotLog // credential configuration
public interface PemClientTrustStoreConfiguration extends ClientTrustStoreConfiguration {

    @Override
    default String type() {
        return "pem";
    }

    @Override
    default TrustManager[] createTrustManager() {
        // The file is read again on every call, so changes made to it after construction show up
        // in later trust managers.
        KeyStore trustStore = KeyStores.createTrustStoreFromCertificates(Paths.get(path()));
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialised only from the certificates in the PEM file, not from the JDK's default
            // trust store.
            trustManagerFactory.init(trustStore);
            return trustManagerFactory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create TrustManagers", e);
        }
    }

    @Value.Check
    default void check() {
        // Runs when the immutable is built, so a missing or unparseable file fails construction
        // rather than the first use.
        KeyStoreVerifications.checkAccess(path());
    }

    static PemClientTrustStoreConfiguration of(String certPath) {
        return builder().path(certPath).build();
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder extends ImmutablePemClientTrustStoreConfiguration.Builder {}
}
