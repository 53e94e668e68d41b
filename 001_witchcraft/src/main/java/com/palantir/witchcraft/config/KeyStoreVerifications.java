/*
 * Checks, before a key or trust store is used, that its files exist and can be opened. The two
 * public checkAccess overloads load a JKS store from disk with the given password, and the
 * four-argument form also looks up a key alias. The package-private overloads check PEM key and
 * certificate files by asking KeyStores to build stores from them. Each check either returns
 * normally or throws: bad input (missing file, wrong password, missing alias) is reported as
 * SafeIllegalArgumentException, and other load failures are wrapped in RuntimeException. The PEM
 * configurations call these from their build-time checks.
 */
package com.palantir.witchcraft.config;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Optional;

public final class KeyStoreVerifications {

    /**
     * KeyStore type requested from the JDK by both public overloads; PEM files never pass through
     * loadKeyStore.
     */
    private static final String STORE_TYPE_JKS = "JKS";

    private KeyStoreVerifications() {}

    public static void checkAccess(String path, String password, String keyAlias, Optional<String> keyPassword) {
        Path parsedPath = Paths.get(path);
        Preconditions.checkArgument(
                parsedPath.toFile().exists(), "Keystore does not exist", SafeArg.of("path", parsedPath));

        // The store password is required here and is wrapped in Optional only so this overload can
        // share loadKeyStore with the next one.
        KeyStore keyStore = loadKeyStore(STORE_TYPE_JKS, parsedPath, Optional.of(password));

        checkKeyAlias(keyStore, path, password, keyAlias, keyPassword);
    }

    public static void checkAccess(String path, Optional<String> password) {
        Path parsedPath = Paths.get(path);
        Preconditions.checkArgument(
                parsedPath.toFile().exists(), "Keystore does not exist", SafeArg.of("path", parsedPath));

        // The loaded store is discarded, since only being able to open it matters; an empty
        // password Optional reaches KeyStore.load as null.
        loadKeyStore(STORE_TYPE_JKS, parsedPath, password);
    }

    static void checkAccess(String certPath) {
        Path parsedCertPath = Paths.get(certPath);
        Preconditions.checkArgument(
                parsedCertPath.toFile().exists(),
                "Certificate chain file does not exist",
                SafeArg.of("certPath", parsedCertPath));

        // Throws if cert is not parseable
        KeyStores.createTrustStoreFromCertificates(parsedCertPath);
    }

    static void checkAccess(String keyPath, String certPath) {
        Path parsedKeyPath = Paths.get(keyPath);
        Preconditions.checkArgument(
                parsedKeyPath.toFile().exists(),
                "Key file does not exist",
                SafeArg.of("keyPath", parsedKeyPath));

        Path parsedCertPath = Paths.get(certPath);
        Preconditions.checkArgument(
                parsedCertPath.toFile().exists(),
                "Certificate chain file does not exist",
                SafeArg.of("certPath", parsedCertPath));

        // Throws if key/cert are not parseable
        KeyStores.createKeyStoreFromKeyAndCert(parsedKeyPath, parsedCertPath);
    }

    private static void checkKeyAlias(
            KeyStore keyStore, String path, String password, String keyAlias, Optional<String> keyPassword) {
        // getKey returns null when the alias is absent, and the precondition turns that into an
        // argument error. The key password falls back to the store password, so checkAccess(p,
        // "pw", "a", Optional.empty()) reads key "a" with "pw".
        try {
            Preconditions.checkArgument(
                    keyStore.getKey(keyAlias, keyPassword.orElse(password).toCharArray()) != null,
                    "Keystore has no key with alias",
                    SafeArg.of("path", path),
                    SafeArg.of("keyAlias", keyAlias));
        } catch (UnrecoverableKeyException e) {
            // Reached when the alias exists but the chosen key password cannot recover its key.
            throw new SafeIllegalArgumentException(
                    "Unable to access keystore with key-alias:\n\t" + "incorrect password for key",
                    e,
                    SafeArg.of("path", path),
                    SafeArg.of("keyAlias", keyAlias));
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static KeyStore loadKeyStore(String storeType, Path path, Optional<String> password) {
        // unfortunately KeyStore.getInstance and KeyStore.load throw different exception types
        // and both have checked exceptions
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(storeType);
        } catch (KeyStoreException e) {
            throw new SafeIllegalArgumentException("Unable to load keystore", e, SafeArg.of("path", path));
        }

        try (InputStream stream = Files.newInputStream(path)) {
            keyStore.load(stream, password.map(String::toCharArray).orElse(null));
        } catch (NoSuchAlgorithmException | CertificateException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            // KeyStore.load reports a wrong store password as an IOException caused by
            // UnrecoverableKeyException. Only that case becomes an argument error; unreadable or
            // corrupt files stay RuntimeException.
            if (e.getCause() != null && e.getCause() instanceof UnrecoverableKeyException) {
                throw new SafeIllegalArgumentException(
                        "Unable to load keystore, incorrect password", e, SafeArg.of("path", path));
            } else {
                throw new RuntimeException(e);
            }
        }

        return keyStore;
    }
}
