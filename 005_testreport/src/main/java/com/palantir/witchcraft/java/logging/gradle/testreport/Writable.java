/*
 * Abstraction for content that streams itself into a Writer.
 */
package com.palantir.witchcraft.java.logging.gradle.testreport;

import java.io.IOException;
import java.io.Writer;

interface Writable {
    /**
     * Shared instance that writes nothing.
     */
    Writable NOP = _writer -> {};

    void write(Writer writer) throws IOException;
}
