/*
 * Wraps every endpoint of a delegate service so that a request runs its original handler only
 * after its client TLS certificate passes a check. The check takes the first certificate of the
 * session's peer chain, collects its DNS subject alternative names (or its common names when it
 * has none) and intersects them with the supplier's current trusted set. A missing certificate or
 * an empty intersection throws an UNAUTHORIZED ServiceException, and the delegate handler is never
 * reached.
 */
package com.palantir.witchcraft;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.errorprone.annotations.CheckReturnValue;
import com.google.errorprone.annotations.CompileTimeConstant;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.undertow.lib.Endpoint;
import com.palantir.conjure.java.undertow.lib.UndertowRuntime;
import com.palantir.conjure.java.undertow.lib.UndertowService;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Validates client certificates before delegating requests to the given {@link UndertowService}.
 * The client certificate must specify one of the trusted subject names.
 *
 * See {@link #extractCertificateSubjects(X509Certificate)}
 */
public final class SslClientAuthenticationService implements UndertowService {

    private static final SafeLogger log = SafeLoggerFactory.get(SslClientAuthenticationService.class);

    private final UndertowService delegate;
    /**
     * Read again on every request and never cached, so a change in the supplied set applies to the
     * next request.
     */
    private final Supplier<Set<String>> trustedSubjectNames;

    private SslClientAuthenticationService(UndertowService delegate, Supplier<Set<String>> trustedSubjectNames) {
        this.delegate = delegate;
        this.trustedSubjectNames = trustedSubjectNames;
    }

    /**
     * Null arguments fail here, when the service is built, rather than on the first request.
     */
    public static UndertowService of(UndertowService delegate, Supplier<Set<String>> trustedSubjectNames) {
        return new SslClientAuthenticationService(
                Preconditions.checkNotNull(delegate, "delegate"),
                Preconditions.checkNotNull(trustedSubjectNames, "trustedSubjectNames"));
    }

    @Override
    public List<Endpoint> endpoints(UndertowRuntime runtime) {
        // Each endpoint is copied through the builder, so its other properties are kept and only
        // the handler is replaced with the checking wrapper.
        return delegate.endpoints(runtime).stream()
                .map(endpoint -> Endpoint.builder()
                        .from(endpoint)
                        .handler(new SslClientAuthenticationHandler(endpoint.handler(), trustedSubjectNames))
                        .build())
                .collect(ImmutableList.toImmutableList());
    }

    private static final class SslClientAuthenticationHandler implements HttpHandler {
        private final HttpHandler delegate;
        private final Supplier<Set<String>> trustedSubjectNames;

        SslClientAuthenticationHandler(HttpHandler delegate, Supplier<Set<String>> trustedSubjectNames) {
            this.delegate = delegate;
            this.trustedSubjectNames = trustedSubjectNames;
        }

        @Override
        public void handleRequest(HttpServerExchange exchange) throws Exception {
            // Verification throws on failure, so the delegate only runs for requests whose
            // certificate matched.
            verifyPeerCertificate(exchange);
            delegate.handleRequest(exchange);
        }

        private void verifyPeerCertificate(HttpServerExchange exchange) {
            X509Certificate peerCertificate = getPeerCertificate(exchange);
            if (peerCertificate == null) {
                throw fail("No certificate chain found!");
            }

            // The match is exact and case-sensitive string equality. For example, trusted {"a",
            // "b"} and certificate names {"b"} give {"b"}, so the request passes; names {"c"} give
            // an empty set and it is rejected.
            if (Sets.intersection(trustedSubjectNames.get(), extractCertificateSubjects(peerCertificate))
                    .isEmpty()) {
                throw fail("No trusted certificate found!");
            }
        }
    }

    @CheckReturnValue
    private static ServiceException fail(@CompileTimeConstant String message) {
        // The cause carries only the compile-time constant message, so no certificate data ends up
        // in the error.
        return new ServiceException(ErrorType.UNAUTHORIZED, new SafeIllegalStateException(message));
    }

    @Nullable
    private static X509Certificate getPeerCertificate(HttpServerExchange exchange) {
        // A connection without TLS has no session, which becomes the "No certificate chain found"
        // rejection.
        SSLSession sslSession = exchange.getConnection().getSslSession();
        if (sslSession == null) {
            return null;
        }
        try {
            // When the peer was not authenticated this throws SSLPeerUnverifiedException; it and
            // any runtime failure are logged at debug level and treated as no certificate.
            Certificate[] peerCertificates = sslSession.getPeerCertificates();
            if (peerCertificates == null || peerCertificates.length == 0) {
                return null;
            }

            // Index 0 is the peer's own certificate; later entries are its issuers and are not
            // checked here.
            Certificate peerCertificate = peerCertificates[0];
            if (!(peerCertificate instanceof X509Certificate)) {
                return null;
            }

            return (X509Certificate) peerCertificate;
        } catch (RuntimeException | SSLPeerUnverifiedException e) {
            log.debug("Failed to extract peer certificates", e);
            return null;
        }
    }

    private static Set<String> getCertificateCommonNames(X509Certificate certificate) {
        // Parsing the distinguished name into relative names lets every attribute be inspected by
        // type; a parse failure escapes the handler as an unchecked exception rather than an
        // UNAUTHORIZED error.
        String dn = certificate.getSubjectX500Principal().getName();
        LdapName ln;
        try {
            ln = new LdapName(dn);
        } catch (InvalidNameException e) {
            throw new RuntimeException(e);
        }
        // Keeps every CN attribute whose value is a String, matching the type name in any case.
        return ln.getRdns().stream()
                .filter(rdn -> rdn.getType().equalsIgnoreCase("CN") && rdn.getValue() instanceof String)
                .map(rdn -> (String) rdn.getValue())
                .collect(Collectors.toSet());
    }

    private static Set<String> getCertificateSubjectAlternativeNames(X509Certificate certificate) {
        try {
            // A certificate without the extension returns null, which becomes an empty set. Each
            // entry is a list holding an Integer type at index 0 and the value at index 1.
            return Optional.ofNullable(certificate.getSubjectAlternativeNames())
                    .map(sanEntries -> sanEntries.stream()
                            .filter(sanEntry -> (int) sanEntry.get(0) == 2) // SAN type 2 = DNS
                            .map(sanEntry -> (String) sanEntry.get(1))
                            .collect(Collectors.toSet()))
                    .orElseGet(ImmutableSet::of);
        } catch (CertificateParsingException | ClassCastException e) {
            // Parse errors surface as a runtime failure of the request, not as an UNAUTHORIZED
            // response.
            throw new SafeRuntimeException("Unable to parse Subject Alternative Names from client certificate", e);
        }
    }

    /**
     * Extracts the certificate subjects.
     * Common names are only used if the certificate has no DNS subject alternative names, following
     * section 3.1 of RFC 2818.
     */
    private static Set<String> extractCertificateSubjects(X509Certificate certificate) {
        Set<String> subjectAltNames = getCertificateSubjectAlternativeNames(certificate);
        // A certificate with DNS name "x" and common name "y" is therefore rejected when only "y"
        // is trusted.
        if (!subjectAltNames.isEmpty()) {
            return subjectAltNames;
        }
        return getCertificateCommonNames(certificate);
    }
}
