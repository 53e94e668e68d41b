/*
 * Adds a completion listener to each exchange and, when the exchange finishes, turns it into a
 * RequestLogV2 record written through RequestLogger if the configured mode selects it.
 * Configuration is read from a Refreshable at completion time, so changes affect later exchanges.
 * The record combines the request line, a parameterized path, status, byte counts (request bytes
 * from BytesReadHandler's attachment), duration, client address, identifiers from an unverified
 * JWT, the trace id, allow-listed headers and the safe and unsafe parameter attachments. Header
 * verbosity chooses between all allow-listed headers and a smaller set without noisy ones.
 */
package com.palantir.witchcraft.logging.undertow;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.conjure.java.undertow.runtime.Attachments;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.refreshable.Refreshable;
import com.palantir.sls.logging.RedactionConstants;
import com.palantir.sls.logging.request.RequestLogger;
import com.palantir.witchcraft.api.logging.OrganizationId;
import com.palantir.sls.spec.logging.RequestLogV2;
import com.palantir.witchcraft.api.logging.SessionId;
import com.palantir.witchcraft.api.logging.TokenId;
import com.palantir.witchcraft.api.logging.TraceId;
import com.palantir.witchcraft.api.logging.UserId;
import com.palantir.tokens.auth.UnverifiedJsonWebToken;
import com.palantir.tracing.undertow.TracingAttachments;
import com.palantir.tritium.time.UtcTimestamp;
import com.palantir.witchcraft.config.RequestLoggingConfiguration;
import com.palantir.witchcraft.config.RequestLoggingHeaderVerbosity;
import com.palantir.witchcraft.config.RequestLoggingMode;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.servlet.handlers.ServletPathMatch;
import io.undertow.servlet.handlers.ServletRequestContext;
import io.undertow.util.HeaderMap;
import io.undertow.util.HeaderValues;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;
import io.undertow.util.PathTemplateMatch;

import jakarta.servlet.ServletRequest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/** Records request logs for completed {@link HttpServerExchange}s. */
public final class RequestLogHandler implements HttpHandler {

    /**
     * Read from the request, then the response, into the record's traceId field; it is kept out of
     * both header maps so it is not also logged as a parameter.
     */
    private static final HttpString TRACE_ID = HttpString.tryFromString("X-B3-TraceId");
    /**
     * Parameter keys for the sampled flag and the request id added to the safe parameters.
     */
    private static final String SLS_SAMPLED = "_sampled";
    private static final String SLS_REQUEST_ID = "_requestId";
    /**
     * Maps each allow-listed header to its name as spelled in RedactionConstants, which becomes
     * the parameter key; the trace id header is removed by a case-insensitive comparison.
     */
    private static final ImmutableMap<HttpString, String> SAFE_HEADERS_ALL =
            RedactionConstants.SAFE_HEADERS.stream()
                    .filter(name -> !TRACE_ID.toString().equalsIgnoreCase(name))
                    .collect(ImmutableMap.toImmutableMap(HttpString::tryFromString, Functions.identity()));
    private static final Set<String> NOISY_HEADERS = ImmutableSortedSet.orderedBy(String.CASE_INSENSITIVE_ORDER)
            .add(
                    "Accept",
                    "Accept-Encoding",
                    "Connection",
                    "Content-Encoding",
                    "Content-Length",
                    "Content-Type",
                    "Transfer-Encoding",
                    "X-B3-Sampled",
                    "X-B3-SpanId",
                    "X-B3-TraceId")
            .build();
    /**
     * Filtered by header name rather than HttpString; copyOf turns Guava's lazy filtered view into
     * a fixed map so the filter is not re-evaluated per request.
     */
    private static final ImmutableMap<HttpString, String> SAFE_HEADERS_SIMPLE =
            ImmutableMap.copyOf(Maps.filterValues(SAFE_HEADERS_ALL, headerName -> !NOISY_HEADERS.contains(headerName)));
    private static final HttpString FETCH_USER_AGENT =
            HttpString.tryFromString("Fetch-User-Agent".toLowerCase(Locale.ENGLISH));
    private static final String BROWSER_USER_AGENT_STRING =
            "Browser-User-Agent".toLowerCase(Locale.ENGLISH);
    private static final String USER_AGENT_STRING = "User-Agent".toLowerCase(Locale.ENGLISH);

