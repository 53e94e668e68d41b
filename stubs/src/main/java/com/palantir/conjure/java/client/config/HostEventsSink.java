// Stand-in for an outside library: where clients report the outcome of each call to a host.
package com.palantir.conjure.java.client.config;

public interface HostEventsSink {}
