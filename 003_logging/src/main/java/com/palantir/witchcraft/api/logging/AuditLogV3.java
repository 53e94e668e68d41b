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
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = AuditLogV3.DefaultBuilder.class)
public final class AuditLogV3 {
    private final String type;

    private final String product;

    private final String productVersion;

    private final Optional<String> stack;

    private final Optional<String> service;

    private final Optional<String> host;

    private final Optional<String> deployment;

    private final Optional<String> environment;

    private final AuditProducer producerType;

    private final List<Organization> organizations;

    private final UUID eventId;

    private final Optional<UUID> logEntryId;

    private final OptionalInt sequenceId;

    private final Optional<String> userAgent;

    private final List<String> categories;

    private final List<Object> entities;

    private final List<ContextualizedUser> users;

    private final List<String> origins;

    private final Optional<String> sourceOrigin;

    private final Map<String, SensitivityTaggedValue> requestParams;

    private final Map<String, Object> requestFields;

    private final Map<String, SensitivityTaggedValue> resultParams;

    private final Map<String, Object> resultFields;

    private final OffsetDateTime time;

    private final Optional<UserId> uid;

    private final Optional<SessionId> sid;

    private final Optional<TokenId> tokenId;

    private final Optional<OrganizationId> orgId;

    private final Optional<TraceId> traceId;

    private final Optional<String> origin;

    private final String name;

    private final AuditResult result;

    private int memoizedHashCode;

    private AuditLogV3(
            String type,
            String product,
            String productVersion,
            Optional<String> stack,
            Optional<String> service,
            Optional<String> host,
            Optional<String> deployment,
            Optional<String> environment,
            AuditProducer producerType,
            List<Organization> organizations,
            UUID eventId,
            Optional<UUID> logEntryId,
            OptionalInt sequenceId,
            Optional<String> userAgent,
            List<String> categories,
            List<Object> entities,
            List<ContextualizedUser> users,
            List<String> origins,
            Optional<String> sourceOrigin,
            Map<String, SensitivityTaggedValue> requestParams,
            Map<String, Object> requestFields,
            Map<String, SensitivityTaggedValue> resultParams,
            Map<String, Object> resultFields,
            OffsetDateTime time,
            Optional<UserId> uid,
            Optional<SessionId> sid,
            Optional<TokenId> tokenId,
            Optional<OrganizationId> orgId,
            Optional<TraceId> traceId,
            Optional<String> origin,
            String name,
            AuditResult result) {
        validateFields(
                type, product, productVersion, stack, service, host, deployment, environment, producerType, organizations, eventId, logEntryId, sequenceId, userAgent, categories, entities, users, origins, sourceOrigin, requestParams, requestFields, resultParams, resultFields, time, uid, sid, tokenId, orgId, traceId, origin, name, result);
        this.type = type;
        this.product = product;
        this.productVersion = productVersion;
        this.stack = stack;
        this.service = service;
        this.host = host;
        this.deployment = deployment;
        this.environment = environment;
        this.producerType = producerType;
        this.organizations = ConjureCollections.unmodifiableList(organizations);
        this.eventId = eventId;
        this.logEntryId = logEntryId;
        this.sequenceId = sequenceId;
        this.userAgent = userAgent;
        this.categories = ConjureCollections.unmodifiableList(categories);
        this.entities = ConjureCollections.unmodifiableList(entities);
        this.users = ConjureCollections.unmodifiableList(users);
        this.origins = ConjureCollections.unmodifiableList(origins);
        this.sourceOrigin = sourceOrigin;
        this.requestParams = Collections.unmodifiableMap(requestParams);
        this.requestFields = Collections.unmodifiableMap(requestFields);
        this.resultParams = Collections.unmodifiableMap(resultParams);
        this.resultFields = Collections.unmodifiableMap(resultFields);
        this.time = time;
        this.uid = uid;
        this.sid = sid;
        this.tokenId = tokenId;
        this.orgId = orgId;
        this.traceId = traceId;
        this.origin = origin;
        this.name = name;
        this.result = result;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    /**
     * <p>The name of the product.
     */
    @JsonProperty("product")
    public String getProduct() {
        return product;
    }

    /**
     * <p>The version of the product.
     */
    @JsonProperty("productVersion")
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * <p>Typically this represents the "data center".
     */
    @JsonProperty("stack")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getStack() {
        return stack;
    }

    /**
     * <p>The ID of the service.
     */
    @JsonProperty("service")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getService() {
        return service;
    }

    /**
     * <p>The ID of the host.
     */
    @JsonProperty("host")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getHost() {
        return host;
    }

    /**
     * <p>The ID of the deployment.
     */
    @JsonProperty("deployment")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getDeployment() {
        return deployment;
    }

    /**
     * <p>The environment in which the application is running.
     */
    @JsonProperty("environment")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getEnvironment() {
        return environment;
    }

    /**
     * <p>The producer.
     */
    @JsonProperty("producerType")
    public AuditProducer getProducerType() {
        return producerType;
    }

    /**
     * <p>The organizations associated with the audited action.
     */
    @JsonProperty("organizations")
    public List<Organization> getOrganizations() {
        return organizations;
    }

    /**
     * <p>Event ID, represents the full session. Uniquely identifies the audit event, a UUID.
     */
    @JsonProperty("eventId")
    public UUID getEventId() {
        return eventId;
    }

    /**
     * <p>Log entry ID, represents one part of the session and is used for stable deduplication.
     * For example, a request-response will share the same event ID but will have distinct log entry IDs.
     */
    @JsonProperty("logEntryId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<UUID> getLogEntryId() {
        return logEntryId;
    }

    /**
     * <p>Sequence ID uniquely identifies each event regardless of duplicates.
     */
    @JsonProperty("sequenceId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public OptionalInt getSequenceId() {
        return sequenceId;
    }

    /**
     * <p>If the request is from a browser or a non-browser client. Note: these are sometimes spoofed.
     * For example, {@code Mozilla/5.0}.
     */
    @JsonProperty("userAgent")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getUserAgent() {
        return userAgent;
    }

    /**
     * <p>All possible applicable audit action categories.
     */
    @JsonProperty("categories")
    public List<String> getCategories() {
        return categories;
    }

    /**
     * <p>A list of entities, either created or retrieved in response to a request.
     */
    @JsonProperty("entities")
    public List<Object> getEntities() {
        return entities;
    }

    /**
     * <p>Users associated with the request, each with a specific context.
     */
    @JsonProperty("users")
    public List<ContextualizedUser> getUsers() {
        return users;
    }

    /**
     * <p>List of IP addresses of entities involved in request, with repeated fields indicating multiple entities
     * involved in the request processing. In case of security incidents (incorrectly restricted endpoints, for
     * example) the last address that is publicly routable refers to the client. If there are no publicly routable
     * addresses, we cannot guarantee that the first entry is the client's IP address.
     */
    @JsonProperty("origins")
    public List<String> getOrigins() {
        return origins;
    }

    /**
     * <p>Optional derived from unambiguously extracted (non-spoof-able) source IP address.
     */
    @JsonProperty("sourceOrigin")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getSourceOrigin() {
        return sourceOrigin;
    }

    /**
     * @deprecated As a general rule, prefer using fields over params.
     * <p>Sensitivity-tagged map of the fields (metadata) or the parameters (path, header or query parameters).
     */
    @JsonProperty("requestParams")
    @Deprecated
    public Map<String, SensitivityTaggedValue> getRequestParams() {
        return requestParams;
    }

    /**
     * <p>Map of the fields (metadata).
     */
    @JsonProperty("requestFields")
    public Map<String, Object> getRequestFields() {
        return requestFields;
    }

    /**
     * @deprecated As a general rule, prefer using fields over params.
     * <p>Sensitivity-tagged map of the fields (metadata) or the parameters (path, header or query parameters).
     */
    @JsonProperty("resultParams")
    @Deprecated
    public Map<String, SensitivityTaggedValue> getResultParams() {
        return resultParams;
    }

    /**
     * <p>Map of the fields (metadata).
     */
    @JsonProperty("resultFields")
    public Map<String, Object> getResultFields() {
        return resultFields;
    }

    /**
     * <p>Timestamps should be RFC3339 formatted. It can be helpful
     * to use a full time-date string so that events can be sorted correctly, otherwise events between different
     * hours may be sorted incorrectly.
     */
    @JsonProperty("time")
    public OffsetDateTime getTime() {
        return time;
    }

    /**
     * <p>User ID, or missing if the user is unauthenticated.
     */
    @JsonProperty("uid")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<UserId> getUid() {
        return uid;
    }

    /**
     * <p>Session ID, or missing if the user is unauthenticated.
     */
    @JsonProperty("sid")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<SessionId> getSid() {
        return sid;
    }

    /**
     * <p>Token ID, or missing if the user is unauthenticated.
     */
    @JsonProperty("tokenId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<TokenId> getTokenId() {
        return tokenId;
    }

    /**
     * <p>Organization ID, missing if unauthenticated or organizations can't be found.
     */
    @JsonProperty("orgId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<OrganizationId> getOrgId() {
        return orgId;
    }

    /**
     * <p>Trace ID, to help identify common traces with other logs.
     */
    @JsonProperty("traceId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<TraceId> getTraceId() {
        return traceId;
    }

    /**
     * <p>Denotes the generated audit log version, can be empty if there is no significance.
     */
    @JsonProperty("origin")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getOrigin() {
        return origin;
    }

    /**
     * <p>Name or description of what occurred. This should dynamically specify the actual event which took place and
     * include an optional human-readable name and description It should provide a helpful summary for auditors for
     * surfacing.
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * <p>The action taken and the result of the action (success or failure, for example).
     */
    @JsonProperty("result")
    public AuditResult getResult() {
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof AuditLogV3 && equalTo((AuditLogV3) other));
    }

