/*
 * Base for listener tests: singletons are registered once per class, start builds and starts a
 * SocketAcceptor from Settings and returns the port its server channel actually bound, so Settings
 * may ask for port 0. The acceptor is stopped after each test, and await polls ConnectionRegistry
 * for a live connection whose Globals match.
 */
package com.soldanor.listener;

import com.soldanor.core.ConnectionRegistry;
import com.soldanor.init.Logger2;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.BeforeClass;

/** Starts a listener for a test and stops it after. */
public abstract class ListenerTestBase {
    static final Logger2 LOG = Logger2.getLogger("test");
    SocketAcceptor acceptor;

    @BeforeClass
    public static void registry() throws Exception {
        com.soldanor.init.Bootstrap.registerSingletons(LOG);
    }

    @After
    public void stop() {
        // Tests that stop the acceptor themselves set the field to null so it is not stopped a
        // second time.
        if (acceptor != null) {
            acceptor.stop();
        }
    }

    int start(Settings settings) throws Exception {
        SocketAcceptor.initialize(LOG);
        // The field is set before starting, so @After stops the acceptor even if start or a later
        // assertion fails.
        acceptor = new SocketAcceptor(settings, LOG);
        acceptor.start(null, null, LOG);
        return SocketAcceptor.getServerChannel(acceptor).socket().getLocalPort();
    }

    /** Waits for a live connection whose context matches. */
    static Globals await(Predicate<Globals> test) throws InterruptedException {
        // Up to 200 rounds 25 ms apart (about 5 seconds); entries without Globals are skipped and
        // the first match wins.
        for (int i = 0; i < 200; i++) {
            for (ConnectionRegistry.Entry e : ConnectionRegistry.INSTANCE.entries()) {
                if (e.getGlobals() != null && test.test(e.getGlobals())) {
                    return e.getGlobals();
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no such connection");
    }
}
