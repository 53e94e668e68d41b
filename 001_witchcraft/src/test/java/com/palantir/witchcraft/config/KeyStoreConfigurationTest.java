/*
 * Generates RSA and EC key pairs once per class with the JDK's keytool into a shared temporary
 * directory, saving each pair as a JKS store and as PEM key and certificate files. The tests check
 * that PEM and JKS key store and trust store configurations load those keys, and that bad input is
 * rejected with specific messages. Every test reads the files that generateKeys wrote, and the
 * cert and load helpers reopen a JKS store with its store password to give the expected
 * certificate and key for comparison.
 */
package com.palantir.witchcraft.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Optional;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreConfigurationTest {

    /**
     * Static so that the BeforeAll method can fill it, which makes JUnit share this one directory
     * across all tests in the class.
     */
    @TempDir
    static Path keys;

    @BeforeAll
    static void generateKeys() throws Exception {
        writeKeys(keys, "RSA");
        writeKeys(keys, "EC");
    }

    /**
     * Writes {@code <alg>.jks} (store password "storepass", key "server" with password "keypass") holding a
     * self-signed key pair, and the same key and certificate as {@code <alg>-key.pem} and {@code <alg>-cert.pem}.
     */
    static void writeKeys(Path dir, String alg) throws Exception {
        Path jks = dir.resolve(alg + ".jks");
        // Runs keytool from the running JVM's own home, so no tool on the PATH is needed. Standard
        // error is merged into standard output so that one stream carries every message keytool
        // prints.
        Process keytool = new ProcessBuilder(
                        Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", jks.toString(), "-storetype", "JKS", "-storepass", "storepass",
                        "-alias", "server", "-keypass", "keypass", "-keyalg", alg, "-dname", "CN=localhost")
                .redirectErrorStream(true)
                .start();
        // Reading the output to its end before waitFor keeps keytool from blocking on a full pipe.
        // The text then becomes the assertion's description, so a nonzero exit shows keytool's
        // reason.
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertThat(keytool.waitFor()).as(output).isZero();
        KeyStore store = load(jks);
        // PrivateKey.getEncoded gives the PKCS#8 form for these key types, which is the form the
        // plain PRIVATE KEY label announces.
        Files.writeString(dir.resolve(alg + "-key.pem"),
                pem("PRIVATE KEY", store.getKey("server", "keypass".toCharArray()).getEncoded()));
        Files.writeString(dir.resolve(alg + "-cert.pem"), pem("CERTIFICATE", store.getCertificate("server").getEncoded()));
    }

    @Test
    void pemKeyAndCertificateLoadFromInstallConfig(@TempDir Path dir) throws Exception {
        // Each pass overwrites the same install.yml and runtime.yml, so one temporary directory
        // serves both algorithms.
        for (String alg : new String[] {"RSA", "EC"}) {
            Path install = Files.writeString(dir.resolve("install.yml"), "product-name: app\nproduct-version: 1.0.0\n"
                    + "port: 0\nkeystore:\n  type: pem\n  key-path: " + keys.resolve(alg + "-key.pem")
                    + "\n  cert-path: " + keys.resolve(alg + "-cert.pem") + "\nclient-auth-truststore:\n  type: pem\n"
                    + "  path: " + keys.resolve(alg + "-cert.pem") + "\n");
            // The runtime file carries only a health-check secret; the assertions below read
            // install settings alone.
            Path runtime = Files.writeString(dir.resolve("runtime.yml"), "health-checks:\n  shared-secret: s\n");
            Configuration<InstallConfiguration, RuntimeConfiguration> config =
                    Configuration.builder().install(install.toFile()).runtime(runtime.toFile()).build();
            // The built configuration is expected to have an observer with its own executor.
            // Shutting that executor down ends it before the next pass builds everything again.
            config.configObserver().orElseThrow().executor().shutdownNow();

            X509KeyManager keyManager =
                    (X509KeyManager) config.install().keystore().keyManagerFactory().getKeyManagers()[0];
            // A PEM keystore exposes its single key under the alias key, not under the server
            // alias used in the JKS source.
            assertThat(keyManager.getCertificateChain("key")).as(alg).containsExactly(cert(alg));
            assertThat(keyManager.getPrivateKey("key"))
                    .isEqualTo(load(keys.resolve(alg + ".jks")).getKey("server", "keypass".toCharArray()));
            // The trust store is given the same self-signed certificate, so that certificate is
            // its only accepted issuer.
            X509TrustManager trustManager = (X509TrustManager)
                    config.install().clientAuthTruststore().orElseThrow().createTrustManager()[0];
            assertThat(trustManager.getAcceptedIssuers()).containsExactly(cert(alg));
        }
    }

    @Test
    void pemErrors(@TempDir Path dir) throws Exception {
        String cert = keys.resolve("RSA-cert.pem").toString();
        // Only the BEGIN and END labels change and the body stays PKCS#8, so the rejection turns
        // on the label alone.
        Path pkcs1 = Files.writeString(dir.resolve("rsa.pem"), Files.readString(keys.resolve("RSA-key.pem"))
                .replace("PRIVATE KEY", "RSA PRIVATE KEY"));
        assertThatThrownBy(() -> PemKeyStoreConfiguration.of(pkcs1.toString(), cert))
                .isInstanceOf(SafeIllegalArgumentException.class)
                .hasMessageContaining("no PKCS#8 'PRIVATE KEY' block");
        assertThatThrownBy(() -> PemKeyStoreConfiguration.of(dir.resolve("none.pem").toString(), cert))
                .hasMessageContaining("Key file does not exist");
        // Pointing the PEM trust store at this key file instead of a certificate also fails as an
        // illegal argument.
        assertThatThrownBy(() -> PemClientTrustStoreConfiguration.of(pkcs1.toString()))
                .isInstanceOf(SafeIllegalArgumentException.class);
    }

    @Test
    void jksKeystoreIsCheckedByVerifications() throws Exception {
        String jks = keys.resolve("RSA.jks").toString();
        // checkAccess must return without throwing for the right store password, alias and key
        // password, and then the same values must build a key manager.
        KeyStoreVerifications.checkAccess(jks, "storepass", "server", Optional.of("keypass"));
        X509KeyManager keyManager = (X509KeyManager)
                KeyStoreConfiguration.of(jks, "storepass", "server", "keypass").keyManagerFactory().getKeyManagers()[0];
        assertThat(keyManager.getCertificateChain("server")).containsExactly(cert("RSA"));
        // No password: the store loads without an integrity check.
        X509TrustManager trustManager =
                (X509TrustManager) ClientTrustStoreConfiguration.of(jks).createTrustManager()[0];
        assertThat(trustManager.getAcceptedIssuers()).containsExactly(cert("RSA"));

        // A wrong store password is reported as a load failure, before any key is looked up.
        assertThatThrownBy(() -> KeyStoreConfiguration.of(jks, "wrong", "server", "keypass"))
                .isInstanceOf(SafeIllegalArgumentException.class)
                .hasMessageContaining("Unable to load keystore, incorrect password");
        // The store holds only the alias server, so client is missing.
        assertThatThrownBy(() -> KeyStoreConfiguration.of(jks, "storepass", "client", "keypass"))
                .hasMessageContaining("Keystore has no key with alias");
        // Without a key password the store password is tried for the key.
        assertThatThrownBy(() -> KeyStoreConfiguration.of(jks, "storepass", "server"))
                .hasMessageContaining("incorrect password for key");
        // A path that does not exist is reported before any password is checked.
        assertThatThrownBy(() -> KeyStoreConfiguration.of(jks + ".missing", "storepass", "server"))
                .hasMessageContaining("Keystore does not exist");
        // The JKS trust store builder checks its password when build is called.
        assertThatThrownBy(() -> new JksClientTrustStoreConfiguration.Builder().path(jks).password("wrong").build())
                .hasMessageContaining("incorrect password");
    }

    /**
     * Reloads the JKS store on each call and returns its self-signed certificate, which both the
     * PEM files and the built stores must yield.
     */
    private static X509Certificate cert(String alg) throws Exception {
        return (X509Certificate) load(keys.resolve(alg + ".jks")).getCertificate("server");
    }

    private static KeyStore load(Path jks) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream stream = Files.newInputStream(jks)) {
            store.load(stream, "storepass".toCharArray());
        }
        return store;
    }

    /**
     * Wraps DER bytes as PEM text: Base64 in 64-character lines joined by a bare newline, between
     * BEGIN and END lines that carry the given label.
     */
    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
