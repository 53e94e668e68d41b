/*
 * Picks the server's TLS protocol versions and cipher suites from the running JVM.
 * ENABLED_PROTOCOLS is computed once when the class loads and drops TLSv1.3 on Java 11.0.0 through
 * 11.0.2. includedCipherSuites builds a new ordered set on each call: the AES-GCM suites, then the
 * ChaCha20 suites unless the JVM version and vendor properties match one exact combination, then
 * the deprecated set.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableSet;

final class WitchcraftTransportLayerSecurity {
    static final ImmutableSet<String> ENABLED_PROTOCOLS = enabledProtocols();

    private static ImmutableSet<String> enabledProtocols() {
        if (hasKnownBuggyTls13()) {
            return ImmutableSet.of("TLSv1.2");
        } else {
            return ImmutableSet.of("TLSv1.3", "TLSv1.2");
        }
    }

    private static final ImmutableSet<String> CIPHERS = ImmutableSet.of(
            // TLSv1.3
            "TLS_AES_128_GCM_SHA256",
            "TLS_AES_256_GCM_SHA384",
            // TLSv1.2
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");

    private static final ImmutableSet<String> CHACHA_CIPHERS = ImmutableSet.of(
            "TLS_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");

    // Deprecated ciphers that are still included; currently empty.
    static final ImmutableSet<String> DEPRECATED_CIPHERS = ImmutableSet.of();

    static ImmutableSet<String> includedCipherSuites() {
        // Both properties must equal these strings exactly for ChaCha20 to be left out. Any other
        // value, or a missing property, keeps those suites.
        boolean jvmHasKnownBuggyChaCha = "11.0.5".equals(System.getProperty("java.version"))
                && "Azul Systems, Inc.".equals(System.getProperty("java.vendor"));

        ImmutableSet.Builder<String> ciphers = ImmutableSet.builder();

        // ImmutableSet keeps insertion order, so the GCM suites come before the ChaCha20 suites in
        // the result.
        ciphers.addAll(CIPHERS);
        if (!jvmHasKnownBuggyChaCha) {
            ciphers.addAll(CHACHA_CIPHERS);
        }
        ciphers.addAll(DEPRECATED_CIPHERS);

        return ciphers.build();
    }

    /**
     * Return whether the running JDK's TLSv1.3 implementation is known to be buggy (Java 11.0.0 to 11.0.2).
     */
    private static boolean hasKnownBuggyTls13() {
        return hasKnownBuggyTls13(Runtime.version());
    }

    static boolean hasKnownBuggyTls13(Runtime.Version version) {
        // Example: 11.0.2 gives feature 11, interim 0, update 2 < 3, so true; 11.0.3 and 17.0.1
        // give false.
        return version.feature() == 11 && version.interim() == 0 && version.update() < 3;
    }

    private WitchcraftTransportLayerSecurity() {}
}
