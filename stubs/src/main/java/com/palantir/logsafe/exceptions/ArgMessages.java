// Stand-in for an outside library: renders a message with its args for exception messages.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

final class ArgMessages {
    private ArgMessages() {}

    static List<Arg<?>> copy(Arg<?>[] args) {
        return List.copyOf(Arrays.asList(args));
    }

    static String render(String message, Arg<?>[] args) {
        if (args.length == 0) {
            return message;
        }
        return Arrays.stream(args).map(Arg::toString).collect(Collectors.joining(", ", message + ": {", "}"));
    }
}
