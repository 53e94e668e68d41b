/*
 * Expands an endpoint path template into full paths under a fixed prefix, "/api" or "/ws".
 */
package com.palantir.witchcraft;

import java.util.stream.Stream;

enum PathPrefix {
    API("/api"),
    WS("/ws");

    private final String prefix;

    PathPrefix(String prefix) {
        this.prefix = prefix;
    }

    Stream<String> templates(String template) {
        // Examples for API: "" gives "/api"; "/" gives both "/api" and "/api/"; "foo" and "/foo"
        // both give "/api/foo".
        switch (template) {
            case "":
                return Stream.of(prefix);
            case "/":
                return Stream.of(prefix, prefix + "/");
            default:
                String normalized = template.startsWith("/") ? template : "/" + template;
                return Stream.of(prefix + normalized);
        }
    }
}
