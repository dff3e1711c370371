/*
 * Starts a listener with proxyProtocol on and writes headers byte by byte through plain Sockets.
 * One test sends a malformed binary header on one connection and expects it closed, then sends a
 * well-formed header plus "GET /" on a new connection and checks that the client address and port
 * come from the header. The other sends a text line that never ends and expects the connection
 * closed.
 */
package com.soldanor.listener;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

public class ProxyProtocolTest extends ListenerTestBase {
    /**
     * Twelve bytes written ahead of the header fields; the malformed header writes only the first
     * 11.
     */
    static final byte[] SIG = {0x0D, 0x0A, 0x0D, 0x0A, 0x00, 0x0D, 0x0A, 0x51, 0x55, 0x49, 0x54, 0x0A};

    static byte[] v2Header(boolean valid) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A valid header is 12 + 1 + 1 + 2 + 12 = 28 bytes; the malformed one is 27.
        b.write(SIG, 0, valid ? 12 : 11);
        b.write(valid ? 0x21 : 0x00);   // version 2, PROXY command (0x00: the signature is cut short)
        b.write(0x11);   // TCP over IPv4
        b.write(0);
        // The two length bytes 0 and 12 give 12, the count that follows: 8 address bytes and 4
        // port bytes.
        b.write(12);
        b.writeBytes(new byte[] {10, 1, 2, 3, 10, 0, 0, 1});
        // Port 40000 is written high byte first: 40000 >> 8 = 156 and 40000 & 0xFF = 64, since 156
        // * 256 + 64 = 40000; then 0, 80 for port 80.
        b.writeBytes(new byte[] {(byte) (40000 >> 8), (byte) (40000 & 0xFF), 0, 80});
        return b.toByteArray();
    }

    @Test
    public void v2HeaderGivesTheClientAddressAndABadHeaderClosesOnlyItsConnection() throws Exception {
        Settings s = new Settings("proxied", "127.0.0.1", 0);
        s.proxyProtocol = true;
        int port = start(s);

        try (Socket bad = new Socket("127.0.0.1", port)) {
            bad.getOutputStream().write(v2Header(false));
            bad.setSoTimeout(5000);
            // -1 means the server closed this connection; the next connection on the same listener
            // still works, so the bad header closed only its own.
            assertEquals(-1, bad.getInputStream().read());
        }
        try (Socket client = new Socket("127.0.0.1", port)) {
            OutputStream out = client.getOutputStream();
            out.write(v2Header(true));
            out.write("GET /".getBytes("US-ASCII"));
            out.flush();
            // 5 is the length of "GET /", so the header's 28 bytes are not counted in
            // getBytesRead, or this predicate would never match.
            Globals g = await(x -> x.proxiedAddress != null && x.getBytesRead() == 5);
            // The first address and first port in the header are the ones reported as the
            // client's.
            assertEquals(InetAddress.getByName("10.1.2.3"), g.getClientAddress());
            assertEquals(40000, g.getClientPort());
        }
    }

    @Test
    public void v1LineOfTheFullBufferWithoutNewlineIsRefusedAtOnce() throws Exception {
        Settings s = new Settings("proxied", "127.0.0.1", 0);
        s.proxyProtocol = true;
        // 60000 lies well past the 5-second read timeout below, so the expected close cannot be
        // the header timeout.
        s.proxyProtocolTimeout = 60000;
        int port = start(s);

        try (Socket client = new Socket("127.0.0.1", port)) {
            // 11 + 109 = 120 bytes with no line ending.
            client.getOutputStream().write(("PROXY TCP4 " + "1".repeat(109)).getBytes("US-ASCII"));
            client.setSoTimeout(5000);
            assertEquals(-1, client.getInputStream().read());
        }
    }
}
