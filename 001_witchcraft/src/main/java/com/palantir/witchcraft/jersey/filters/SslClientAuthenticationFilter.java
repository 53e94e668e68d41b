package com.palantir.witchcraft.jersey.filters;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import jakarta.annotation.Priority;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * SSL authentication filter.
 *
 * <p>Checks the client certificate of the request against a collection of subject names (common names and subject
 * alternative names) that should be accepted.
 */
@PreMatching
@Priority(Priorities.AUTHENTICATION)
public final class SslClientAuthenticationFilter implements ContainerRequestFilter {

    /**
     * Request property under which the servlet container exposes the client certificate chain.
     */
    private static final String CERTIFICATE_URI = "jakarta.servlet.request.X509Certificate";

    private final Supplier<Set<String>> trustedSubjectNames;

    public SslClientAuthenticationFilter(Supplier<Set<String>> trustedSubjectNames) {
        // The supplier is queried on every request, so the trusted set can change without
        // rebuilding the filter.
        this.trustedSubjectNames = trustedSubjectNames;
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        X509Certificate[] certificates = (X509Certificate[]) requestContext.getProperty(CERTIFICATE_URI);
        // A missing or empty chain gets a 401 without the supplier being consulted.
        if (certificates == null || certificates.length == 0) {
            requestContext.abortWith(getUnauthorizedResponseWithMessage("No certificate chain found!"));
            return;
        }
        Set<String> trustedNames = trustedSubjectNames.get();
        // Only the leaf certificate at index 0 is matched against the trusted names.
        Set<String> presentedNames = extractCertificateSubjects(certificates[0]);

        // if any element is in the intersection, we are fine
        if (Sets.intersection(trustedNames, presentedNames).isEmpty()) {
            // One exact, case-sensitive name in common is enough to pass.
            requestContext.abortWith(getUnauthorizedResponseWithMessage("No trusted certificate found!"));
        }
    }

    private static Set<String> getCertificateCommonNames(X509Certificate certificate) {
        String dn = certificate.getSubjectX500Principal().getName();
        final LdapName ln;
        try {
            // A subject DN that cannot be parsed surfaces as a RuntimeException, not as a 401.
            ln = new LdapName(dn);
        } catch (InvalidNameException e) {
            throw new RuntimeException(e);
        }

        // Every CN RDN is collected. CN values that are not strings are skipped.
        return ln.getRdns().stream()
                .filter(rdn -> rdn.getType().equalsIgnoreCase("CN") && rdn.getValue() instanceof String)
                .map(rdn -> (String) rdn.getValue())
                .collect(Collectors.toSet());
    }

    @SuppressWarnings({"ImmutablesStyle", "unchecked", "rawtypes"})
    private static Set<String> getCertificateSubjectAlternativeNames(X509Certificate certificate) {
        try {
            // A certificate without the SAN extension yields an empty set, which makes the caller
            // fall back to the common names.
            return (Set) Optional.ofNullable(certificate.getSubjectAlternativeNames())
                    .map(sanEntries -> sanEntries.stream()
                            /* extract entries of type dNSName (2) */
                            .filter(sanEntry -> ((Integer) sanEntry.get(0)) == 2)
                            .map(sanEntry -> sanEntry.get(1))
                            .collect(Collectors.toSet()))
                    .orElseGet(ImmutableSet::of);
        } catch (CertificateParsingException | ClassCastException e) {
            // Unexpected entry shapes and parse failures both become this exception rather than a
            // 401.
            throw new SafeRuntimeException("Unable to parse Subject Alternative Names from client certificate", e);
        }
    }

    /**
     * Extracts certificate subject names (Subject Alternative Names (SAN) if present, common name otherwise) from
     * the certificate.
     *
     *
     * <p>Subject Alternative Names have types; we only accept dNSName, which has type 2.
     *
     * @param certificate a parsed certificate.
     * @return set of accepted names that the certificate contains.
     */
    private static Set<String> extractCertificateSubjects(X509Certificate certificate) {
        Set<String> subjectAltNames = getCertificateSubjectAlternativeNames(certificate);
        // If any dNSName SAN is present, the common names are ignored entirely.
        if(!subjectAltNames.isEmpty()) {
            return subjectAltNames;
        }

        return getCertificateCommonNames(certificate);
    }

    private Response getUnauthorizedResponseWithMessage(String message) {
        return Response.status(Response.Status.UNAUTHORIZED)
                .entity(message)
                .build();
    }
}
