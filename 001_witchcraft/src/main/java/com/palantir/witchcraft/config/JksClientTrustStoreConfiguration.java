package com.palantir.witchcraft.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.immutables.value.Value;

/**
 * A JKS trust store file holding the certificates that clients may present.
 */
@Deprecated
@Value.Immutable
@JsonSerialize(as = ImmutableJksClientTrustStoreConfiguration.class)
@JsonDeserialize(as = ImmutableJksClientTrustStoreConfiguration.class)
@DoNotLog // credential configuration
public interface JksClientTrustStoreConfiguration extends ClientTrustStoreConfiguration {

    @Override
    default String type() {
        return "jks";
    }

    @Value.Redacted
    Optional<String> password();

    /** Reads the store on every call. */
    @Override
    default TrustManager[] createTrustManager() {
        try (InputStream stream = Files.newInputStream(Paths.get(path()))) {
            KeyStore trustStore = KeyStore.getInstance("JKS");
            trustStore.load(stream, password().map(String::toCharArray).orElse(null));
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            return trustManagerFactory.getTrustManagers();
        } catch (IOException | GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create TrustManagers", e, SafeArg.of("path", path()));
        }
    }

    /** Runs when the immutable is built, so an unreadable store fails construction. */
    @Value.Check
    default void check() {
        KeyStoreVerifications.checkAccess(path(), password());
    }

    class Builder extends ImmutableJksClientTrustStoreConfiguration.Builder {}
}
