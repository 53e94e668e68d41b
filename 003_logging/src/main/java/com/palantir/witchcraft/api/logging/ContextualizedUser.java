/*
 * Holds the identity of a user as an immutable value: a required uid, optional user, first and
 * last names and realm, and a list of groups. Instances come only from the staged DefaultBuilder,
 * which Jackson also uses to deserialize. The first stage requires a uid or a full copy via from;
 * after that, the optional fields can be set in any order before build. build passes the collected
 * values to the private constructor, which reports every null field in one exception, and build
 * then locks the builder against further use. Equality and hashing cover all six fields, and the
 * hash is computed lazily and cached.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Identity of a contextualized user. */
@JsonDeserialize(builder = ContextualizedUser.DefaultBuilder.class)
public final class ContextualizedUser {

    private final UserId uid;

    private final Optional<String> userName;

    private final Optional<String> firstName;

    private final Optional<String> lastName;

    private final List<String> groups;

    private final Optional<String> realm;

    private ContextualizedUser(
            UserId uid,
            Optional<String> userName,
            Optional<String> firstName,
            Optional<String> lastName,
            List<String> groups,
            Optional<String> realm) {
        // Validation runs before any field is assigned, so failing input never produces a partly
        // filled object. All null arguments are named together in one exception.
        validateFields(uid, userName, firstName, lastName, groups, realm);
        this.uid = uid;
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        // The list comes from the builder, which refuses every change once build has run, so the
        // builder's own methods can no longer add to it.
        this.groups = ConjureCollections.unmodifiableList(groups);
        this.realm = realm;
    }

    /** uid. */
    @JsonProperty("uid")
    public UserId getUid() {
        return uid;
    }

    /** userName. */
    @JsonProperty("userName")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getUserName() {
        // NON_ABSENT leaves an empty Optional out of the JSON output, while uid and groups are
        // always written.
        return userName;
    }

    /** firstName. */
    @JsonProperty("firstName")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getFirstName() {
        return firstName;
    }

    /** lastName. */
    @JsonProperty("lastName")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getLastName() {
        return lastName;
    }

    /** groups. */
    @JsonProperty("groups")
    public List<String> getGroups() {
        return groups;
    }

    /** realm. */
    @JsonProperty("realm")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getRealm() {
        return realm;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Any ContextualizedUser whose fields are all equal is equal to this one. Unlike the audit
        // enums, equality does not depend on identity.
        return (this == other) || (other instanceof ContextualizedUser && this.equalTo((ContextualizedUser) other));
    }

    private boolean equalTo(ContextualizedUser other) {
        // Cached hashes give a fast reject: it returns false without comparing fields only when
        // both sides have a computed hash and the two differ. A zero on either side means the hash
        // is not computed yet, so the field comparisons decide.
        return (memoizedHashCode == 0
                        || other.memoizedHashCode == 0
                        || memoizedHashCode == other.memoizedHashCode)
                && uid.equals(other.uid)
                && userName.equals(other.userName)
                && firstName.equals(other.firstName)
                && lastName.equals(other.lastName)
                && groups.equals(other.groups)
                && realm.equals(other.realm);
    }

