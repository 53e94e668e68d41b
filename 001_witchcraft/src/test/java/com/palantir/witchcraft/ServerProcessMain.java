package com.palantir.witchcraft;

import com.palantir.witchcraft.lifecycle.ManagedLifeCycle;

import java.nio.file.Path;

/** Starts a test server in the working directory, prints its port and runs until the JVM shuts down. */
public final class ServerProcessMain {
    private ServerProcessMain() {}

    public static void main(String[] args) throws InterruptedException {
        Witchcraft server = TestServers.start(Path.of("").toAbsolutePath(), (witchcraft, install, runtime) ->
                witchcraft.manage(new ManagedLifeCycle() {
                    @Override
                    public void stop() {
                        System.out.println("managed component stopped");
                    }
                }));
        System.out.println("port=" + server.port());
        Thread.sleep(Long.MAX_VALUE);
    }
}
