package com.palantir.witchcraft.config;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds in-memory key stores from PEM files. Every failure to read or parse is thrown unchecked.
 */
final class KeyStores {

    private static final Pattern PKCS8_KEY =
            Pattern.compile("-----BEGIN PRIVATE KEY-----([A-Za-z0-9+/=\\s]+)-----END PRIVATE KEY-----");
    private static final List<String> KEY_ALGORITHMS = List.of("RSA", "EC", "Ed25519", "DSA");
    private static final char[] NO_PASSWORD = new char[0];

    private KeyStores() {}

    /**
     * A key store holding the PKCS#8 private key of {@code keyPath} with the certificate chain of {@code certPath},
     * readable without a password.
     */
    static KeyStore createKeyStoreFromKeyAndCert(Path keyPath, Path certPath) {
        PrivateKey key = readPrivateKey(keyPath);
        Collection<? extends Certificate> chain = readCertificates(certPath);
        try {
            KeyStore keyStore = emptyKeyStore();
            keyStore.setKeyEntry("key", key, NO_PASSWORD, chain.toArray(new Certificate[0]));
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new SafeIllegalArgumentException(
                    "Key does not match its certificate chain", e, SafeArg.of("certPath", certPath));
        }
    }

    /** A key store that trusts each certificate of {@code certPath}. */
    static KeyStore createTrustStoreFromCertificates(Path certPath) {
        try {
            KeyStore keyStore = emptyKeyStore();
            int index = 0;
            for (Certificate certificate : readCertificates(certPath)) {
                keyStore.setCertificateEntry("cert-" + index++, certificate);
            }
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new SafeIllegalArgumentException("Unable to build trust store", e, SafeArg.of("certPath", certPath));
        }
    }

    private static KeyStore emptyKeyStore() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try {
            keyStore.load(null, null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        return keyStore;
    }

    private static Collection<? extends Certificate> readCertificates(Path certPath) {
        try (InputStream stream = Files.newInputStream(certPath)) {
            Collection<? extends Certificate> certificates =
                    CertificateFactory.getInstance("X.509").generateCertificates(stream);
            if (certificates.isEmpty()) {
                throw new SafeIllegalArgumentException("No certificates found", SafeArg.of("certPath", certPath));
            }
            return certificates;
        } catch (IOException | GeneralSecurityException e) {
            throw new SafeIllegalArgumentException("Unable to read certificates", e, SafeArg.of("certPath", certPath));
        }
    }

    private static PrivateKey readPrivateKey(Path keyPath) {
        String pem;
        try {
            pem = Files.readString(keyPath, StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new SafeIllegalArgumentException("Unable to read private key", e, SafeArg.of("keyPath", keyPath));
        }
        Matcher matcher = PKCS8_KEY.matcher(pem);
        if (!matcher.find()) {
            throw new SafeIllegalArgumentException(
                    "Private key file holds no PKCS#8 'PRIVATE KEY' block", SafeArg.of("keyPath", keyPath));
        }
        PKCS8EncodedKeySpec spec =
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(matcher.group(1)));
        for (String algorithm : KEY_ALGORITHMS) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            } catch (GeneralSecurityException e) {
                // try the next algorithm
            }
        }
        throw new SafeIllegalArgumentException("Unsupported private key", SafeArg.of("keyPath", keyPath));
    }
}
