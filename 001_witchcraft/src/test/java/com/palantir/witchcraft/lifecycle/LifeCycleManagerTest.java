/*
 * Tests the order in which LifeCycleManager drives its managed components, and how it reacts to
 * failures and to calls made out of turn. Each component built by component appends "step name" to
 * the shared events list and throws from any step named in its failingSteps string. A plain lambda
 * can be managed as well; it runs only at stop, in its place in the reverse order. The second test
 * checks which calls throw, and that every phase but start carries on past a failure.
 */
package com.palantir.witchcraft.lifecycle;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LifeCycleManagerTest {
    private final LifeCycleManager manager = new LifeCycleManager();
    private final List<String> events = new ArrayList<>();

    @Test
    void startsAndReadiesInOrderAndStopsInReverse() throws Exception {
        manager.manage(component("a", ""));
        manager.manage(() -> events.add("close"));
        manager.manage(component("b", ""));
        manager.start();
        manager.ready();
        manager.preStop();
        manager.stop();
        // start and ready follow registration order, preStop and stop the reverse; the lambda,
        // managed second, closes between stop b and stop a.
        assertThat(events).containsExactly(
                "start a", "start b", "ready a", "ready b", "preStop b", "preStop a", "stop b", "close", "stop a");
    }

    @Test
    void refusesLateCallsAndGoesOnPastFailuresExceptInStart() throws Exception {
        // ready before start is refused.
        assertThatThrownBy(manager::ready).isInstanceOf(SafeIllegalStateException.class);
        manager.manage(component("a", ""));
        // b fails in start, and c fails in both ready and stop.
        manager.manage(component("b", "start"));
        manager.manage(component("c", "ready stop"));

        // start halts at b's failure and rethrows it, so c is never started, yet c still receives
        // ready and stop below.
        assertThatThrownBy(manager::start).hasMessage("start b");
        // A second start is refused even though the first one failed.
        assertThatThrownBy(manager::start).isInstanceOf(SafeIllegalStateException.class);
        assertThatThrownBy(() -> manager.manage(component("late", ""))).isInstanceOf(SafeIllegalStateException.class);
        // ready goes on past c's failure without throwing, and calling it twice adds no events, so
        // components are readied once.
        manager.ready();
        manager.ready();
        // stop goes on past c's failure to b and a and does not throw.
        manager.stop();
        assertThat(events).containsExactly(
                "start a", "start b", "ready a", "ready b", "ready c", "stop c", "stop b", "stop a");
    }

    /**
     * failingSteps is matched with contains, so "ready stop" fails both of those steps and the
     * empty string fails none.
     */
    private ManagedLifeCycle component(String name, String failingSteps) {
        return new ManagedLifeCycle() {
            @Override
            public void start() {
                step("start");
            }

            @Override
            public void ready() {
                step("ready");
            }

            @Override
            public void preStop() {
                step("preStop");
            }

            @Override
            public void stop() {
                step("stop");
            }

            private void step(String step) {
                // The event is recorded before the throw, so a failed step still shows up in
                // events.
                events.add(step + " " + name);
                if (failingSteps.contains(step)) {
                    throw new IllegalStateException(step + " " + name);
                }
            }
        };
    }
}