    private final HttpHandler next;
    /**
     * Built once per handler and shared by every exchange it handles; it reads configuration only
     * when an exchange completes.
     */
    private final ExchangeCompletionListener listener;
    /**
     * Unwraps single-value lists and leaves others alone: ["a"] becomes "a", while ["a", "b"]
     * stays a list.
     */
    private static final Function<List<Object>, Object> COLLAPSE_VALUE_FUNCTION = values -> {
        if (values != null && values.size() == 1) {
            return values.get(0);
        }
        return values;
    };

    /** Equivalent to {@link #RequestLogHandler(HttpHandler, Refreshable)} with default config. */
    @Deprecated
    public RequestLogHandler(HttpHandler next) {
        this(next, Refreshable.only(RequestLoggingConfiguration.of()));
    }

    /**
     * Create a handler that records incoming requests via the request logger, as selected by the configured mode.
     */
    public RequestLogHandler(HttpHandler next, Refreshable<RequestLoggingConfiguration> configuration) {
        this.next = next;
        this.listener = SafeExchangeCompletionListener.of(new RequestLoggingMechanism(configuration));
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Registered before delegating so the listener is already attached if the downstream
        // handler ends the exchange during its call.
        exchange.addExchangeCompleteListener(listener);
        next.handleRequest(exchange);
    }

    private static boolean isAbnormal(HttpServerExchange exchange) {
        return isNon200(exchange);
    }

    private static boolean isSampled(HttpServerExchange exchange) {
        // A missing attachment counts as not sampled, because Boolean.TRUE.equals(null) is false.
        return Boolean.TRUE.equals(exchange.getAttachment(TracingAttachments.IS_SAMPLED));
    }

    private static boolean isNon200(HttpServerExchange exchange) {
        // Integer division maps 204 to 2 (false) and 302 or 404 to 3 or 4 (true); any status below
        // 100, such as 0, also counts as non-2xx.
        return exchange.getStatusCode() / 100 != 2;
    }

    private static RequestLogV2 fromHttpServerExchange(
            HttpServerExchange exchange, RequestLoggingHeaderVerbosity headers) {
        int status = exchange.getStatusCode();
        // The timestamp is taken when the listener runs, at completion, not at request start.
        RequestLogV2.Builder builder = RequestLogV2.builder()
                .time(UtcTimestamp.now())
                .method(exchange.getRequestMethod().toString())
                .type("request.2")
                .protocol(exchange.getProtocol().toString())
                .path(getSafePath(exchange))
                .status(status)
                .requestSize(SafeLong.of(BytesReadHandler.getBytesRead(exchange)))
                .responseSize(SafeLong.of(exchange.getResponseBytesSent()))
                .duration(getDuration(exchange))
                .unsafeParams("path", getUnsafePath(exchange))
                .unsafeParams("src", exchange.getSourceAddress().getHostString());
        // The user id is set whenever a token is found; session, token and organization ids only
        // when the token carries them. None of these are verified.
        getJwt(exchange).ifPresent(jwt -> {
            builder.uid(UserId.of(jwt.getUnverifiedUserId()));
            jwt.getUnverifiedSessionId().ifPresent(sessionId -> builder.sid(SessionId.of(sessionId)));
            jwt.getUnverifiedTokenId().ifPresent(tokenId -> builder.tokenId(TokenId.of(tokenId)));
            jwt.getUnverifiedOrganizationId()
                    .ifPresent(organizationId -> builder.orgId(OrganizationId.of(organizationId)));
        });
        String traceId = maybeGetTraceId(exchange);
        if (traceId != null) {
            builder.traceId(TraceId.of(traceId));
        }
        builder.putAllParams(safeParams(exchange, logVerboseHeaders(status, headers)));
        builder.putAllUnsafeParams(unsafeParams(exchange));
        return builder.build();
    }

    static boolean logVerboseHeaders(int status, RequestLoggingHeaderVerbosity headers) {
        // Verbose headers are used when configured, or for any non-2xx status except 429 and 503:
        // 404 gives true, while 200, 429 and 503 give false unless headers is VERBOSE.
        return headers == RequestLoggingHeaderVerbosity.VERBOSE || (status / 100 != 2 && status != 503 && status != 429);
    }

    private static String getUnsafePath(HttpServerExchange exchange) {
        // Kept only as an unsafe parameter because it holds the raw path and query; for example
        // /api/items with query a=1 becomes /api/items?a=1, and an empty query adds no question
        // mark.
        String uri = exchange.getRequestURI();
        String queryString = exchange.getQueryString();
        if (!Strings.isNullOrEmpty(queryString)) {
            return uri + "?" + queryString;
        } else {
            return uri;
        }
    }

