// Stand-in for an outside library: the name and version a program states in User-Agent and Server headers.
package com.palantir.conjure.java.api.config.service;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.regex.Pattern;

public final class UserAgent {

    private final Agent primary;

    private UserAgent(Agent primary) {
        this.primary = Preconditions.checkNotNull(primary, "primary");
    }

    public static UserAgent of(Agent primary) {
        return new UserAgent(primary);
    }

    public Agent primary() {
        return primary;
    }

    @Override
    public String toString() {
        return UserAgents.format(this);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof UserAgent && primary.equals(((UserAgent) other).primary));
    }

    @Override
    public int hashCode() {
        return primary.hashCode();
    }

    /** One "name/version" product token. */
    public static final class Agent {
        // Printable, without whitespace and without the characters that delimit the header syntax.
        private static final Pattern TOKEN = Pattern.compile("[^\\s/()]+");

        private final String name;
        private final String version;

        /**
         * In this stub, any token without whitespace, slashes or parentheses passes as a name or a
         * version; the library's class checks both against narrower patterns.
         */
        private Agent(String name, String version) {
            Preconditions.checkArgument(
                    name != null && TOKEN.matcher(name).matches(), "Invalid user agent name: %s", name);
            Preconditions.checkArgument(
                    version != null && TOKEN.matcher(version).matches(), "Invalid user agent version: %s", version);
            this.name = name;
            this.version = version;
        }

        public static Agent of(String name, String version) {
            return new Agent(name, version);
        }

        @Override
        public String toString() {
            return name + '/' + version;
        }

        @Override
        public boolean equals(Object other) {
            return this == other
                    || (other instanceof Agent
                            && name.equals(((Agent) other).name)
                            && version.equals(((Agent) other).version));
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version);
        }
    }
}
