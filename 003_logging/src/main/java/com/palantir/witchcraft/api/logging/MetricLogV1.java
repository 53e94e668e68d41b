/*
 * Holds one immutable metric log record (type, timestamp, metric name and type, a value map,
 * samples, tags, optional user, session, token and organization ids, and unsafe parameters) and
 * lets Jackson read and write it as JSON. Callers and Jackson both fill a DefaultBuilder. Its
 * staged interfaces require type, time, metricName and metricType in that order before build()
 * becomes reachable. build() hands the builder's fields to the private constructor, which rejects
 * any null and wraps the collections read-only. A builder works once: after build() every further
 * call on it fails. Equality and hashing cover all twelve fields, and the hash is cached on first
 * use.
 */
package com.palantir.witchcraft.api.logging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = MetricLogV1.DefaultBuilder.class)
public final class MetricLogV1 {
    private final String type;

    private final OffsetDateTime time;

    private final String metricName;

    private final String metricType;

    private final Map<String, Object> values;

    private final List<Sample> samples;

    private final Map<String, String> tags;

    /**
     * The Optional fields are themselves never null once built; absence is Optional.empty(), which
     * the builder starts with.
     */
    private final Optional<UserId> uid;

    private final Optional<SessionId> sid;

    private final Optional<TokenId> tokenId;

    private final Optional<OrganizationId> orgId;

    private final Map<String, Object> unsafeParams;

    /**
     * Reached only from DefaultBuilder.build(). Validation runs before any assignment, so no
     * partly filled instance is ever created.
     */
    private MetricLogV1(
            String type,
            OffsetDateTime time,
            String metricName,
            String metricType,
            Map<String, Object> values,
            List<Sample> samples,
            Map<String, String> tags,
            Optional<UserId> uid,
            Optional<SessionId> sid,
            Optional<TokenId> tokenId,
            Optional<OrganizationId> orgId,
            Map<String, Object> unsafeParams) {
        validateFields(
                type,
                time,
                metricName,
                metricType,
                values,
                samples,
                tags,
                uid,
                sid,
                tokenId,
                orgId,
                unsafeParams);
        this.type = type;
        this.time = time;
        this.metricName = metricName;
        this.metricType = metricType;
        // unmodifiableMap wraps the builder's map rather than copying it. That map stays fixed
        // afterwards because the builder refuses every call once build() has run.
        this.values = Collections.unmodifiableMap(values);
        this.samples = ConjureCollections.unmodifiableList(samples);
        this.tags = Collections.unmodifiableMap(tags);
        this.uid = uid;
        this.sid = sid;
        this.tokenId = tokenId;
        this.orgId = orgId;
        this.unsafeParams = Collections.unmodifiableMap(unsafeParams);
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("time")
    public OffsetDateTime getTime() {
        return time;
    }

    @JsonProperty("metricName")
    public String getMetricName() {
        return metricName;
    }

    @JsonProperty("metricType")
    public String getMetricType() {
        return metricType;
    }

    @JsonProperty("values")
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonProperty("samples")
    public List<Sample> getSamples() {
        return samples;
    }

    @JsonProperty("tags")
    public Map<String, String> getTags() {
        return tags;
    }

    /**
     * NON_ABSENT leaves the property out of written JSON when the Optional is empty, so "uid"
     * appears only when set. The same holds for sid, tokenId and orgId.
     */
    @JsonProperty("uid")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<UserId> getUid() {
        return uid;
    }

    @JsonProperty("sid")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<SessionId> getSid() {
        return sid;
    }

    @JsonProperty("tokenId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<TokenId> getTokenId() {
        return tokenId;
    }

    @JsonProperty("orgId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<OrganizationId> getOrgId() {
        return orgId;
    }

    @JsonProperty("unsafeParams")
    public Map<String, Object> getUnsafeParams() {
        return unsafeParams;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof MetricLogV1 && this.equalTo((MetricLogV1) other));
    }

    /**
     * Caches hashCode(), with 0 meaning not yet computed. A record whose hash really is 0
     * therefore recomputes it on every call.
     */
    private int memoizedHashCode;

