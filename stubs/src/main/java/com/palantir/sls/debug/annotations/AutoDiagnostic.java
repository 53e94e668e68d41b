// Stand-in for an outside library: marks a DiagnosticTask and describes the Diagnostic made from it.
package com.palantir.sls.debug.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The project writes the matching {@code Auto<Name>} Diagnostic class for each annotated task by hand.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AutoDiagnostic {
    /** The diagnostic type, e.g. "java.thread.dump.v1". */
    String type();

    /** The media type of the output. */
    String contentType();

    /** What the diagnostic shows. */
    String docs();

    /** File extension for saved output; empty for none. */
    String extension() default "";
}