    /**
     * Zero means not computed yet; hashCode fills this in the first time it runs.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        // A value whose real hash is zero is recomputed on every call, because zero also marks
        // "not computed".
        if (h == 0) {
            // Starts at 1 and folds in each field as h*31 plus its hash, with int overflow
            // wrapping. Example: if uid hashed to 0 and the other fields kept their defaults (an
            // empty Optional hashes to 0, an empty list to 1), the steps give 31, 961, 29791,
            // 923521, 28629152 and finally 887503712.
            h = 1;
            h = h * 31 + uid.hashCode();
            h = h * 31 + userName.hashCode();
            h = h * 31 + firstName.hashCode();
            h = h * 31 + lastName.hashCode();
            h = h * 31 + groups.hashCode();
            h = h * 31 + realm.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    @Override
    public String toString() {
        // Optional fields print in Java's own form, such as Optional[alice] or Optional.empty.
        return "ContextualizedUser{"
                + "uid: " + uid
                + ", userName: " + userName
                + ", firstName: " + firstName
                + ", lastName: " + lastName
                + ", groups: " + groups
                + ", realm: " + realm
                + "}";
    }

    private static void validateFields(
            UserId uid,
            Optional<String> userName,
            Optional<String> firstName,
            Optional<String> lastName,
            List<String> groups,
            Optional<String> realm) {
        // Stays null until a missing field is found, so no list is allocated when nothing is
        // missing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, uid, "uid");
        missingFields = addFieldIfMissing(missingFields, userName, "userName");
        missingFields = addFieldIfMissing(missingFields, firstName, "firstName");
        missingFields = addFieldIfMissing(missingFields, lastName, "lastName");
        missingFields = addFieldIfMissing(missingFields, groups, "groups");
        missingFields = addFieldIfMissing(missingFields, realm, "realm");
        // Example: a JSON object without uid leaves the builder's uid null, so this throws with
        // missingFields ["uid"]. The other fields start with empty defaults in the builder and are
        // not reported.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 6 matches the number of fields checked, so the list never has to
                // grow.
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the builder typed as its first stage, which offers only uid or from.
     */
    public static UidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Only uid or from can be called at this stage, so no instance can be built without first
     * supplying a uid or copying one.
     */
    public interface UidStageBuilder {
        Completed_StageBuilder uid(@Nonnull UserId uid);

        Builder from(ContextualizedUser other);
    }

    /**
     * Reached after uid. Every other field has a default, so build may be called at once.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ContextualizedUser build();

        Completed_StageBuilder userName(@Nonnull Optional<String> userName);

        Completed_StageBuilder userName(@Nonnull String userName);

        Completed_StageBuilder firstName(@Nonnull Optional<String> firstName);

        Completed_StageBuilder firstName(@Nonnull String firstName);

        Completed_StageBuilder lastName(@Nonnull Optional<String> lastName);

        Completed_StageBuilder lastName(@Nonnull String lastName);

        Completed_StageBuilder groups(@Nonnull Iterable<String> groups);

        Completed_StageBuilder addAllGroups(@Nonnull Iterable<String> groups);

        Completed_StageBuilder groups(String groups);

        Completed_StageBuilder realm(@Nonnull Optional<String> realm);

        Completed_StageBuilder realm(@Nonnull String realm);
    }

    /**
     * Merges both stages and narrows their return types to Builder, so code holding a Builder (as
     * from returns) can call any setter in any order.
     */
    public interface Builder extends UidStageBuilder, Completed_StageBuilder {
        @Override
        Builder uid(@Nonnull UserId uid);

        @Override
        Builder from(ContextualizedUser other);

        @Override
        @CheckReturnValue
        ContextualizedUser build();

        @Override
        Builder userName(@Nonnull Optional<String> userName);

        @Override
        Builder userName(@Nonnull String userName);

        @Override
        Builder firstName(@Nonnull Optional<String> firstName);

        @Override
        Builder firstName(@Nonnull String firstName);

        @Override
        Builder lastName(@Nonnull Optional<String> lastName);

        @Override
        Builder lastName(@Nonnull String lastName);

        @Override
        Builder groups(@Nonnull Iterable<String> groups);

        @Override
        Builder addAllGroups(@Nonnull Iterable<String> groups);

        @Override
        Builder groups(String groups);

        @Override
        Builder realm(@Nonnull Optional<String> realm);

        @Override
        Builder realm(@Nonnull String realm);
    }

    /**
     * Jackson builds instances through this class and ignores unknown JSON properties rather than
     * failing. uid has no default, so JSON without it fails at build.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private UserId uid;
        private Optional<String> userName = Optional.empty();
        private Optional<String> firstName = Optional.empty();
        private Optional<String> lastName = Optional.empty();
        /**
         * Defaults give empty Optionals and an empty group list when a field is never set or
         * arrives as JSON null.
         */
        private List<String> groups = ConjureCollections.newList();
        private Optional<String> realm = Optional.empty();

