/*
 * Starts the program with two listeners, t and small, where small allows one connection, and
 * drives the server MBean through the platform MBean server. It checks that start-up logs no
 * exception that is a Rethrowable, and that disabling an IP or blocking refuses new connections
 * until undone. It also checks that configuration can be read back as properties, that the
 * one-connection listener serves a second client once the first closes, and that draining removes
 * registered sessions.
 */
package com.soldanor.init;

import static org.junit.Assert.*;

import com.soldanor.core.Services;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.jmx.JmxAgent;
import com.soldanor.m.request.ServerContext;
import com.soldanor.registry.Rethrowable;
import com.soldanor.server.ClientInfo;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.Test;

public class ServerControlsTest {
    private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

    /** Sends a request on a new connection; the status line, or null if the connection was closed unanswered. */
    private static String get(int port) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            // With a five-second read timeout, a connection that stays silent ends as a caught
            // IOException and so as null instead of hanging.
            s.setSoTimeout(5000);
            return request(s, "close");
        }
    }

    /**
     * Writes one GET with the given Connection header and reads the status line up to the first
     * CR; an end of stream before any byte, or any IOException such as a reset or a timeout, gives
     * null.
     */
    private static String request(Socket s, String connection) throws IOException {
        try {
            s.getOutputStream().write(("GET /index.html HTTP/1.1\r\nHost: t\r\nConnection: " + connection + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = s.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != -1 && c != '\r'; c = in.read()) {
                line.append((char) c);
            }
            return line.length() == 0 ? null : line.toString();
        } catch (IOException reset) {
            return null;
        }
    }

    /**
     * Invokes a one-argument operation of the server bean, using the argument's runtime class as
     * the signature, so true is passed as Boolean and 100.0 as Double.
     */
    private Object invoke(String operation, Object arg) throws Exception {
        return mbs.invoke(JmxAgent.serverName(), operation, new Object[] {arg}, new String[] {arg.getClass().getName()});
    }

    @Test
    public void serverBeanControlsReachTheListenersAndTheSessions() throws Exception {
        List<LogRecord> rethrown = new ArrayList<>();
        // Added to the root logger only while the program starts, it keeps every record whose
        // exception is a Rethrowable.
        Handler watch = new Handler() {
            public void publish(LogRecord r) {
                if (r.getThrown() instanceof Rethrowable) {
                    rethrown.add(r);
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        java.util.logging.Logger.getLogger("").addHandler(watch);
        int small;
        // Port for the second listener, found free the same way startProgram finds the first.
        try (ServerSocket probe = new ServerSocket(0)) {
            small = probe.getLocalPort();
        }
        // The extra lines name both listeners and give small its host, its port and a limit of one
        // connection.
        Bootstrap b = BootstrapTest.startProgram("listeners=t,small\nlistener.small.host=127.0.0.1\nlistener.small.port="
                + small + "\nlistener.small.maxConnections=1\n");
        java.util.logging.Logger.getLogger("").removeHandler(watch);
        try {
            assertEquals(new ArrayList<>(), rethrown);
            int port = BootstrapTest.port(b);
            ObjectName server = JmxAgent.serverName();
            assertTrue(get(port).startsWith("HTTP/1.1 "));

            assertEquals(Boolean.TRUE, invoke("disableIP", "127.0.0.1"));
            assertEquals(List.of("127.0.0.1"), mbs.getAttribute(server, "DisabledIPsList"));
            assertNull(get(port));
            assertEquals(Boolean.TRUE, invoke("enableIP", "127.0.0.1"));
            assertNotNull(get(port));

            invoke("block", true);
            assertNull(get(port));
            invoke("block", false);
            assertNotNull(get(port));

            @SuppressWarnings("unchecked")
            Map<String, String> listeners = (Map<String, String>) invoke("getConfigAsProperties", "listener.");
            assertEquals("1", listeners.get("listener.small.maxConnections"));
            assertEquals(String.valueOf(port), listeners.get("listener.t.port"));
            assertTrue(((String) invoke("getConfigFile", "")).endsWith(".properties"));

            // a listener of one connection serves the next client once the first has closed
            try (Socket first = new Socket("127.0.0.1", small)) {
                first.setSoTimeout(5000);
                // first stays open with keep-alive, so while it lives the one allowed connection
                // is taken and a second client gets nothing.
                assertNotNull(request(first, "keep-alive"));
                assertNull(get(small));
            }
            // After first closes, the listener may need a moment to free its slot, so the request
            // is retried every 100 ms up to 50 times.
            String served = null;
            for (int i = 0; i < 50 && served == null; i++) {
                Thread.sleep(100);
                served = get(small);
            }
            assertNotNull(served);

            // Three sessions from ports 40000 to 40002 on the loopback address are added directly
            // to the server context's session registry.
            ServerContext sessions = Services.get(ServerContext.class);
            for (int i = 0; i < 3; i++) {
                sessions.sessions.add(new SessionRecord(new ClientRequest("user", "group"), null,
                        new BindingInfo(new ClientInfo("client", "1", null))),
                        new Transport(new Transport.Remote("127.0.0.1", 40000 + i, null), new Transport.Client("t")),
                        new HashMap<>(), null);
            }
            assertEquals(3, sessions.sessions.count());
            // Draining with 100.0 turns the status to DRAINING, and the registry must empty within
            // about five seconds; a second call with 0.0 follows once it has.
            invoke("drainSessions", 100.0);
            assertEquals("DRAINING", mbs.getAttribute(server, "Status"));
            for (int i = 0; i < 50 && sessions.sessions.count() > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, sessions.sessions.count());
            invoke("drainSessions", 0.0);
        } finally {
            b.stop();
        }
    }
}