    /**
     * Compares cached hashes only when both are already computed. Two differing non-zero hashes
     * prove inequality without walking the maps and lists; otherwise the field-by-field check
     * decides.
     */
    private boolean equalTo(MetricLogV1 other) {
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // time uses isEqual, which compares instants, so 12:00Z and 14:00+02:00 count as equal.
        return this.type.equals(other.type)
                && this.time.isEqual(other.time)
                && this.metricName.equals(other.metricName)
                && this.metricType.equals(other.metricType)
                && this.values.equals(other.values)
                && this.samples.equals(other.samples)
                && this.tags.equals(other.tags)
                && this.uid.equals(other.uid)
                && this.sid.equals(other.sid)
                && this.tokenId.equals(other.tokenId)
                && this.orgId.equals(other.orgId)
                && this.unsafeParams.equals(other.unsafeParams);
    }

    @Override
    public int hashCode() {
        // Polynomial with multiplier 31 over all twelve fields in declaration order, where int
        // overflow simply wraps. h starts at 1, and each field applies h = 31 * h + fieldHash.
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            h *= 31;
            h += this.type.hashCode();
            h *= 31;
            // Hashing the instant rather than the OffsetDateTime keeps times that are equal under
            // isEqual at the same hash. OffsetDateTime.hashCode would change with the offset.
            h += this.time.toInstant().hashCode();
            h *= 31;
            h += this.metricName.hashCode();
            h *= 31;
            h += this.metricType.hashCode();
            h *= 31;
            h += this.values.hashCode();
            h *= 31;
            h += this.samples.hashCode();
            h *= 31;
            h += this.tags.hashCode();
            h *= 31;
            h += this.uid.hashCode();
            h *= 31;
            h += this.sid.hashCode();
            h *= 31;
            h += this.tokenId.hashCode();
            h *= 31;
            h += this.orgId.hashCode();
            h *= 31;
            h += this.unsafeParams.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "MetricLogV1{type: " + type
                + ", time: " + time
                + ", metricName: " + metricName
                + ", metricType: " + metricType
                + ", values: " + values
                + ", samples: " + samples
                + ", tags: " + tags
                + ", uid: " + uid
                + ", sid: " + sid
                + ", tokenId: " + tokenId
                + ", orgId: " + orgId
                + ", unsafeParams: " + unsafeParams + "}";
    }

