/*
 * Starts a plain listener on an ephemeral port and sends the same HTTP request over two
 * connections in turn, checking that each is registered with the client's address. It then stops
 * the acceptor and expects a new connect to the port to be refused.
 */
package com.soldanor.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SocketAcceptorTest extends ListenerTestBase {
    @Test
    public void plainListenerReadsEachConnectionAndStops() throws Exception {
        int port = start(new Settings("plain", "127.0.0.1", 0));
        byte[] request = "GET / HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        // Two rounds show the listener keeps accepting after a connection closes.
        for (int i = 0; i < 2; i++) {
            try (Socket client = new Socket("127.0.0.1", port)) {
                OutputStream out = client.getOutputStream();
                out.write(request);
                out.flush();
                int clientPort = client.getLocalPort();
                // The client's local port tells this connection from the earlier one, which may
                // still be registered.
                Globals g = await(x -> x.getClientPort() == clientPort && x.getBytesRead() == request.length);
                assertEquals(client.getLocalAddress(), g.getClientAddress());
            }
        }
        acceptor.stop();
        // Nulling the field keeps @After from stopping the acceptor again.
        acceptor = null;
        try {
            // Once stopped, nothing listens on the port, so connecting should throw
            // ConnectException; a successful connect fails the test.
            new Socket("127.0.0.1", port).close();
            fail("a stopped listener accepts");
        } catch (ConnectException expected) {
            assertTrue(expected.getMessage() != null);
        }
    }
}
