package com.palantir.witchcraft;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import io.undertow.util.PathTemplate;

import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

final class WebSockets {
    /**
     * The path must start with "/" and hold at least one more character from letters, digits,
     * braces, hyphens and slashes, with no "//" anywhere. For example "/chat/{id}" passes, while
     * "/", "/a//b" and "/a_b" fail.
     */
    private static final Pattern WEB_SOCKET_PATH_PATTERN = Pattern.compile("^(?!.*?[/]{2})/[A-Za-z0-9{}\\-/]+$");

    private WebSockets() {
        // unused
    }

    /**
     * Throws through Preconditions when the path does not match the pattern; the message carries
     * the offending path.
     */
    static void checkValidTemplate(String path) {
        Preconditions.checkArgument(
                WEB_SOCKET_PATH_PATTERN.matcher(path).matches(),
                "The path must match the WEB_SOCKET_PATH_PATTERN regex",
                SafeArg.of("path", path),
                SafeArg.of("WEB_SOCKET_PATH_PATTERN", WEB_SOCKET_PATH_PATTERN));
    }

    static void checkUniqueTemplate(String path, Set<String> existingPaths) {
        // while WebSockets path templates follow Undertow path template semantics, it's best to treat paths with
        // unique segments as unique so users don't have accidentally ambiguous overlapping paths for WebSockets.
        // For example, if an application has a path /{a}/b and /b/{b} registered as WebSockets endpoints, /b/b matches.
        PathTemplate pathToCheck = PathTemplate.create(path);
        // Existing paths are parsed again on every call. Only the first equal template is
        // reported, even if several collide.
        Optional<PathTemplate> collision = existingPaths.stream()
                .map(PathTemplate::create)
                .filter(pathToCheck::equals)
                .findFirst();

        if (collision.isPresent()) {
            throw new SafeIllegalArgumentException(
                    "Cannot register websocket under path since it clashes with a previously registered websocket.",
                    SafeArg.of("path", path),
                    SafeArg.of("existing", collision.get().getTemplateString()));
        }
    }
}