        /**
         * Set by build; checkNotBuilt reads it at the start of every setter and of build itself,
         * so a builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ContextualizedUser other) {
            // Copies each field of other through the normal setters, so the null and built checks
            // apply to each. groups replaces the current list rather than appending to it.
            checkNotBuilt();
            uid(other.getUid());
            userName(other.getUserName());
            firstName(other.getFirstName());
            lastName(other.getLastName());
            groups(other.getGroups());
            realm(other.getRealm());
            return this;
        }

        @Override
        @JsonSetter("uid")
        public Builder uid(@Nonnull UserId uid) {
            checkNotBuilt();
            // A null uid is rejected here, so uid can reach validation as null only when it was
            // never set.
            this.uid = Preconditions.checkNotNull(uid, "uid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "userName", nulls = Nulls.SKIP)
        public Builder userName(@Nonnull Optional<String> userName) {
            // Nulls.SKIP means a JSON null for userName never calls this setter and leaves the
            // empty default, instead of failing the null check.
            checkNotBuilt();
            this.userName = Preconditions.checkNotNull(userName, "userName cannot be null");
            return this;
        }

        @Override
        public Builder userName(@Nonnull String userName) {
            checkNotBuilt();
            // The String overload wraps the value in a present Optional. It rejects null rather
            // than treating it as empty.
            this.userName = Optional.of(Preconditions.checkNotNull(userName, "userName cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "firstName", nulls = Nulls.SKIP)
        public Builder firstName(@Nonnull Optional<String> firstName) {
            checkNotBuilt();
            this.firstName = Preconditions.checkNotNull(firstName, "firstName cannot be null");
            return this;
        }

        @Override
        public Builder firstName(@Nonnull String firstName) {
            checkNotBuilt();
            this.firstName = Optional.of(Preconditions.checkNotNull(firstName, "firstName cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "lastName", nulls = Nulls.SKIP)
        public Builder lastName(@Nonnull Optional<String> lastName) {
            checkNotBuilt();
            this.lastName = Preconditions.checkNotNull(lastName, "lastName cannot be null");
            return this;
        }

        @Override
        public Builder lastName(@Nonnull String lastName) {
            checkNotBuilt();
            this.lastName = Optional.of(Preconditions.checkNotNull(lastName, "lastName cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "groups", nulls = Nulls.SKIP)
        public Builder groups(@Nonnull Iterable<String> groups) {
            checkNotBuilt();
            // Replaces the whole list with a new one built from the given iterable, dropping any
            // groups added earlier.
            this.groups = ConjureCollections.newList(Preconditions.checkNotNull(groups, "groups cannot be null"));
            return this;
        }

        @Override
        public Builder addAllGroups(@Nonnull Iterable<String> groups) {
            checkNotBuilt();
            // Appends to the current list, so calls accumulate: groups(["a"]) followed by
            // addAllGroups(["b", "c"]) leaves a, b, c.
            ConjureCollections.addAll(this.groups, Preconditions.checkNotNull(groups, "groups cannot be null"));
            return this;
        }

        @Override
        public Builder groups(String groups) {
            checkNotBuilt();
            // Adds one entry to the end of the current list, unlike groups(Iterable), which
            // replaces the list.
            this.groups.add(groups);
            return this;
        }

        @Override
        @JsonSetter(value = "realm", nulls = Nulls.SKIP)
        public Builder realm(@Nonnull Optional<String> realm) {
            checkNotBuilt();
            this.realm = Preconditions.checkNotNull(realm, "realm cannot be null");
            return this;
        }

        @Override
        public Builder realm(@Nonnull String realm) {
            checkNotBuilt();
            this.realm = Optional.of(Preconditions.checkNotNull(realm, "realm cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public ContextualizedUser build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder cannot be reused even
            // when validation throws.
            _buildInvoked = true;
            return new ContextualizedUser(uid, userName, firstName, lastName, groups, realm);
        }

        private void checkNotBuilt() {
            // Fails with an illegal-state error from Preconditions once build has run, for every
            // setter and for a second build.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
