// Stand-in for an outside library: an ordered, thread-safe registry of diagnostics by type.
package com.palantir.sls.debug;

import com.palantir.sls.debug.api.Diagnostic;
import com.palantir.sls.debug.api.DiagnosticRegistry;
import com.palantir.sls.debug.api.DiagnosticType;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DefaultDiagnosticRegistry implements DiagnosticRegistry {
    private final Map<DiagnosticType, Diagnostic> byType = new ConcurrentHashMap<>();
    private final List<Diagnostic> inOrder = new CopyOnWriteArrayList<>();

    /** Rejects a second diagnostic of the same type. */
    @Override
    public synchronized void register(Diagnostic diagnostic) {
        DiagnosticType type = Objects.requireNonNull(diagnostic.diagnosticType(), "diagnosticType");
        if (byType.putIfAbsent(type, diagnostic) != null) {
            throw new IllegalArgumentException("A diagnostic is already registered for type " + type);
        }
        inOrder.add(diagnostic);
    }

    /** A read-only view that also shows later registrations. */
    @Override
    public List<Diagnostic> diagnostics() {
        return Collections.unmodifiableList(inOrder);
    }

    @Override
    public Optional<Diagnostic> get(DiagnosticType type) {
        return Optional.ofNullable(byType.get(type));
    }
}
