// Stand-in for an outside library: decides whether logs go to the console when nothing says so.
package com.palantir.sls.logging;

import java.nio.file.Files;
import java.nio.file.Path;

public final class AutoDetectUseConsoleLog {
    /**
     * Rule: a process started from a service layout (its working directory holds
     * {@code var/conf/install.yml}) logs to files; anything else (tests, IDE runs, tools) logs to
     * the console.
     */
    public static boolean useConsole() {
        return !Files.isRegularFile(Path.of("var", "conf", "install.yml"));
    }

    private AutoDetectUseConsoleLog() {}
}
