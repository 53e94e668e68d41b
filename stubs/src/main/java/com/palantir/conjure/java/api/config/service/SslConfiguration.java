// Stand-in for an outside library: the trust store and optional key store a client uses for TLS.
package com.palantir.conjure.java.api.config.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/** The YAML block {@code security: {trust-store-path, trust-store-type, key-store-path, key-store-password, key-store-type}}. */
public final class SslConfiguration {

    private final Path trustStorePath;
    private final Optional<String> trustStoreType;
    private final Optional<Path> keyStorePath;
    private final Optional<String> keyStorePassword;
    private final Optional<String> keyStoreType;

    @JsonCreator
    private SslConfiguration(
            @JsonProperty("trust-store-path") Path trustStorePath,
            @JsonProperty("trust-store-type") @Nullable String trustStoreType,
            @JsonProperty("key-store-path") @Nullable Path keyStorePath,
            @JsonProperty("key-store-password") @Nullable String keyStorePassword,
            @JsonProperty("key-store-type") @Nullable String keyStoreType) {
        this.trustStorePath = Preconditions.checkNotNull(trustStorePath, "trust-store-path is required");
        // This stub takes any text as the store type and leaves a missing one empty, whereas the
        // library's class takes a store-type enum and defaults it to JKS.
        this.trustStoreType = Optional.ofNullable(trustStoreType);
        this.keyStorePath = Optional.ofNullable(keyStorePath);
        this.keyStorePassword = Optional.ofNullable(keyStorePassword);
        this.keyStoreType = Optional.ofNullable(keyStoreType);
        Preconditions.checkArgument(
                this.keyStorePath.isPresent() == this.keyStorePassword.isPresent(),
                "key-store-path and key-store-password must be given together");
    }

    // Written as the path given, not as an absolute file URI.
    @JsonProperty("trust-store-path")
    @JsonSerialize(using = ToStringSerializer.class)
    public Path trustStorePath() {
        return trustStorePath;
    }

    @JsonProperty("trust-store-type")
    public Optional<String> trustStoreType() {
        return trustStoreType;
    }

    @JsonProperty("key-store-path")
    @JsonSerialize(contentUsing = ToStringSerializer.class)
    public Optional<Path> keyStorePath() {
        return keyStorePath;
    }

    @JsonProperty("key-store-password")
    public Optional<String> keyStorePassword() {
        return keyStorePassword;
    }

    @JsonProperty("key-store-type")
    public Optional<String> keyStoreType() {
        return keyStoreType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SslConfiguration)) {
            return false;
        }
        SslConfiguration that = (SslConfiguration) other;
        return trustStorePath.equals(that.trustStorePath)
                && trustStoreType.equals(that.trustStoreType)
                && keyStorePath.equals(that.keyStorePath)
                && keyStorePassword.equals(that.keyStorePassword)
                && keyStoreType.equals(that.keyStoreType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trustStorePath, trustStoreType, keyStorePath, keyStorePassword, keyStoreType);
    }

    @Override
    public String toString() {
        // The password is left out.
        return MoreObjects.toStringHelper(this)
                .add("trustStorePath", trustStorePath)
                .add("trustStoreType", trustStoreType)
                .add("keyStorePath", keyStorePath)
                .add("keyStoreType", keyStoreType)
                .toString();
    }
}