    private boolean equalTo(AuditLogV3 other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return type.equals(other.type)
                && product.equals(other.product)
                && productVersion.equals(other.productVersion)
                && stack.equals(other.stack)
                && service.equals(other.service)
                && host.equals(other.host)
                && deployment.equals(other.deployment)
                && environment.equals(other.environment)
                && producerType.equals(other.producerType)
                && organizations.equals(other.organizations)
                && eventId.equals(other.eventId)
                && logEntryId.equals(other.logEntryId)
                && sequenceId.equals(other.sequenceId)
                && userAgent.equals(other.userAgent)
                && categories.equals(other.categories)
                && entities.equals(other.entities)
                && users.equals(other.users)
                && origins.equals(other.origins)
                && sourceOrigin.equals(other.sourceOrigin)
                && requestParams.equals(other.requestParams)
                && requestFields.equals(other.requestFields)
                && resultParams.equals(other.resultParams)
                && resultFields.equals(other.resultFields)
                && time.isEqual(other.time)
                && uid.equals(other.uid)
                && sid.equals(other.sid)
                && tokenId.equals(other.tokenId)
                && orgId.equals(other.orgId)
                && traceId.equals(other.traceId)
                && origin.equals(other.origin)
                && name.equals(other.name)
                && result.equals(other.result);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + type.hashCode();
            hash = 31 * hash + product.hashCode();
            hash = 31 * hash + productVersion.hashCode();
            hash = 31 * hash + stack.hashCode();
            hash = 31 * hash + service.hashCode();
            hash = 31 * hash + host.hashCode();
            hash = 31 * hash + deployment.hashCode();
            hash = 31 * hash + environment.hashCode();
            hash = 31 * hash + producerType.hashCode();
            hash = 31 * hash + organizations.hashCode();
            hash = 31 * hash + eventId.hashCode();
            hash = 31 * hash + logEntryId.hashCode();
            hash = 31 * hash + sequenceId.hashCode();
            hash = 31 * hash + userAgent.hashCode();
            hash = 31 * hash + categories.hashCode();
            hash = 31 * hash + entities.hashCode();
            hash = 31 * hash + users.hashCode();
            hash = 31 * hash + origins.hashCode();
            hash = 31 * hash + sourceOrigin.hashCode();
            hash = 31 * hash + requestParams.hashCode();
            hash = 31 * hash + requestFields.hashCode();
            hash = 31 * hash + resultParams.hashCode();
            hash = 31 * hash + resultFields.hashCode();
            hash = 31 * hash + time.toInstant().hashCode();
            hash = 31 * hash + uid.hashCode();
            hash = 31 * hash + sid.hashCode();
            hash = 31 * hash + tokenId.hashCode();
            hash = 31 * hash + orgId.hashCode();
            hash = 31 * hash + traceId.hashCode();
            hash = 31 * hash + origin.hashCode();
            hash = 31 * hash + name.hashCode();
            hash = 31 * hash + this.result.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "AuditLogV3{"
                + "type: " + type + ", "
                + "product: " + product + ", "
                + "productVersion: " + productVersion + ", "
                + "stack: " + stack + ", "
                + "service: " + service + ", "
                + "host: " + host + ", "
                + "deployment: " + deployment + ", "
                + "environment: " + environment + ", "
                + "producerType: " + producerType + ", "
                + "organizations: " + organizations + ", "
                + "eventId: " + eventId + ", "
                + "logEntryId: " + logEntryId + ", "
                + "sequenceId: " + sequenceId + ", "
                + "userAgent: " + userAgent + ", "
                + "categories: " + categories + ", "
                + "entities: " + entities + ", "
                + "users: " + users + ", "
                + "origins: " + origins + ", "
                + "sourceOrigin: " + sourceOrigin + ", "
                + "requestParams: " + requestParams + ", "
                + "requestFields: " + requestFields + ", "
                + "resultParams: " + resultParams + ", "
                + "resultFields: " + resultFields + ", "
                + "time: " + time + ", "
                + "uid: " + uid + ", "
                + "sid: " + sid + ", "
                + "tokenId: " + tokenId + ", "
                + "orgId: " + orgId + ", "
                + "traceId: " + traceId + ", "
                + "origin: " + origin + ", "
                + "name: " + name + ", "
                + "result: " + result
                + "}";
    }