    /**
     * Checks every field and collects all null ones before throwing, so one exception names every
     * gap. For example, a JSON object carrying only type and time reports missingFields
     * [metricName, metricType].
     */
    private static void validateFields(
            String type,
            OffsetDateTime time,
            String metricName,
            String metricType,
            Map<String, Object> values,
            List<Sample> samples,
            Map<String, String> tags,
            Optional<UserId> uid,
            Optional<SessionId> sid,
            Optional<TokenId> tokenId,
            Optional<OrganizationId> orgId,
            Map<String, Object> unsafeParams) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, time, "time");
        missingFields = addFieldIfMissing(missingFields, metricName, "metricName");
        missingFields = addFieldIfMissing(missingFields, metricType, "metricType");
        missingFields = addFieldIfMissing(missingFields, values, "values");
        missingFields = addFieldIfMissing(missingFields, samples, "samples");
        missingFields = addFieldIfMissing(missingFields, tags, "tags");
        missingFields = addFieldIfMissing(missingFields, uid, "uid");
        missingFields = addFieldIfMissing(missingFields, sid, "sid");
        missingFields = addFieldIfMissing(missingFields, tokenId, "tokenId");
        missingFields = addFieldIfMissing(missingFields, orgId, "orgId");
        missingFields = addFieldIfMissing(missingFields, unsafeParams, "unsafeParams");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily, so nothing is created when all fields are present. It returns the
     * possibly new list, which is why validateFields reassigns each call's result.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 12 equals the number of fields checked, so the list never needs to
                // grow.
                missingFields = new ArrayList<>(12);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, so the compiler offers only type(...) or from(...) until the four
     * required fields are set in order.
     */
    public static MetricLogV1.TypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage interface exposes only the next required setter. DefaultBuilder implements every
     * stage and returns itself, so the chain is one object seen through narrowing types.
     */
    public interface TypeStageBuilder {
        TimeStageBuilder type(@Nonnull String type);

        MetricLogV1.Builder from(MetricLogV1 other);
    }

    public interface TimeStageBuilder {
        MetricNameStageBuilder time(@Nonnull OffsetDateTime time);
    }

    public interface MetricNameStageBuilder {
        MetricTypeStageBuilder metricName(@Nonnull String metricName);
    }

    public interface MetricTypeStageBuilder {
        Completed_StageBuilder metricType(@Nonnull String metricType);
    }

    /**
     * Reached after metricType. From here build() and the setters for fields with defaults (empty
     * collections and empty Optionals) may be called in any order, or not at all.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        MetricLogV1 build();

        Completed_StageBuilder values(@Nonnull Map<String, Object> values);

        /**
         * Adds or replaces all values present in the given map.
         */
        Completed_StageBuilder putAllValues(@Nonnull Map<String, Object> values);

        Completed_StageBuilder values(String key, Object value);

        Completed_StageBuilder samples(@Nonnull Iterable<Sample> samples);

        Completed_StageBuilder addAllSamples(@Nonnull Iterable<Sample> samples);

        Completed_StageBuilder samples(Sample samples);

        Completed_StageBuilder tags(@Nonnull Map<String, String> tags);

        /**
         * Adds or replaces all values present in the given map.
         */
        Completed_StageBuilder putAllTags(@Nonnull Map<String, String> tags);

        Completed_StageBuilder tags(String key, String value);

        Completed_StageBuilder uid(@Nonnull Optional<UserId> uid);

        Completed_StageBuilder uid(@Nonnull UserId uid);

        Completed_StageBuilder sid(@Nonnull Optional<SessionId> sid);

        Completed_StageBuilder sid(@Nonnull SessionId sid);

        Completed_StageBuilder tokenId(@Nonnull Optional<TokenId> tokenId);

        Completed_StageBuilder tokenId(@Nonnull TokenId tokenId);

        Completed_StageBuilder orgId(@Nonnull Optional<OrganizationId> orgId);

        Completed_StageBuilder orgId(@Nonnull OrganizationId orgId);

        Completed_StageBuilder unsafeParams(@Nonnull Map<String, Object> unsafeParams);

        /**
         * Adds or replaces all values present in the given map.
         */
        Completed_StageBuilder putAllUnsafeParams(@Nonnull Map<String, Object> unsafeParams);

        Completed_StageBuilder unsafeParams(String key, Object value);
    }

    /**
     * Combines all stages with covariant return types, so after from(...) any setter is allowed in
     * any order.
     */
    public interface Builder extends TypeStageBuilder, TimeStageBuilder, MetricNameStageBuilder, MetricTypeStageBuilder, Completed_StageBuilder {
        Builder type(@Nonnull String type);

        Builder from(MetricLogV1 other);

        Builder time(@Nonnull OffsetDateTime time);

        Builder metricName(@Nonnull String metricName);

        Builder metricType(@Nonnull String metricType);

        @CheckReturnValue
        MetricLogV1 build();

        Builder values(@Nonnull Map<String, Object> values);

        /**
         * Adds or replaces all values present in the given map.
         */
        Builder putAllValues(@Nonnull Map<String, Object> values);

        Builder values(String key, Object value);

        Builder samples(@Nonnull Iterable<Sample> samples);

        Builder addAllSamples(@Nonnull Iterable<Sample> samples);

        Builder samples(Sample samples);

        Builder tags(@Nonnull Map<String, String> tags);

        /**
         * Adds or replaces all values present in the given map.
         */
        Builder putAllTags(@Nonnull Map<String, String> tags);

        Builder tags(String key, String value);

        Builder uid(@Nonnull Optional<UserId> uid);

        Builder uid(@Nonnull UserId uid);

        Builder sid(@Nonnull Optional<SessionId> sid);

        Builder sid(@Nonnull SessionId sid);

        Builder tokenId(@Nonnull Optional<TokenId> tokenId);

        Builder tokenId(@Nonnull TokenId tokenId);

        Builder orgId(@Nonnull Optional<OrganizationId> orgId);

        Builder orgId(@Nonnull OrganizationId orgId);

        Builder unsafeParams(@Nonnull Map<String, Object> unsafeParams);

        /**
         * Adds or replaces all values present in the given map.
         */
        Builder putAllUnsafeParams(@Nonnull Map<String, Object> unsafeParams);

        Builder unsafeParams(String key, Object value);
    }

    /**
     * Unknown JSON properties are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private String type;

        private OffsetDateTime time;

        private String metricName;

        private String metricType;

        /**
         * Collections start empty and Optionals absent, so only type, time, metricName and
         * metricType can still be null at build().
         */
        private Map<String, Object> values = new LinkedHashMap<>();

        private List<Sample> samples = ConjureCollections.newList();

        private Map<String, String> tags = new LinkedHashMap<>();

        private Optional<UserId> uid = Optional.empty();

        private Optional<SessionId> sid = Optional.empty();

        private Optional<TokenId> tokenId = Optional.empty();

        private Optional<OrganizationId> orgId = Optional.empty();

        private Map<String, Object> unsafeParams = new LinkedHashMap<>();

        private DefaultBuilder() {}

        /**
         * Goes through the public setters, so each value passes the same null checks and each
         * collection is copied into a fresh mutable container. It returns Builder, skipping the
         * stage order, since every required field gets filled.
         */
        public Builder from(MetricLogV1 other) {
            checkNotBuilt();
            type(other.getType());
            time(other.getTime());
            metricName(other.getMetricName());
            metricType(other.getMetricType());
            values(other.getValues());
            samples(other.getSamples());
            tags(other.getTags());
            uid(other.getUid());
            sid(other.getSid());
            tokenId(other.getTokenId());
            orgId(other.getOrgId());
            unsafeParams(other.getUnsafeParams());
            return this;
        }

        @JsonSetter("type")
        public Builder type(@Nonnull String type) {
            checkNotBuilt();
            // Rejects null at the call rather than at build(). This property has no Nulls.SKIP, so
            // a JSON null for it fails here too.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("time")
        public Builder time(@Nonnull OffsetDateTime time) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        @JsonSetter("metricName")
        public Builder metricName(@Nonnull String metricName) {
            checkNotBuilt();
            this.metricName = Preconditions.checkNotNull(metricName, "metricName cannot be null");
            return this;
        }

        @JsonSetter("metricType")
        public Builder metricType(@Nonnull String metricType) {
            checkNotBuilt();
            this.metricType = Preconditions.checkNotNull(metricType, "metricType cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore a JSON null for this property, which keeps the empty
         * default instead of tripping the null check.
         */
        @JsonSetter(value = "values", nulls = Nulls.SKIP)
        public Builder values(@Nonnull Map<String, Object> values) {
            checkNotBuilt();
            // Replaces the whole map with a LinkedHashMap copy. Later puts therefore leave the
            // caller's map alone, and insertion order is kept.
            this.values = new LinkedHashMap<>(Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        public Builder putAllValues(@Nonnull Map<String, Object> values) {
            checkNotBuilt();
            // Merges into the current map, and the argument's values overwrite existing keys.
            this.values.putAll(Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        public Builder values(String key, Object value) {
            checkNotBuilt();
            // Adds or overwrites one entry; neither key nor value is null-checked.
            this.values.put(key, value);
            return this;
        }

        @JsonSetter(value = "samples", nulls = Nulls.SKIP)
        public Builder samples(@Nonnull Iterable<Sample> samples) {
            checkNotBuilt();
            // Replaces the list with a new one holding the given samples, whereas addAllSamples
            // appends to the current list.
            this.samples = ConjureCollections.newList(Preconditions.checkNotNull(samples, "samples cannot be null"));
            return this;
        }

        public Builder addAllSamples(@Nonnull Iterable<Sample> samples) {
            checkNotBuilt();
            ConjureCollections.addAll(this.samples, Preconditions.checkNotNull(samples, "samples cannot be null"));
            return this;
        }

        public Builder samples(Sample samples) {
            checkNotBuilt();
            // Appends one sample to the current list without a null check.
            this.samples.add(samples);
            return this;
        }

        @JsonSetter(value = "tags", nulls = Nulls.SKIP)
        public Builder tags(@Nonnull Map<String, String> tags) {
            checkNotBuilt();
            this.tags = new LinkedHashMap<>(Preconditions.checkNotNull(tags, "tags cannot be null"));
            return this;
        }

        public Builder putAllTags(@Nonnull Map<String, String> tags) {
            checkNotBuilt();
            this.tags.putAll(Preconditions.checkNotNull(tags, "tags cannot be null"));
            return this;
        }

        public Builder tags(String key, String value) {
            checkNotBuilt();
            this.tags.put(key, value);
            return this;
        }

        @JsonSetter(value = "uid", nulls = Nulls.SKIP)
        public Builder uid(@Nonnull Optional<UserId> uid) {
            checkNotBuilt();
            this.uid = Preconditions.checkNotNull(uid, "uid cannot be null");
            return this;
        }

        public Builder uid(@Nonnull UserId uid) {
            checkNotBuilt();
            // Wraps a present id. To clear it, pass Optional.empty() to the Optional overload;
            // sid, tokenId and orgId follow the same pattern.
            this.uid = Optional.of(Preconditions.checkNotNull(uid, "uid cannot be null"));
            return this;
        }

        @JsonSetter(value = "sid", nulls = Nulls.SKIP)
        public Builder sid(@Nonnull Optional<SessionId> sid) {
            checkNotBuilt();
            this.sid = Preconditions.checkNotNull(sid, "sid cannot be null");
            return this;
        }

        public Builder sid(@Nonnull SessionId sid) {
            checkNotBuilt();
            this.sid = Optional.of(Preconditions.checkNotNull(sid, "sid cannot be null"));
            return this;
        }

        @JsonSetter(value = "tokenId", nulls = Nulls.SKIP)
        public Builder tokenId(@Nonnull Optional<TokenId> tokenId) {
            checkNotBuilt();
            this.tokenId = Preconditions.checkNotNull(tokenId, "tokenId cannot be null");
            return this;
        }

        public Builder tokenId(@Nonnull TokenId tokenId) {
            checkNotBuilt();
            this.tokenId = Optional.of(Preconditions.checkNotNull(tokenId, "tokenId cannot be null"));
            return this;
        }

        @JsonSetter(value = "orgId", nulls = Nulls.SKIP)
        public Builder orgId(@Nonnull Optional<OrganizationId> orgId) {
            checkNotBuilt();
            this.orgId = Preconditions.checkNotNull(orgId, "orgId cannot be null");
            return this;
        }

        public Builder orgId(@Nonnull OrganizationId orgId) {
            checkNotBuilt();
            this.orgId = Optional.of(Preconditions.checkNotNull(orgId, "orgId cannot be null"));
            return this;
        }

        @JsonSetter(value = "unsafeParams", nulls = Nulls.SKIP)
        public Builder unsafeParams(@Nonnull Map<String, Object> unsafeParams) {
            checkNotBuilt();
            this.unsafeParams = new LinkedHashMap<>(Preconditions.checkNotNull(unsafeParams, "unsafeParams cannot be null"));
            return this;
        }

        public Builder putAllUnsafeParams(@Nonnull Map<String, Object> unsafeParams) {
            checkNotBuilt();
            this.unsafeParams.putAll(Preconditions.checkNotNull(unsafeParams, "unsafeParams cannot be null"));
            return this;
        }

        public Builder unsafeParams(String key, Object value) {
            checkNotBuilt();
            this.unsafeParams.put(key, value);
            return this;
        }

        /**
         * Marks the builder used before constructing, so even when validation throws, the builder
         * cannot be reused.
         */
        @CheckReturnValue
        public MetricLogV1 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new MetricLogV1(
                    this.type,
                    this.time,
                    this.metricName,
                    this.metricType,
                    this.values,
                    this.samples,
                    this.tags,
                    this.uid,
                    this.sid,
                    this.tokenId,
                    this.orgId,
                    this.unsafeParams);
        }

        /**
         * Every mutator and build() call this first, which makes the builder single-use.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private flag that only build() sets and nothing resets.
         */
        boolean _buildInvoked;
    }
}
