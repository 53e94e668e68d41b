/*
 * Two listener names whose value() is the enum name in lower case, e.g. "service".
 */
package com.palantir.witchcraft;

import java.util.Locale;

enum ServerListeners implements SimpleUndertow.ListenerName {
    SERVICE,
    MANAGEMENT;

    @Override
    public String value() {
        return name().toLowerCase(Locale.ROOT);
    }
}
