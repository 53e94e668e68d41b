/*
 * Describes where a client trust store comes from and how it is turned into TrustManagers. Jackson
 * reads the "type" property to choose the implementation: "jks" or "pem". If the property is
 * missing, it falls back to the JKS form. The deprecated static factories also produce the JKS
 * form through its builder.
 */
package com.palantir.witchcraft.config;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.palantir.logsafe.DoNotLog;

import javax.net.ssl.TrustManager;

/**
 * A config with no type property is bound as the JKS implementation.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = ImmutableJksClientTrustStoreConfiguration.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = ImmutableJksClientTrustStoreConfiguration.class, name = "jks"),
    @JsonSubTypes.Type(value = ImmutablePemClientTrustStoreConfiguration.class, name = "pem")
})
@DoNotLog
public interface ClientTrustStoreConfiguration {

    String type();

    String path();

    TrustManager[] createTrustManager();

    static TrustManager[] getEmptyTrustManager() {
        return new TrustManager[0];
    }

    @Deprecated // Use new JksClientTrustStoreConfiguration.Builder()
    static ClientTrustStoreConfiguration of(String path) {
        // Delegates to the deprecated JKS builder, so the result has only path set.
        return builder().path(path).build();
    }

    @Deprecated // Use new JksClientTrustStoreConfiguration.Builder()
    static JksClientTrustStoreConfiguration.Builder builder() {
        return new JksClientTrustStoreConfiguration.Builder();
    }
}
