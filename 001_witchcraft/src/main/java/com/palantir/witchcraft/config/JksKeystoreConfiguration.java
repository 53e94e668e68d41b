package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonProperty;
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
import java.security.Key;
import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;

import org.immutables.value.Value;

/**
 * A JKS key store file holding the server key under {@link #keyAlias()}.
 */
@Deprecated
@Value.Immutable
@JsonSerialize(as = ImmutableJksKeystoreConfiguration.class)
@JsonDeserialize(as = ImmutableJksKeystoreConfiguration.class)
@DoNotLog // credential configuration
public interface JksKeystoreConfiguration extends KeyStoreConfiguration {

    @Override
    default String type() {
        return "jks";
    }

    String path();

    String password();

    @JsonProperty("key-alias")
    String keyAlias();

    /** The password of the key; the store password when empty. */
    @JsonProperty("key-password")
    Optional<String> keyPassword();

    /**
     * Reads the store on every call and returns a factory holding only the key under {@link #keyAlias()}.
     */
    @Override
    default KeyManagerFactory keyManagerFactory() {
        char[] keyPassword = keyPassword().orElse(password()).toCharArray();
        try (InputStream stream = Files.newInputStream(Paths.get(path()))) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(stream, password().toCharArray());
            Key key = store.getKey(keyAlias(), keyPassword);
            KeyStore aliasOnly = KeyStore.getInstance("JKS");
            aliasOnly.load(null, null);
            aliasOnly.setKeyEntry(keyAlias(), key, keyPassword, store.getCertificateChain(keyAlias()));
            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(aliasOnly, keyPassword);
            return keyManagerFactory;
        } catch (IOException | GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create KeyManagerFactory", e, SafeArg.of("path", path()));
        }
    }

    /** Runs when the immutable is built, so an unreadable store or a missing key fails construction. */
    @Value.Check
    default void check() {
        KeyStoreVerifications.checkAccess(path(), password(), keyAlias(), keyPassword());
    }

    class Builder extends ImmutableJksKeystoreConfiguration.Builder {}
}