    private static void validateFields(
            String type,
            String product,
            String productVersion,
            Optional<String> stack,
            Optional<String> service,
            Optional<String> host,
            Optional<String> deployment,
            Optional<String> environment,
            AuditProducer producerType,
            List<Organization> organizations,
            UUID eventId,
            Optional<UUID> logEntryId,
            OptionalInt sequenceId,
            Optional<String> userAgent,
            List<String> categories,
            List<Object> entities,
            List<ContextualizedUser> users,
            List<String> origins,
            Optional<String> sourceOrigin,
            Map<String, SensitivityTaggedValue> requestParams,
            Map<String, Object> requestFields,
            Map<String, SensitivityTaggedValue> resultParams,
            Map<String, Object> resultFields,
            OffsetDateTime time,
            Optional<UserId> uid,
            Optional<SessionId> sid,
            Optional<TokenId> tokenId,
            Optional<OrganizationId> orgId,
            Optional<TraceId> traceId,
            Optional<String> origin,
            String name,
            AuditResult result) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, product, "product");
        missingFields = addFieldIfMissing(missingFields, productVersion, "productVersion");
        missingFields = addFieldIfMissing(missingFields, stack, "stack");
        missingFields = addFieldIfMissing(missingFields, service, "service");
        missingFields = addFieldIfMissing(missingFields, host, "host");
        missingFields = addFieldIfMissing(missingFields, deployment, "deployment");
        missingFields = addFieldIfMissing(missingFields, environment, "environment");
        missingFields = addFieldIfMissing(missingFields, producerType, "producerType");
        missingFields = addFieldIfMissing(missingFields, organizations, "organizations");
        missingFields = addFieldIfMissing(missingFields, eventId, "eventId");
        missingFields = addFieldIfMissing(missingFields, logEntryId, "logEntryId");
        missingFields = addFieldIfMissing(missingFields, sequenceId, "sequenceId");
        missingFields = addFieldIfMissing(missingFields, userAgent, "userAgent");
        missingFields = addFieldIfMissing(missingFields, categories, "categories");
        missingFields = addFieldIfMissing(missingFields, entities, "entities");
        missingFields = addFieldIfMissing(missingFields, users, "users");
        missingFields = addFieldIfMissing(missingFields, origins, "origins");
        missingFields = addFieldIfMissing(missingFields, sourceOrigin, "sourceOrigin");
        missingFields = addFieldIfMissing(missingFields, requestParams, "requestParams");
        missingFields = addFieldIfMissing(missingFields, requestFields, "requestFields");
        missingFields = addFieldIfMissing(missingFields, resultParams, "resultParams");
        missingFields = addFieldIfMissing(missingFields, resultFields, "resultFields");
        missingFields = addFieldIfMissing(missingFields, time, "time");
        missingFields = addFieldIfMissing(missingFields, uid, "uid");
        missingFields = addFieldIfMissing(missingFields, sid, "sid");
        missingFields = addFieldIfMissing(missingFields, tokenId, "tokenId");
        missingFields = addFieldIfMissing(missingFields, orgId, "orgId");
        missingFields = addFieldIfMissing(missingFields, traceId, "traceId");
        missingFields = addFieldIfMissing(missingFields, origin, "origin");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, result, "result");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * addFieldIfMissing function returns a lazily initialized missing fields list,
     * which is going to be serialized into the illegal argument exception.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(32);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static TypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TypeStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getType() type} to new value.
         * <p><em>required</em> {@code String type}
         * @param type The value for type
         * @return {@code this} builder for use in a chained invocation
         */
        ProductStageBuilder type(@Nonnull String type);

        Builder from(AuditLogV3 other);
    }

    public interface ProductStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getProduct() product} to new value.
         * <p><em>required</em> {@code String product}
         * @param product The value for product
         * @return {@code this} builder for use in a chained invocation
         */
        ProductVersionStageBuilder product(@Nonnull String product);
    }

    public interface ProductVersionStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getProductVersion() productVersion} to new value.
         * <p><em>required</em> {@code String productVersion}
         * @param productVersion The value for productVersion
         * @return {@code this} builder for use in a chained invocation
         */
        ProducerTypeStageBuilder productVersion(@Nonnull String productVersion);
    }

    public interface ProducerTypeStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getProducerType() producerType} to new value.
         * <p><em>required</em> {@code AuditProducer producerType}
         * @param producerType The value for producerType
         * @return {@code this} builder for use in a chained invocation
         */
        EventIdStageBuilder producerType(@Nonnull AuditProducer producerType);
    }

    public interface EventIdStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getEventId() eventId} to new value.
         * <p><em>required</em> {@code UUID eventId}
         * @param eventId The value for eventId
         * @return {@code this} builder for use in a chained invocation
         */
        TimeStageBuilder eventId(@Nonnull UUID eventId);
    }

    public interface TimeStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getTime() time} to new value.
         * <p>Timestamps should be RFC3339 formatted. It can be helpful
         * to use a full time-date string so that events can be sorted correctly, otherwise events between different
         * hours may be sorted incorrectly.
         * <p><em>required</em> {@code OffsetDateTime time}
         * @param time The value for time
         * @return {@code this} builder for use in a chained invocation
         */
        NameStageBuilder time(@Nonnull OffsetDateTime time);
    }

    public interface NameStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getName() name} to new value.
         * <p><em>required</em> {@code String name}
         * @param name The value for name
         * @return {@code this} builder for use in a chained invocation
         */
        ResultStageBuilder name(@Nonnull String name);
    }

    public interface ResultStageBuilder {
        /**
         * Initializes attribute {@link AuditLogV3#getResult() result} to new value.
         * <p><em>required</em> {@code AuditResult result}
         * @param result The value for result
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder result(@Nonnull AuditResult result);
    }

    public interface Completed_StageBuilder {
        /**
         * Builds a new {@link AuditLogV3}.
         * @return An immutable instance of AuditLogV3
         * @throws SafeIllegalArgumentException if any mandatory attribute is not set
         */
        @CheckReturnValue
        AuditLogV3 build();

        /**
         * Initializes the value for the {@link AuditLogV3#getStack() stack} attribute.
         * <p>Typically this represents the "data center".
         * @param stack The value for stack
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder stack(@Nonnull Optional<String> stack);

        /**
         * Initializes the optional value {@link AuditLogV3#getStack() stack} to stack.
         * @param stack The value for stack
         * @return {@code this} builder for use in a chained invocation
         * @see #stack(Optional)
         */
        Completed_StageBuilder stack(@Nonnull String stack);

        /**
         * Initializes the value for the {@link AuditLogV3#getService() service} attribute.
         * <p>The ID of the service.
         * @param service The value for service
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder service(@Nonnull Optional<String> service);

        /**
         * Initializes the optional value {@link AuditLogV3#getService() service} to service.
         * @param service The value for service
         * @return {@code this} builder for use in a chained invocation
         * @see #service(Optional)
         */
        Completed_StageBuilder service(@Nonnull String service);

        /**
         * Initializes the value for the {@link AuditLogV3#getHost() host} attribute.
         * <p>The ID of the host.
         * @param host The value for host
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder host(@Nonnull Optional<String> host);

        /**
         * Initializes the optional value {@link AuditLogV3#getHost() host} to host.
         * @param host The value for host
         * @return {@code this} builder for use in a chained invocation
         * @see #host(Optional)
         */
        Completed_StageBuilder host(@Nonnull String host);

        /**
         * Initializes the value for the {@link AuditLogV3#getDeployment() deployment} attribute.
         * <p>The ID of the deployment.
         * @param deployment The value for deployment
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder deployment(@Nonnull Optional<String> deployment);

        /**
         * Initializes the optional value {@link AuditLogV3#getDeployment() deployment} to deployment.
         * @param deployment The value for deployment
         * @return {@code this} builder for use in a chained invocation
         * @see #deployment(Optional)
         */
        Completed_StageBuilder deployment(@Nonnull String deployment);

        /**
         * Initializes the value for the {@link AuditLogV3#getEnvironment() environment} attribute.
         * <p>The environment in which the application is running.
         * @param environment The value for environment
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder environment(@Nonnull Optional<String> environment);

        /**
         * Initializes the optional value {@link AuditLogV3#getEnvironment() environment} to environment.
         * @param environment The value for environment
         * @return {@code this} builder for use in a chained invocation
         * @see #environment(Optional)
         */
        Completed_StageBuilder environment(@Nonnull String environment);

        /**
         * Initializes the value for the {@link AuditLogV3#getOrganizations() organizations} attribute.
         * <p>The organizations associated with the audited action.
         * @param organizations The elements of {@code organizations} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder organizations(@Nonnull Iterable<Organization> organizations);

        /**
         * Adds elements to {@link AuditLogV3#getOrganizations() organizations} list.
         * @param organizations The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #organizations(Iterable)
         */
        Completed_StageBuilder addAllOrganizations(@Nonnull Iterable<Organization> organizations);

        /**
         * Adds one element to {@link AuditLogV3#getOrganizations() organizations} list.
         * @param organizations A organizations element
         * @return {@code this} builder for use in a chained invocation
         * @see #organizations(Iterable)
         */
        Completed_StageBuilder organizations(Organization organizations);

        /**
         * Initializes the value for the {@link AuditLogV3#getLogEntryId() logEntryId} attribute.
         * <p>Log entry ID, represents one part of the session and is used for stable deduplication.
         * For example, a request-response will share the same event ID but will have distinct log entry IDs.
         * @param logEntryId The value for logEntryId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder logEntryId(@Nonnull Optional<UUID> logEntryId);

        /**
         * Initializes the optional value {@link AuditLogV3#getLogEntryId() logEntryId} to logEntryId.
         * @param logEntryId The value for logEntryId
         * @return {@code this} builder for use in a chained invocation
         * @see #logEntryId(Optional)
         */
        Completed_StageBuilder logEntryId(@Nonnull UUID logEntryId);

        /**
         * Initializes the value for the {@link AuditLogV3#getSequenceId() sequenceId} attribute.
         * <p>Sequence ID uniquely identifies each event regardless of duplicates.
         * @param sequenceId The value for sequenceId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sequenceId(@Nonnull OptionalInt sequenceId);

        /**
         * Initializes the optional value {@link AuditLogV3#getSequenceId() sequenceId} to sequenceId.
         * @param sequenceId The value for sequenceId
         * @return {@code this} builder for use in a chained invocation
         * @see #sequenceId(OptionalInt)
         */
        Completed_StageBuilder sequenceId(int sequenceId);

        /**
         * Initializes the value for the {@link AuditLogV3#getUserAgent() userAgent} attribute.
         * <p>If the request is from a browser or a non-browser client. Note: these are sometimes spoofed.
         * For example, {@code Mozilla/5.0}.
         * @param userAgent The value for userAgent
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder userAgent(@Nonnull Optional<String> userAgent);

        /**
         * Initializes the optional value {@link AuditLogV3#getUserAgent() userAgent} to userAgent.
         * @param userAgent The value for userAgent
         * @return {@code this} builder for use in a chained invocation
         * @see #userAgent(Optional)
         */
        Completed_StageBuilder userAgent(@Nonnull String userAgent);

        /**
         * Initializes the value for the {@link AuditLogV3#getCategories() categories} attribute.
         * <p>All possible applicable audit action categories.
         * @param categories The elements of {@code categories} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder categories(@Nonnull Iterable<String> categories);

        /**
         * Adds elements to {@link AuditLogV3#getCategories() categories} list.
         * @param categories The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #categories(Iterable)
         */
        Completed_StageBuilder addAllCategories(@Nonnull Iterable<String> categories);

        /**
         * Adds one element to {@link AuditLogV3#getCategories() categories} list.
         * @param categories A categories element
         * @return {@code this} builder for use in a chained invocation
         * @see #categories(Iterable)
         */
        Completed_StageBuilder categories(String categories);

        /**
         * Initializes the value for the {@link AuditLogV3#getEntities() entities} attribute.
         * <p>A list of entities, either created or retrieved in response to a request.
         * @param entities The elements of {@code entities} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder entities(@Nonnull Iterable<?> entities);

        /**
         * Adds elements to {@link AuditLogV3#getEntities() entities} list.
         * @param entities The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #entities(Iterable)
         */
        Completed_StageBuilder addAllEntities(@Nonnull Iterable<?> entities);

        /**
         * Adds one element to {@link AuditLogV3#getEntities() entities} list.
         * @param entities A entities element
         * @return {@code this} builder for use in a chained invocation
         * @see #entities(Iterable)
         */
        Completed_StageBuilder entities(Object entities);

        /**
         * Initializes the value for the {@link AuditLogV3#getUsers() users} attribute.
         * <p>Users associated with the request, each with a specific context.
         * @param users The elements of {@code users} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder users(@Nonnull Iterable<ContextualizedUser> users);

        /**
         * Adds elements to {@link AuditLogV3#getUsers() users} list.
         * @param users The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #users(Iterable)
         */
        Completed_StageBuilder addAllUsers(@Nonnull Iterable<ContextualizedUser> users);

        /**
         * Adds one element to {@link AuditLogV3#getUsers() users} list.
         * @param users A users element
         * @return {@code this} builder for use in a chained invocation
         * @see #users(Iterable)
         */
        Completed_StageBuilder users(ContextualizedUser users);

        /**
         * Initializes the value for the {@link AuditLogV3#getOrigins() origins} attribute.
         * <p>List of IP addresses of entities involved in request, with repeated fields indicating multiple entities
         * involved in the request processing. In case of security incidents (incorrectly restricted endpoints, for example) the last address that is publicly routable refers to the client. If there are no publicly routable addresses, we cannot guarantee that the first entry is the client's IP address.
         * @param origins The elements of {@code origins} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder origins(@Nonnull Iterable<String> origins);

        /**
         * Adds elements to {@link AuditLogV3#getOrigins() origins} list.
         * @param origins The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #origins(Iterable)
         */
        Completed_StageBuilder addAllOrigins(@Nonnull Iterable<String> origins);

        /**
         * Adds one element to {@link AuditLogV3#getOrigins() origins} list.
         * @param origins A origins element
         * @return {@code this} builder for use in a chained invocation
         * @see #origins(Iterable)
         */
        Completed_StageBuilder origins(String origins);

        /**
         * Initializes the value for the {@link AuditLogV3#getSourceOrigin() sourceOrigin} attribute.
         * <p>Optional derived from unambiguously extracted (non-spoof-able) source IP address.
         * @param sourceOrigin The value for sourceOrigin
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sourceOrigin(@Nonnull Optional<String> sourceOrigin);

        /**
         * Initializes the optional value {@link AuditLogV3#getSourceOrigin() sourceOrigin} to sourceOrigin.
         * @param sourceOrigin The value for sourceOrigin
         * @return {@code this} builder for use in a chained invocation
         * @see #sourceOrigin(Optional)
         */
        Completed_StageBuilder sourceOrigin(@Nonnull String sourceOrigin);

        /**
         * Initializes the value for the {@link AuditLogV3#getRequestParams() requestParams} attribute.
         * @param requestParams The elements of {@code requestParams} to set
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Deprecated
        Completed_StageBuilder requestParams(@Nonnull Map<String, SensitivityTaggedValue> requestParams);

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getRequestParams() requestParams}
         * map.
         * @param requestParams The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #requestParams(Map)
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Deprecated
        Completed_StageBuilder putAllRequestParams(@Nonnull Map<String, SensitivityTaggedValue> requestParams);

        /**
         * Put one entry to the {@link AuditLogV3#getRequestParams() requestParams} map.
         * @param key The key in the requestParams map
         * @param value The associated value in the requestParams map
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Deprecated
        Completed_StageBuilder requestParams(String key, SensitivityTaggedValue value);

        /**
         * Initializes the value for the {@link AuditLogV3#getRequestFields() requestFields} attribute.
         * @param requestFields The elements of {@code requestFields} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder requestFields(@Nonnull Map<String, Object> requestFields);

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getRequestFields() requestFields}
         * map.
         * @param requestFields The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #requestFields(Map)
         */
        Completed_StageBuilder putAllRequestFields(@Nonnull Map<String, Object> requestFields);

        /**
         * Put one entry to the {@link AuditLogV3#getRequestFields() requestFields} map.
         * @param key The key in the requestFields map
         * @param value The associated value in the requestFields map
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder requestFields(String key, Object value);

        /**
         * Initializes the value for the {@link AuditLogV3#getResultParams() resultParams} attribute.
         * @param resultParams The elements of {@code resultParams} to set
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Deprecated
        Completed_StageBuilder resultParams(@Nonnull Map<String, SensitivityTaggedValue> resultParams);

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getResultParams() resultParams} map.
         * @param resultParams The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #resultParams(Map)
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Deprecated
        Completed_StageBuilder putAllResultParams(@Nonnull Map<String, SensitivityTaggedValue> resultParams);

        /**
         * Put one entry to the {@link AuditLogV3#getResultParams() resultParams} map.
         * @param key The key in the resultParams map
         * @param value The associated value in the resultParams map
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Deprecated
        Completed_StageBuilder resultParams(String key, SensitivityTaggedValue value);

        /**
         * Initializes the value for the {@link AuditLogV3#getResultFields() resultFields} attribute.
         * @param resultFields The elements of {@code resultFields} to set
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder resultFields(@Nonnull Map<String, Object> resultFields);

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getResultFields() resultFields} map.
         * @param resultFields The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #resultFields(Map)
         */
        Completed_StageBuilder putAllResultFields(@Nonnull Map<String, Object> resultFields);

        /**
         * Put one entry to the {@link AuditLogV3#getResultFields() resultFields} map.
         * @param key The key in the resultFields map
         * @param value The associated value in the resultFields map
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder resultFields(String key, Object value);

        /**
         * Initializes the value for the {@link AuditLogV3#getUid() uid} attribute.
         * <p>User ID, or missing if the user is unauthenticated.
         * @param uid The value for uid
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder uid(@Nonnull Optional<UserId> uid);

        /**
         * Initializes the optional value {@link AuditLogV3#getUid() uid} to uid.
         * @param uid The value for uid
         * @return {@code this} builder for use in a chained invocation
         * @see #uid(Optional)
         */
        Completed_StageBuilder uid(@Nonnull UserId uid);

        /**
         * Initializes the value for the {@link AuditLogV3#getSid() sid} attribute.
         * <p>Session ID, or missing if the user is unauthenticated.
         * @param sid The value for sid
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sid(@Nonnull Optional<SessionId> sid);

        /**
         * Initializes the optional value {@link AuditLogV3#getSid() sid} to sid.
         * @param sid The value for sid
         * @return {@code this} builder for use in a chained invocation
         * @see #sid(Optional)
         */
        Completed_StageBuilder sid(@Nonnull SessionId sid);

        /**
         * Initializes the value for the {@link AuditLogV3#getTokenId() tokenId} attribute.
         * <p>Token ID, or missing if the user is unauthenticated.
         * @param tokenId The value for tokenId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder tokenId(@Nonnull Optional<TokenId> tokenId);

        /**
         * Initializes the optional value {@link AuditLogV3#getTokenId() tokenId} to tokenId.
         * @param tokenId The value for tokenId
         * @return {@code this} builder for use in a chained invocation
         * @see #tokenId(Optional)
         */
        Completed_StageBuilder tokenId(@Nonnull TokenId tokenId);

        /**
         * Initializes the value for the {@link AuditLogV3#getOrgId() orgId} attribute.
         * <p>Organization ID, missing if unauthenticated or organizations can't be found.
         * @param orgId The value for orgId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder orgId(@Nonnull Optional<OrganizationId> orgId);

        /**
         * Initializes the optional value {@link AuditLogV3#getOrgId() orgId} to orgId.
         * @param orgId The value for orgId
         * @return {@code this} builder for use in a chained invocation
         * @see #orgId(Optional)
         */
        Completed_StageBuilder orgId(@Nonnull OrganizationId orgId);

        /**
         * Initializes the value for the {@link AuditLogV3#getTraceId() traceId} attribute.
         * <p>Trace ID, to help identify common traces with other logs.
         * @param traceId The value for traceId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder traceId(@Nonnull Optional<TraceId> traceId);

        /**
         * Initializes the optional value {@link AuditLogV3#getTraceId() traceId} to traceId.
         * @param traceId The value for traceId
         * @return {@code this} builder for use in a chained invocation
         * @see #traceId(Optional)
         */
        Completed_StageBuilder traceId(@Nonnull TraceId traceId);

        /**
         * Initializes the value for the {@link AuditLogV3#getOrigin() origin} attribute.
         * <p>Denotes the generated audit log version, can be empty if there is no significance.
         * @param origin The value for origin
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder origin(@Nonnull Optional<String> origin);

        /**
         * Initializes the optional value {@link AuditLogV3#getOrigin() origin} to origin.
         * @param origin The value for origin
         * @return {@code this} builder for use in a chained invocation
         * @see #origin(Optional)
         */
        Completed_StageBuilder origin(@Nonnull String origin);
    }

    public interface Builder extends TypeStageBuilder, ProductStageBuilder, ProductVersionStageBuilder, ProducerTypeStageBuilder, EventIdStageBuilder, TimeStageBuilder, NameStageBuilder, ResultStageBuilder, Completed_StageBuilder {
        @Override
        Builder type(@Nonnull String type);

        @Override
        Builder from(AuditLogV3 other);

        @Override
        Builder product(@Nonnull String product);

        @Override
        Builder productVersion(@Nonnull String productVersion);

        @Override
        Builder producerType(@Nonnull AuditProducer producerType);

        @Override
        Builder eventId(@Nonnull UUID eventId);

        @Override
        Builder time(@Nonnull OffsetDateTime time);

        @Override
        Builder name(@Nonnull String name);

        @Override
        Builder result(@Nonnull AuditResult result);

        @Override
        @CheckReturnValue
        AuditLogV3 build();

        @Override
        Builder stack(@Nonnull Optional<String> stack);

        @Override
        Builder stack(@Nonnull String stack);

        @Override
        Builder service(@Nonnull Optional<String> service);

        @Override
        Builder service(@Nonnull String service);

        @Override
        Builder host(@Nonnull Optional<String> host);

        @Override
        Builder host(@Nonnull String host);

        @Override
        Builder deployment(@Nonnull Optional<String> deployment);

        @Override
        Builder deployment(@Nonnull String deployment);

        @Override
        Builder environment(@Nonnull Optional<String> environment);

        @Override
        Builder environment(@Nonnull String environment);

        @Override
        Builder organizations(@Nonnull Iterable<Organization> organizations);

        @Override
        Builder addAllOrganizations(@Nonnull Iterable<Organization> organizations);

        @Override
        Builder organizations(Organization organizations);

        @Override
        Builder logEntryId(@Nonnull Optional<UUID> logEntryId);

        @Override
        Builder logEntryId(@Nonnull UUID logEntryId);

        @Override
        Builder sequenceId(@Nonnull OptionalInt sequenceId);

        @Override
        Builder sequenceId(int sequenceId);

        @Override
        Builder userAgent(@Nonnull Optional<String> userAgent);

        @Override
        Builder userAgent(@Nonnull String userAgent);

        @Override
        Builder categories(@Nonnull Iterable<String> categories);

        @Override
        Builder addAllCategories(@Nonnull Iterable<String> categories);

        @Override
        Builder categories(String categories);

        @Override
        Builder entities(@Nonnull Iterable<?> entities);

        @Override
        Builder addAllEntities(@Nonnull Iterable<?> entities);

        @Override
        Builder entities(Object entities);

        @Override
        Builder users(@Nonnull Iterable<ContextualizedUser> users);

        @Override
        Builder addAllUsers(@Nonnull Iterable<ContextualizedUser> users);

        @Override
        Builder users(ContextualizedUser users);

        @Override
        Builder origins(@Nonnull Iterable<String> origins);

        @Override
        Builder addAllOrigins(@Nonnull Iterable<String> origins);

        @Override
        Builder origins(String origins);

        @Override
        Builder sourceOrigin(@Nonnull Optional<String> sourceOrigin);

        @Override
        Builder sourceOrigin(@Nonnull String sourceOrigin);

        @Override
        @Deprecated
        Builder requestParams(@Nonnull Map<String, SensitivityTaggedValue> requestParams);

        @Override
        @Deprecated
        Builder putAllRequestParams(@Nonnull Map<String, SensitivityTaggedValue> requestParams);

        @Override
        @Deprecated
        Builder requestParams(String key, SensitivityTaggedValue value);

        @Override
        Builder requestFields(@Nonnull Map<String, Object> requestFields);

        @Override
        Builder putAllRequestFields(@Nonnull Map<String, Object> requestFields);

        @Override
        Builder requestFields(String key, Object value);

        @Override
        @Deprecated
        Builder resultParams(@Nonnull Map<String, SensitivityTaggedValue> resultParams);

        @Override
        @Deprecated
        Builder putAllResultParams(@Nonnull Map<String, SensitivityTaggedValue> resultParams);

        @Override
        @Deprecated
        Builder resultParams(String key, SensitivityTaggedValue value);

        @Override
        Builder resultFields(@Nonnull Map<String, Object> resultFields);

        @Override
        Builder putAllResultFields(@Nonnull Map<String, Object> resultFields);

        @Override
        Builder resultFields(String key, Object value);

        @Override
        Builder uid(@Nonnull Optional<UserId> uid);

        @Override
        Builder uid(@Nonnull UserId uid);

        @Override
        Builder sid(@Nonnull Optional<SessionId> sid);

        @Override
        Builder sid(@Nonnull SessionId sid);

        @Override
        Builder tokenId(@Nonnull Optional<TokenId> tokenId);

        @Override
        Builder tokenId(@Nonnull TokenId tokenId);

        @Override
        Builder orgId(@Nonnull Optional<OrganizationId> orgId);

        @Override
        Builder orgId(@Nonnull OrganizationId orgId);

        @Override
        Builder traceId(@Nonnull Optional<TraceId> traceId);

        @Override
        Builder traceId(@Nonnull TraceId traceId);

        @Override
        Builder origin(@Nonnull Optional<String> origin);

        @Override
        Builder origin(@Nonnull String origin);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private String type;

        private String product;

        private String productVersion;

        private Optional<String> stack = Optional.empty();

        private Optional<String> service = Optional.empty();

        private Optional<String> host = Optional.empty();

        private Optional<String> deployment = Optional.empty();

        private Optional<String> environment = Optional.empty();

        private AuditProducer producerType;

        private List<Organization> organizations = ConjureCollections.newList();

        private UUID eventId;

        private Optional<UUID> logEntryId = Optional.empty();

        private OptionalInt sequenceId = OptionalInt.empty();

        private Optional<String> userAgent = Optional.empty();

        private List<String> categories = ConjureCollections.newList();

        private List<Object> entities = ConjureCollections.newList();

        private List<ContextualizedUser> users = ConjureCollections.newList();

        private List<String> origins = ConjureCollections.newList();

        private Optional<String> sourceOrigin = Optional.empty();

        private Map<String, SensitivityTaggedValue> requestParams = new LinkedHashMap<String, SensitivityTaggedValue>();

        private Map<String, Object> requestFields = new LinkedHashMap<String, Object>();

        private Map<String, SensitivityTaggedValue> resultParams = new LinkedHashMap<String, SensitivityTaggedValue>();

        private Map<String, Object> resultFields = new LinkedHashMap<String, Object>();

        private OffsetDateTime time;

        private Optional<UserId> uid = Optional.empty();

        private Optional<SessionId> sid = Optional.empty();

        private Optional<TokenId> tokenId = Optional.empty();

        private Optional<OrganizationId> orgId = Optional.empty();

        private Optional<TraceId> traceId = Optional.empty();

        private Optional<String> origin = Optional.empty();

        private String name;

        private AuditResult result;

        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(AuditLogV3 other) {
            checkNotBuilt();
            type(other.getType());
            product(other.getProduct());
            productVersion(other.getProductVersion());
            stack(other.getStack());
            service(other.getService());
            host(other.getHost());
            deployment(other.getDeployment());
            environment(other.getEnvironment());
            producerType(other.getProducerType());
            organizations(other.getOrganizations());
            eventId(other.getEventId());
            logEntryId(other.getLogEntryId());
            sequenceId(other.getSequenceId());
            userAgent(other.getUserAgent());
            categories(other.getCategories());
            entities(other.getEntities());
            users(other.getUsers());
            origins(other.getOrigins());
            sourceOrigin(other.getSourceOrigin());
            requestParams(other.getRequestParams());
            requestFields(other.getRequestFields());
            resultParams(other.getResultParams());
            resultFields(other.getResultFields());
            time(other.getTime());
            uid(other.getUid());
            sid(other.getSid());
            tokenId(other.getTokenId());
            orgId(other.getOrgId());
            traceId(other.getTraceId());
            origin(other.getOrigin());
            name(other.getName());
            result(other.getResult());
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getType() type} to new value.
         * <p><em>required</em> {@code String type}
         * @param type The value for type
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("type")
        public Builder type(@Nonnull String type) {
            checkNotBuilt();
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getProduct() product} to new value.
         * <p><em>required</em> {@code String product}
         * @param product The value for product
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("product")
        public Builder product(@Nonnull String product) {
            checkNotBuilt();
            this.product = Preconditions.checkNotNull(product, "product cannot be null");
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getProductVersion() productVersion} to new value.
         * <p><em>required</em> {@code String productVersion}
         * @param productVersion The value for productVersion
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("productVersion")
        public Builder productVersion(@Nonnull String productVersion) {
            checkNotBuilt();
            this.productVersion = Preconditions.checkNotNull(productVersion, "productVersion cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getStack() stack} attribute.
         * <p>Typically this represents the "data center".
         * @param stack The value for stack
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "stack", nulls = Nulls.SKIP)
        public Builder stack(@Nonnull Optional<String> stack) {
            checkNotBuilt();
            this.stack = Preconditions.checkNotNull(stack, "stack cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getStack() stack} to stack.
         * @param stack The value for stack
         * @return {@code this} builder for use in a chained invocation
         * @see #stack(Optional)
         */
        @Override
        public Builder stack(@Nonnull String stack) {
            checkNotBuilt();
            this.stack = Optional.of(Preconditions.checkNotNull(stack, "stack cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getService() service} attribute.
         * <p>The ID of the service.
         * @param service The value for service
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "service", nulls = Nulls.SKIP)
        public Builder service(@Nonnull Optional<String> service) {
            checkNotBuilt();
            this.service = Preconditions.checkNotNull(service, "service cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getService() service} to service.
         * @param service The value for service
         * @return {@code this} builder for use in a chained invocation
         * @see #service(Optional)
         */
        @Override
        public Builder service(@Nonnull String service) {
            checkNotBuilt();
            this.service = Optional.of(Preconditions.checkNotNull(service, "service cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getHost() host} attribute.
         * <p>The ID of the host.
         * @param host The value for host
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "host", nulls = Nulls.SKIP)
        public Builder host(@Nonnull Optional<String> host) {
            checkNotBuilt();
            this.host = Preconditions.checkNotNull(host, "host cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getHost() host} to host.
         * @param host The value for host
         * @return {@code this} builder for use in a chained invocation
         * @see #host(Optional)
         */
        @Override
        public Builder host(@Nonnull String host) {
            checkNotBuilt();
            this.host = Optional.of(Preconditions.checkNotNull(host, "host cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getDeployment() deployment} attribute.
         * <p>The ID of the deployment.
         * @param deployment The value for deployment
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "deployment", nulls = Nulls.SKIP)
        public Builder deployment(@Nonnull Optional<String> deployment) {
            checkNotBuilt();
            this.deployment = Preconditions.checkNotNull(deployment, "deployment cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getDeployment() deployment} to deployment.
         * @param deployment The value for deployment
         * @return {@code this} builder for use in a chained invocation
         * @see #deployment(Optional)
         */
        @Override
        public Builder deployment(@Nonnull String deployment) {
            checkNotBuilt();
            this.deployment = Optional.of(Preconditions.checkNotNull(deployment, "deployment cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getEnvironment() environment} attribute.
         * <p>The environment in which the application is running.
         * @param environment The value for environment
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "environment", nulls = Nulls.SKIP)
        public Builder environment(@Nonnull Optional<String> environment) {
            checkNotBuilt();
            this.environment = Preconditions.checkNotNull(environment, "environment cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getEnvironment() environment} to environment.
         * @param environment The value for environment
         * @return {@code this} builder for use in a chained invocation
         * @see #environment(Optional)
         */
        @Override
        public Builder environment(@Nonnull String environment) {
            checkNotBuilt();
            this.environment = Optional.of(Preconditions.checkNotNull(environment, "environment cannot be null"));
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getProducerType() producerType} to new value.
         * <p>The producer.
         * <p><em>required</em> {@code AuditProducer producerType}
         * @param producerType The value for producerType
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("producerType")
        public Builder producerType(@Nonnull AuditProducer producerType) {
            checkNotBuilt();
            this.producerType = Preconditions.checkNotNull(producerType, "producerType cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getOrganizations() organizations} attribute.
         * <p>The organizations associated with the audited action.
         * @param organizations The elements of {@code organizations} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "organizations", nulls = Nulls.SKIP)
        public Builder organizations(@Nonnull Iterable<Organization> organizations) {
            checkNotBuilt();
            this.organizations = ConjureCollections.newList(
                    Preconditions.checkNotNull(organizations, "organizations cannot be null"));
            return this;
        }

        /**
         * Adds elements to {@link AuditLogV3#getOrganizations() organizations} list.
         * @param organizations The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #organizations(Iterable)
         */
        @Override
        public Builder addAllOrganizations(@Nonnull Iterable<Organization> organizations) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.organizations, Preconditions.checkNotNull(organizations, "organizations cannot be null"));
            return this;
        }

        /**
         * Adds one element to {@link AuditLogV3#getOrganizations() organizations} list.
         * @param organizations A organizations element
         * @return {@code this} builder for use in a chained invocation
         * @see #organizations(Iterable)
         */
        @Override
        public Builder organizations(Organization organizations) {
            checkNotBuilt();
            this.organizations.add(organizations);
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getEventId() eventId} to new value.
         * <p>Event ID, represents the full session. Uniquely identifies the audit event, a UUID.
         * <p><em>required</em> {@code UUID eventId}
         * @param eventId The value for eventId
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("eventId")
        public Builder eventId(@Nonnull UUID eventId) {
            checkNotBuilt();
            this.eventId = Preconditions.checkNotNull(eventId, "eventId cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getLogEntryId() logEntryId} attribute.
         * <p>Log entry ID, represents one part of the session and is used for stable deduplication.
         * For example, a request-response will share the same event ID but will have distinct log entry IDs.
         * @param logEntryId The value for logEntryId
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "logEntryId", nulls = Nulls.SKIP)
        public Builder logEntryId(@Nonnull Optional<UUID> logEntryId) {
            checkNotBuilt();
            this.logEntryId = Preconditions.checkNotNull(logEntryId, "logEntryId cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getLogEntryId() logEntryId} to logEntryId.
         * @param logEntryId The value for logEntryId
         * @return {@code this} builder for use in a chained invocation
         * @see #logEntryId(Optional)
         */
        @Override
        public Builder logEntryId(@Nonnull UUID logEntryId) {
            checkNotBuilt();
            this.logEntryId = Optional.of(Preconditions.checkNotNull(logEntryId, "logEntryId cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getSequenceId() sequenceId} attribute.
         * <p>Sequence ID uniquely identifies each event regardless of duplicates.
         * @param sequenceId The value for sequenceId
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "sequenceId", nulls = Nulls.SKIP)
        public Builder sequenceId(@Nonnull OptionalInt sequenceId) {
            checkNotBuilt();
            this.sequenceId = Preconditions.checkNotNull(sequenceId, "sequenceId cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getSequenceId() sequenceId} to sequenceId.
         * @param sequenceId The value for sequenceId
         * @return {@code this} builder for use in a chained invocation
         * @see #sequenceId(OptionalInt)
         */
        @Override
        public Builder sequenceId(int sequenceId) {
            checkNotBuilt();
            this.sequenceId = OptionalInt.of(sequenceId);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getUserAgent() userAgent} attribute.
         * <p>If the request is from a browser or a non-browser client. Note: these are sometimes spoofed.
         * For example, {@code Mozilla/5.0}.
         * @param userAgent The value for userAgent
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "userAgent", nulls = Nulls.SKIP)
        public Builder userAgent(@Nonnull Optional<String> userAgent) {
            checkNotBuilt();
            this.userAgent = Preconditions.checkNotNull(userAgent, "userAgent cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getUserAgent() userAgent} to userAgent.
         * @param userAgent The value for userAgent
         * @return {@code this} builder for use in a chained invocation
         * @see #userAgent(Optional)
         */
        @Override
        public Builder userAgent(@Nonnull String userAgent) {
            checkNotBuilt();
            this.userAgent = Optional.of(Preconditions.checkNotNull(userAgent, "userAgent cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getCategories() categories} attribute.
         * <p>All possible applicable audit action categories.
         * @param categories The elements of {@code categories} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "categories", nulls = Nulls.SKIP)
        public Builder categories(@Nonnull Iterable<String> categories) {
            checkNotBuilt();
            this.categories = ConjureCollections.newList(
                    Preconditions.checkNotNull(categories, "categories cannot be null"));
            return this;
        }

        /**
         * Adds elements to {@link AuditLogV3#getCategories() categories} list.
         * @param categories The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #categories(Iterable)
         */
        @Override
        public Builder addAllCategories(@Nonnull Iterable<String> categories) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.categories, Preconditions.checkNotNull(categories, "categories cannot be null"));
            return this;
        }

        /**
         * Adds one element to {@link AuditLogV3#getCategories() categories} list.
         * @param categories A categories element
         * @return {@code this} builder for use in a chained invocation
         * @see #categories(Iterable)
         */
        @Override
        public Builder categories(String categories) {
            checkNotBuilt();
            this.categories.add(categories);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getEntities() entities} attribute.
         * <p>A list of entities, either created or retrieved in response to a request.
         * @param entities The elements of {@code entities} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "entities", nulls = Nulls.SKIP)
        public Builder entities(@Nonnull Iterable<?> entities) {
            checkNotBuilt();
            this.entities = ConjureCollections.newList(Preconditions.checkNotNull(entities, "entities cannot be null"));
            return this;
        }

        /**
         * Adds elements to {@link AuditLogV3#getEntities() entities} list.
         * @param entities The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #entities(Iterable)
         */
        @Override
        public Builder addAllEntities(@Nonnull Iterable<?> entities) {
            checkNotBuilt();
            ConjureCollections.addAll(this.entities, Preconditions.checkNotNull(entities, "entities cannot be null"));
            return this;
        }

        /**
         * Adds one element to {@link AuditLogV3#getEntities() entities} list.
         * @param entities A entities element
         * @return {@code this} builder for use in a chained invocation
         * @see #entities(Iterable)
         */
        @Override
        public Builder entities(Object entities) {
            checkNotBuilt();
            this.entities.add(entities);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getUsers() users} attribute.
         * <p>Users associated with the request, each with a specific context.
         * @param users The elements of {@code users} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "users", nulls = Nulls.SKIP)
        public Builder users(@Nonnull Iterable<ContextualizedUser> users) {
            checkNotBuilt();
            this.users = ConjureCollections.newList(Preconditions.checkNotNull(users, "users cannot be null"));
            return this;
        }

        /**
         * Adds elements to {@link AuditLogV3#getUsers() users} list.
         * @param users The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #users(Iterable)
         */
        @Override
        public Builder addAllUsers(@Nonnull Iterable<ContextualizedUser> users) {
            checkNotBuilt();
            ConjureCollections.addAll(this.users, Preconditions.checkNotNull(users, "users cannot be null"));
            return this;
        }

        /**
         * Adds one element to {@link AuditLogV3#getUsers() users} list.
         * @param users A users element
         * @return {@code this} builder for use in a chained invocation
         * @see #users(Iterable)
         */
        @Override
        public Builder users(ContextualizedUser users) {
            checkNotBuilt();
            this.users.add(users);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getOrigins() origins} attribute.
         * <p>List of IP addresses of entities involved in request, with repeated fields indicating multiple entities
         * involved in the request processing. In case of security incidents (incorrectly restricted endpoints, for example) the last address that is publicly routable refers to the client. If there are no publicly routable addresses, we cannot guarantee that the first entry is the client's IP address.
         * @param origins The elements of {@code origins} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "origins", nulls = Nulls.SKIP)
        public Builder origins(@Nonnull Iterable<String> origins) {
            checkNotBuilt();
            this.origins = ConjureCollections.newList(Preconditions.checkNotNull(origins, "origins cannot be null"));
            return this;
        }

        /**
         * Adds elements to {@link AuditLogV3#getOrigins() origins} list.
         * @param origins The elements to add
         * @return {@code this} builder for use in a chained invocation
         * @see #origins(Iterable)
         */
        @Override
        public Builder addAllOrigins(@Nonnull Iterable<String> origins) {
            checkNotBuilt();
            ConjureCollections.addAll(this.origins, Preconditions.checkNotNull(origins, "origins cannot be null"));
            return this;
        }

        /**
         * Adds one element to {@link AuditLogV3#getOrigins() origins} list.
         * @param origins A origins element
         * @return {@code this} builder for use in a chained invocation
         * @see #origins(Iterable)
         */
        @Override
        public Builder origins(String origins) {
            checkNotBuilt();
            this.origins.add(origins);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getSourceOrigin() sourceOrigin} attribute.
         * <p>Optional derived from unambiguously extracted (non-spoof-able) source IP address.
         * @param sourceOrigin The value for sourceOrigin
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "sourceOrigin", nulls = Nulls.SKIP)
        public Builder sourceOrigin(@Nonnull Optional<String> sourceOrigin) {
            checkNotBuilt();
            this.sourceOrigin = Preconditions.checkNotNull(sourceOrigin, "sourceOrigin cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getSourceOrigin() sourceOrigin} to sourceOrigin.
         * @param sourceOrigin The value for sourceOrigin
         * @return {@code this} builder for use in a chained invocation
         * @see #sourceOrigin(Optional)
         */
        @Override
        public Builder sourceOrigin(@Nonnull String sourceOrigin) {
            checkNotBuilt();
            this.sourceOrigin = Optional.of(Preconditions.checkNotNull(sourceOrigin, "sourceOrigin cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getRequestParams() requestParams} attribute.
         * @param requestParams The elements of {@code requestParams} to set
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Override
        @Deprecated
        @JsonSetter(value = "requestParams", nulls = Nulls.SKIP)
        public Builder requestParams(@Nonnull Map<String, SensitivityTaggedValue> requestParams) {
            checkNotBuilt();
            this.requestParams = new LinkedHashMap<>(
                    Preconditions.checkNotNull(requestParams, "requestParams cannot be null"));
            return this;
        }

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getRequestParams() requestParams}
         * map.
         * @param requestParams The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #requestParams(Map)
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Override
        @Deprecated
        public Builder putAllRequestParams(@Nonnull Map<String, SensitivityTaggedValue> requestParams) {
            checkNotBuilt();
            this.requestParams.putAll(Preconditions.checkNotNull(requestParams, "requestParams cannot be null"));
            return this;
        }

        /**
         * Put one entry to the {@link AuditLogV3#getRequestParams() requestParams} map.
         * @param key The key in the requestParams map
         * @param value The associated value in the requestParams map
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Override
        @Deprecated
        public Builder requestParams(String key, SensitivityTaggedValue value) {
            checkNotBuilt();
            this.requestParams.put(key, value);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getRequestFields() requestFields} attribute.
         * @param requestFields The elements of {@code requestFields} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "requestFields", nulls = Nulls.SKIP)
        public Builder requestFields(@Nonnull Map<String, Object> requestFields) {
            checkNotBuilt();
            this.requestFields = new LinkedHashMap<>(
                    Preconditions.checkNotNull(requestFields, "requestFields cannot be null"));
            return this;
        }

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getRequestFields() requestFields}
         * map.
         * @param requestFields The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #requestFields(Map)
         */
        @Override
        public Builder putAllRequestFields(@Nonnull Map<String, Object> requestFields) {
            checkNotBuilt();
            this.requestFields.putAll(Preconditions.checkNotNull(requestFields, "requestFields cannot be null"));
            return this;
        }

        /**
         * Put one entry to the {@link AuditLogV3#getRequestFields() requestFields} map.
         * @param key The key in the requestFields map
         * @param value The associated value in the requestFields map
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder requestFields(String key, Object value) {
            checkNotBuilt();
            this.requestFields.put(key, value);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getResultParams() resultParams} attribute.
         * @param resultParams The elements of {@code resultParams} to set
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Override
        @Deprecated
        @JsonSetter(value = "resultParams", nulls = Nulls.SKIP)
        public Builder resultParams(@Nonnull Map<String, SensitivityTaggedValue> resultParams) {
            checkNotBuilt();
            this.resultParams = new LinkedHashMap<>(
                    Preconditions.checkNotNull(resultParams, "resultParams cannot be null"));
            return this;
        }

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getResultParams() resultParams} map.
         * @param resultParams The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #resultParams(Map)
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Override
        @Deprecated
        public Builder putAllResultParams(@Nonnull Map<String, SensitivityTaggedValue> resultParams) {
            checkNotBuilt();
            this.resultParams.putAll(Preconditions.checkNotNull(resultParams, "resultParams cannot be null"));
            return this;
        }

        /**
         * Put one entry to the {@link AuditLogV3#getResultParams() resultParams} map.
         * @param key The key in the resultParams map
         * @param value The associated value in the resultParams map
         * @return {@code this} builder for use in a chained invocation
         * @deprecated As a general rule, prefer using fields over params.
         */
        @Override
        @Deprecated
        public Builder resultParams(String key, SensitivityTaggedValue value) {
            checkNotBuilt();
            this.resultParams.put(key, value);
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getResultFields() resultFields} attribute.
         * @param resultFields The elements of {@code resultFields} to set
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "resultFields", nulls = Nulls.SKIP)
        public Builder resultFields(@Nonnull Map<String, Object> resultFields) {
            checkNotBuilt();
            this.resultFields = new LinkedHashMap<>(
                    Preconditions.checkNotNull(resultFields, "resultFields cannot be null"));
            return this;
        }

        /**
         * Put all mappings from the specified map as entries to {@link AuditLogV3#getResultFields() resultFields} map.
         * @param resultFields The entries to add
         * @return {@code this} builder for use in a chained invocation
         * @see #resultFields(Map)
         */
        @Override
        public Builder putAllResultFields(@Nonnull Map<String, Object> resultFields) {
            checkNotBuilt();
            this.resultFields.putAll(Preconditions.checkNotNull(resultFields, "resultFields cannot be null"));
            return this;
        }

        /**
         * Put one entry to the {@link AuditLogV3#getResultFields() resultFields} map.
         * @param key The key in the resultFields map
         * @param value The associated value in the resultFields map
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder resultFields(String key, Object value) {
            checkNotBuilt();
            this.resultFields.put(key, value);
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getTime() time} to new value.
         * <p>Timestamps should be RFC3339 formatted. It can be helpful
         * to use a full time-date string so that events can be sorted correctly, otherwise events between different
         * hours may be sorted incorrectly.
         * <p><em>required</em> {@code OffsetDateTime time}
         * @param time The value for time
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("time")
        public Builder time(@Nonnull OffsetDateTime time) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getUid() uid} attribute.
         * <p>User ID, or missing if the user is unauthenticated.
         * @param uid The value for uid
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "uid", nulls = Nulls.SKIP)
        public Builder uid(@Nonnull Optional<UserId> uid) {
            checkNotBuilt();
            this.uid = Preconditions.checkNotNull(uid, "uid cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getUid() uid} to uid.
         * @param uid The value for uid
         * @return {@code this} builder for use in a chained invocation
         * @see #uid(Optional)
         */
        @Override
        public Builder uid(@Nonnull UserId uid) {
            checkNotBuilt();
            this.uid = Optional.of(Preconditions.checkNotNull(uid, "uid cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getSid() sid} attribute.
         * <p>Session ID, or missing if the user is unauthenticated.
         * @param sid The value for sid
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "sid", nulls = Nulls.SKIP)
        public Builder sid(@Nonnull Optional<SessionId> sid) {
            checkNotBuilt();
            this.sid = Preconditions.checkNotNull(sid, "sid cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getSid() sid} to sid.
         * @param sid The value for sid
         * @return {@code this} builder for use in a chained invocation
         * @see #sid(Optional)
         */
        @Override
        public Builder sid(@Nonnull SessionId sid) {
            checkNotBuilt();
            this.sid = Optional.of(Preconditions.checkNotNull(sid, "sid cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getTokenId() tokenId} attribute.
         * <p>Token ID, or missing if the user is unauthenticated.
         * @param tokenId The value for tokenId
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "tokenId", nulls = Nulls.SKIP)
        public Builder tokenId(@Nonnull Optional<TokenId> tokenId) {
            checkNotBuilt();
            this.tokenId = Preconditions.checkNotNull(tokenId, "tokenId cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getTokenId() tokenId} to tokenId.
         * @param tokenId The value for tokenId
         * @return {@code this} builder for use in a chained invocation
         * @see #tokenId(Optional)
         */
        @Override
        public Builder tokenId(@Nonnull TokenId tokenId) {
            checkNotBuilt();
            this.tokenId = Optional.of(Preconditions.checkNotNull(tokenId, "tokenId cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getOrgId() orgId} attribute.
         * <p>Organization ID, missing if unauthenticated or organizations can't be found.
         * @param orgId The value for orgId
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "orgId", nulls = Nulls.SKIP)
        public Builder orgId(@Nonnull Optional<OrganizationId> orgId) {
            checkNotBuilt();
            this.orgId = Preconditions.checkNotNull(orgId, "orgId cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getOrgId() orgId} to orgId.
         * @param orgId The value for orgId
         * @return {@code this} builder for use in a chained invocation
         * @see #orgId(Optional)
         */
        @Override
        public Builder orgId(@Nonnull OrganizationId orgId) {
            checkNotBuilt();
            this.orgId = Optional.of(Preconditions.checkNotNull(orgId, "orgId cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getTraceId() traceId} attribute.
         * <p>Trace ID, to help identify common traces with other logs.
         * @param traceId The value for traceId
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "traceId", nulls = Nulls.SKIP)
        public Builder traceId(@Nonnull Optional<TraceId> traceId) {
            checkNotBuilt();
            this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getTraceId() traceId} to traceId.
         * @param traceId The value for traceId
         * @return {@code this} builder for use in a chained invocation
         * @see #traceId(Optional)
         */
        @Override
        public Builder traceId(@Nonnull TraceId traceId) {
            checkNotBuilt();
            this.traceId = Optional.of(Preconditions.checkNotNull(traceId, "traceId cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link AuditLogV3#getOrigin() origin} attribute.
         * <p>Denotes the generated audit log version, can be empty if there is no significance.
         * @param origin The value for origin
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "origin", nulls = Nulls.SKIP)
        public Builder origin(@Nonnull Optional<String> origin) {
            checkNotBuilt();
            this.origin = Preconditions.checkNotNull(origin, "origin cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link AuditLogV3#getOrigin() origin} to origin.
         * @param origin The value for origin
         * @return {@code this} builder for use in a chained invocation
         * @see #origin(Optional)
         */
        @Override
        public Builder origin(@Nonnull String origin) {
            checkNotBuilt();
            this.origin = Optional.of(Preconditions.checkNotNull(origin, "origin cannot be null"));
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getName() name} to new value.
         * <p>Name or description of what occurred. This should dynamically specify the actual event which took place
         * and include an optional human-readable name and description It should provide a helpful summary for auditors
         * for surfacing.
         * <p><em>required</em> {@code String name}
         * @param name The value for name
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("name")
        public Builder name(@Nonnull String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        /**
         * Initializes attribute {@link AuditLogV3#getResult() result} to new value.
         * <p>The action taken and the result of the action (success or failure, for example).
         * <p><em>required</em> {@code AuditResult result}
         * @param result The value for result
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("result")
        public Builder result(@Nonnull AuditResult result) {
            checkNotBuilt();
            this.result = Preconditions.checkNotNull(result, "result cannot be null");
            return this;
        }

        /**
         * Builds a new {@link AuditLogV3}.
         * @return An immutable instance of AuditLogV3
         * @throws SafeIllegalArgumentException if any mandatory attribute is not set
         */
        @Override
        @CheckReturnValue
        public AuditLogV3 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new AuditLogV3(
                    type,
                    product,
                    productVersion,
                    stack,
                    service,
                    host,
                    deployment,
                    environment,
                    producerType,
                    organizations,
                    eventId,
                    logEntryId,
                    sequenceId,
                    userAgent,
                    categories,
                    entities,
                    users,
                    origins,
                    sourceOrigin,
                    requestParams,
                    requestFields,
                    resultParams,
                    resultFields,
                    time,
                    uid,
                    sid,
                    tokenId,
                    orgId,
                    traceId,
                    origin,
                    name,
                    result);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
