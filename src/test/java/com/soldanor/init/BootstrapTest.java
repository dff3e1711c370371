/*
 * Starts the whole program from a temporary properties file that names one listener, t, on a free
 * port. The test then checks that the logging file it names sets the root level, that connections
 * reach a running core and are counted by the CONNECTIONS pool's MBean, and that stopping closes
 * the listener. The two static helpers are reused by the other program tests to start a program
 * and read its port back.
 */
package com.soldanor.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.soldanor.jmx.JmxAgent;
import java.io.File;
import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class BootstrapTest {
    /** Starts the program with a configuration of its own and opens a socket with a free port. */
    public static Bootstrap startProgram(String extraConfig) throws Exception {
        // The port comes from a socket bound to port 0 and closed at once, so the program can bind
        // it again.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File config = File.createTempFile("server", ".properties");
        config.deleteOnExit();
        try (FileWriter w = new FileWriter(config)) {
            // Extra configuration is written after the listener lines; ServerControlsTest, for
            // one, passes a second listeners line and settings for the listener it adds.
            w.write("listeners=t\nlistener.t.host=127.0.0.1\nlistener.t.port=" + port + "\n" + extraConfig);
        }
        return Bootstrap.start(config);
    }

    /**
     * Reads the port back from the program's own configuration, not from a socket.
     */
    public static int port(Bootstrap b) {
        return Integer.parseInt(b.getConfig().getProperty("listener.t.port"));
    }

    @Test
    public void startsListensAndStops() throws Exception {
        File logging = File.createTempFile("logging", ".properties");
        logging.deleteOnExit();
        try (FileWriter w = new FileWriter(logging)) {
            w.write(".level=WARNING\n");
        }
        Bootstrap b = startProgram("logging=" + logging.getPath() + "\n");
        try {
            assertEquals(java.util.logging.Level.WARNING, java.util.logging.Logger.getLogger("").getLevel());
            Socket first = new Socket("127.0.0.1", port(b));
            Socket second = new Socket("127.0.0.1", port(b));
            assertEquals("RUNNING", b.getCore().getStatus());
            // each connection is served by a thread of the program's own pool, whose MBean counts them
            ObjectName pool = JmxAgent.threadPoolName("CONNECTIONS");
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            // Polls up to 50 times at 100 ms, about five seconds, until the pool's bean is
            // registered and counts two active threads.
            for (int i = 0; i < 50 && (!mbs.isRegistered(pool) || (Integer) mbs.getAttribute(pool, "ActiveThreads") < 2); i++) {
                Thread.sleep(100);
            }
            assertEquals(2, ((Integer) mbs.getAttribute(pool, "ActiveThreads")).intValue());
            first.close();
            second.close();
        } finally {
            b.stop();
            // Reloads the default logging configuration so the WARNING level the program set
            // doesn't carry into later tests.
            java.util.logging.LogManager.getLogManager().readConfiguration();
        }
        // Once stopped, a connection to the same port must fail with an IOException.
        try {
            new Socket("127.0.0.1", port(b)).close();
            fail("the listener was stopped");
        } catch (IOException expected) {
        }
    }
}