    private static SafeLong getDuration(HttpServerExchange exchange) {
        // -1 is passed through when the exchange recorded no start time; otherwise elapsed
        // nanoseconds are divided by 1000 to give microseconds, so 2,500,000 ns becomes 2500.
        return SafeLong.of(
                exchange.getRequestStartTime() == -1
                        ? -1
                        : (System.nanoTime() - exchange.getRequestStartTime()) / 1000);
    }

    /**
     * Return a JWT if available. It first checks whether a JWT or {@link ServletRequest} attachment exists, and failing
     * that looks for an {@code Authorization} header containing a valid JWT.
     * Does not verify the JWT.
     */
    private static Optional<UnverifiedJsonWebToken> getJwt(HttpServerExchange exchange) {
        // a JWT attached directly to the exchange
        Optional<UnverifiedJsonWebToken> jwt = exchange.getAttachment(Attachments.UNVERIFIED_JWT);
        // A present attachment is returned as is, even when the Optional is empty, so the servlet
        // attribute and header are then not consulted.
        if (jwt != null) {
            return jwt;
        }

        // the standard case for servlet requests, where JWTs appear as attributes
        ServletRequestContext context = exchange.getAttachment(ServletRequestContext.ATTACHMENT_KEY);
        if (context != null) {
            ServletRequest request = context.getServletRequest();
            Object maybeJwt = request.getAttribute("com.palantir.tokens.auth.jwt");
            // Attributes of any other type fall through to the Authorization header check.
            if (maybeJwt instanceof UnverifiedJsonWebToken) {
                return Optional.of((UnverifiedJsonWebToken) maybeJwt);
            }
        }

        // check the auth header
        // note: this is still happening after the request has been processed by the service. If the header has been
        // modified after auth has been completed, and the modified header is valid, this will record the replacement
        // JWT.
        String authorizationValue = exchange.getRequestHeaders().getFirst(Headers.AUTHORIZATION);
        if (authorizationValue != null) {
            return UnverifiedJsonWebToken.tryParse(authorizationValue);
        }
        return Optional.empty();
    }

    /**
     * Sources are tried in order: the parameterized path attachment, a routing handler's matched
     * template, then a non-default servlet match; the raw request path is never returned. For
     * example, resolved path /app, servlet match /api and parameterized path /items/{id} give
     * /app/api/items/{id}.
     */
    public static String getSafePath(HttpServerExchange exchange) {
        // A safe, parameterized path, first taken from the parameterized path attachment.
        String matchedPath = exchange.getAttachment(RequestLoggingAttachments.PARAMETERIZED_PATH);
        if (matchedPath != null) {
            ServletPathMatch servletMatch = getSafeServletMatch(exchange);
            // For servlet resources, we need to resolve the deployment path of the servlet resource, which may be
            // different than the resolved path of the top-level handler.
            if (servletMatch != null) {
                return exchange.getResolvedPath() + servletMatch.getMatched() + matchedPath;
            } else {
                return matchedPath;
            }
        }

        PathTemplateMatch routingHandlerMatch =
                exchange.getAttachment(PathTemplateMatch.ATTACHMENT_KEY);
        if (routingHandlerMatch != null) {
            String matchedTemplate = routingHandlerMatch.getMatchedTemplate();
            if (matchedTemplate != null) {
                // The template is appended to the resolved path, so a handler mounted under /app
                // with template /items/{id} yields /app/items/{id}.
                return exchange.getResolvedPath() + matchedTemplate;
            }
        }

        // We were likely handled by a servlet handler
        ServletPathMatch servletMatch = getSafeServletMatch(exchange);
        if (servletMatch != null) {
            // We were unable to parameterize the path, but we have matched a servlet for this path
            return exchange.getResolvedPath() + servletMatch.getMatchString();
        }

        // Returned when no source matched, which keeps the literal request path out of the safe
        // path field.
        return "Unmatched Path";
    }

    // Returns the original servlet path match, unless it is the default servlet match.
    @Nullable
    private static ServletPathMatch getSafeServletMatch(HttpServerExchange exchange) {
        ServletRequestContext context = exchange.getAttachment(ServletRequestContext.ATTACHMENT_KEY);
        if (context != null) {
            ServletPathMatch match = context.getOriginalServletPathMatch();
            // Check for the default servlet match and mark it as unmatched.
            if (match != null && match.getServletChain().getServletPath() != null) {
                return match;
            }
        }
        // Reached when there is no servlet context, no original match, or the match has a null
        // servlet path.
        return null;
    }

