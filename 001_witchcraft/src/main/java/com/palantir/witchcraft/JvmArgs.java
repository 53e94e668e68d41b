package com.palantir.witchcraft;

/**
 * Utilities to identify safe JVM arguments.
 */
final class JvmArgs {

    /**
     * Given a single JVM argument, this method determines whether it is safe to log by checking its prefix.
     */
    static boolean isSafeJvmArg(String arg) {
        // -XX options
        // -Xms: initial heap size
        // -Xmx: max heap size
        return arg.startsWith("-XX:") || arg.startsWith("-Xms") || arg.startsWith("-Xmx");
    }

    /**
     * Only static helpers here, so no instances are created.
     */
    private JvmArgs() {}
}
