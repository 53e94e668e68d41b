// Stand-in for an outside library: a set of HTTP endpoints served through the conjure handler.
package com.palantir.conjure.java.undertow.lib;

import java.util.List;

public interface UndertowService {
    List<Endpoint> endpoints(UndertowRuntime runtime);
}