    @Nullable
    private static String maybeGetTraceId(final HttpServerExchange exchange) {
        // The request header wins; the response header is consulted only when the request lacks
        // one.
        final String traceId = exchange.getRequestHeaders().getFirst(TRACE_ID);
        if (traceId == null) {
            return exchange.getResponseHeaders().getFirst(TRACE_ID);
        }
        return traceId;
    }

    private static Map<String, Object> safeParams(HttpServerExchange exchange, boolean verboseHeaders) {
        // Retrieve the mutable attachment and populate with associated request headers
        ListMultimap<String, Object> safeParams =
                RequestLoggingAttachments.getOrCreate(exchange, RequestLoggingAttachments.SAFE_PARAMS);

        // The attachment is obtained or created and then filled in place, so parameters other code
        // already stored there are kept and header values are added to them.
        HeaderMap requestHeaders = exchange.getRequestHeaders();
        Map<HttpString, String> safeHeadersMap = verboseHeaders ? SAFE_HEADERS_ALL : SAFE_HEADERS_SIMPLE;
        safeHeadersMap.forEach((headerHttpString, headerName) -> {
            HeaderValues values = requestHeaders.get(headerHttpString);
            if (values != null) {
                // Every value of a repeated header is appended under the same key.
                safeParams.putAll(headerName, values);
            }
        });
        // Runs after the generic header copy so a Fetch-User-Agent value replaces any user-agent
        // entry copied above.
        handleUserAgentHeaders(requestHeaders, safeParams);
        if (isSampled(exchange)) {
            safeParams.put(SLS_SAMPLED, Boolean.TRUE);
        }
        String requestId = exchange.getAttachment(TracingAttachments.REQUEST_ID);
        if (requestId != null) {
            safeParams.put(SLS_REQUEST_ID, requestId);
        }
        return collapseSingletonLists(safeParams);
    }

    private static Map<String, Object> unsafeParams(HttpServerExchange exchange) {
        ListMultimap<String, Object> unsafeParams = exchange.getAttachment(RequestLoggingAttachments.UNSAFE_PARAMS);
        // Unlike safeParams, a missing unsafe attachment is not created; an empty map is returned.
        if (unsafeParams == null) {
            return Collections.emptyMap();
        }
        return collapseSingletonLists(unsafeParams);
    }

    /** Views the multimap as a map, unwrapping value lists that hold a single element. */
    private static Map<String, Object> collapseSingletonLists(ListMultimap<String, Object> listMultimap) {
        return Maps.transformValues(Multimaps.asMap(listMultimap), COLLAPSE_VALUE_FUNCTION);
    }

    /**
     * Fetch-User-Agent should be recorded as User-Agent to be compatible with existing log searches.
     * If both the User-Agent and Fetch-User-Agent header are defined, render both User-Agent
     * and Browser-User-Agent.
     */
    private static void handleUserAgentHeaders(HeaderMap headers, Multimap<String, Object> safeParams) {
        if (headers.contains(FETCH_USER_AGENT)) {
            // For example, Fetch-User-Agent svc/1 with User-Agent Mozilla/5.0 records
            // user-agent=svc/1 and browser-user-agent=Mozilla/5.0; without Fetch-User-Agent
            // nothing here changes.
            safeParams.replaceValues(USER_AGENT_STRING, headers.get(FETCH_USER_AGENT));
            if (headers.contains(Headers.USER_AGENT)) {
                safeParams.putAll(BROWSER_USER_AGENT_STRING, headers.get(Headers.USER_AGENT));
            }
        }
    }

    private static final class RequestLoggingMechanism implements Consumer<HttpServerExchange> {
        /**
         * Holds the Refreshable only as a Supplier; get is called on every completed exchange, so
         * updated configuration applies to the next one.
         */
        private final Supplier<RequestLoggingConfiguration> configuration;

        RequestLoggingMechanism(Refreshable<RequestLoggingConfiguration> configuration) {
            this.configuration = configuration;
        }

        private boolean recordRequestLogs(HttpServerExchange exchange, RequestLoggingMode mode) {
            // ALL logs every exchange, ABNORMAL only non-2xx ones, and any other mode logs none.
            return mode == RequestLoggingMode.ALL
                    || (mode == RequestLoggingMode.ABNORMAL && isAbnormal(exchange));
        }

        @Override
        public void accept(HttpServerExchange exchange) {
            // Read once so mode and header verbosity come from the same configuration snapshot.
            RequestLoggingConfiguration currentConfiguration = configuration.get();
            if (recordRequestLogs(exchange, currentConfiguration.mode())) {
                RequestLogger.request(fromHttpServerExchange(exchange, currentConfiguration.headers()));
            }
        }
    }
}
