// Stand-in for an outside library: the diagnostics a service offers, by type.
package com.palantir.sls.debug.api;

import java.util.List;
import java.util.Optional;

public interface DiagnosticRegistry {
    /** Adds a diagnostic; a type may be registered only once. */
    void register(Diagnostic diagnostic);

    /** The registered diagnostics, in registration order. */
    List<Diagnostic> diagnostics();

    default Optional<Diagnostic> get(DiagnosticType type) {
        return diagnostics().stream()
                .filter(diagnostic -> diagnostic.diagnosticType().equals(type))
                .findFirst();
    }
}
