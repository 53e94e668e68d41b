/*
 * Immutable pair of a required id string and a required reason string, read and written as JSON
 * through a builder that Jackson also uses. The staged builder demands id and then reason before
 * build(), and of(...) wraps that chain. The private constructor rejects null for either field.
 * Equality compares both strings, and the hash is cached after the first hashCode() call.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = Organization.DefaultBuilder.class)
public final class Organization {
    private final String id;

    private final String reason;

    private Organization(
            String id,
            String reason) {
        validateFields(
                id,
                reason);
        this.id = id;
        this.reason = reason;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("reason")
    public String getReason() {
        return reason;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof Organization && this.equalTo((Organization) other));
    }

    private int memoizedHashCode;

    /**
     * Two differing non-zero cached hashes end the check early; otherwise both strings are
     * compared.
     */
    private boolean equalTo(Organization other) {
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.id.equals(other.id)
                && this.reason.equals(other.reason);
    }

    @Override
    public int hashCode() {
        // Computes 31 * (31 + id.hashCode()) + reason.hashCode() and caches it, with 0 meaning not
        // computed. For id "a" (hash 97) and reason "b" (98): 31 * 128 + 98 = 4066.
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            h *= 31;
            h += this.id.hashCode();
            h *= 31;
            h += this.reason.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Organization{id: " + id
                + ", reason: " + reason + "}";
    }

    /**
     * A null argument fails in the setter's null check, before build() and validateFields are
     * reached.
     */
    public static Organization of(String id, String reason) {
        return Organization.builder()
                .id(id)
                .reason(reason)
                .build();
    }

    /**
     * Collects both names before throwing, so a builder missing both fields reports missingFields
     * [id, reason].
     */
    private static void validateFields(
            String id,
            String reason) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, id, "id");
        missingFields = addFieldIfMissing(missingFields, reason, "reason");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 equals the number of fields checked.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Staged builder: only id(...) or from(...) is offered first, then reason(...), then build().
     */
    public static Organization.IdStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface IdStageBuilder {
        ReasonStageBuilder id(@Nonnull String id);

        Organization.Builder from(Organization other);
    }

    public interface ReasonStageBuilder {
        Completed_StageBuilder reason(@Nonnull String reason);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        Organization build();
    }

    public interface Builder extends IdStageBuilder, ReasonStageBuilder, Completed_StageBuilder {
        Builder id(@Nonnull String id);

        Builder from(Organization other);

        Builder reason(@Nonnull String reason);

        @CheckReturnValue
        Organization build();
    }

    /**
     * Unknown JSON properties are ignored rather than rejected.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private String id;

        private String reason;

        private DefaultBuilder() {}

        /**
         * Copies through the setters, so the usual null checks and the single-use check apply.
         */
        public Builder from(Organization other) {
            checkNotBuilt();
            id(other.getId());
            reason(other.getReason());
            return this;
        }

        @JsonSetter("id")
        public Builder id(@Nonnull String id) {
            checkNotBuilt();
            this.id = Preconditions.checkNotNull(id, "id cannot be null");
            return this;
        }

        @JsonSetter("reason")
        public Builder reason(@Nonnull String reason) {
            checkNotBuilt();
            this.reason = Preconditions.checkNotNull(reason, "reason cannot be null");
            return this;
        }

        /**
         * Sets the used flag before constructing, so the builder is spent even when construction
         * throws.
         */
        @CheckReturnValue
        public Organization build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new Organization(
                    this.id,
                    this.reason);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
