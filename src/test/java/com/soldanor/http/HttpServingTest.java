/*
 * Starts a socket acceptor on a free local port whose root, set through system properties, is a
 * temporary folder holding two files. Over raw sockets it checks that files are served with their
 * content type, that an unknown path gets a 404 whose body is at least 512 characters long, and
 * that a chunked body above the limit is answered with 500. A second test feeds a connection
 * handler bytes directly to check a chunked body split across reads and a request that follows it
 * on the same handler.
 */
package com.soldanor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldanor.a.cache.FolderFileServer;
import com.soldanor.init.Logger2;
import com.soldanor.listener.Settings;
import com.soldanor.listener.SocketAcceptor;
import com.soldanor.util.listener.ListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GETs to a started listener reach the file server; request bodies reach the request. */
public class HttpServingTest {
    /**
     * Both tests share this folder, and it is removed after the class.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    static final Logger2 LOG = Logger2.getLogger("test");
    static File root;
    SocketAcceptor acceptor;

    @BeforeClass
    public static void setUp() throws Exception {
        // Registers the program's singletons once, before any acceptor or handler is built.
        com.soldanor.init.Bootstrap.registerSingletons(LOG);
        root = dir.newFolder("pages");
        Files.write(new File(root, "a.html").toPath(), "<p>A</p>".getBytes(StandardCharsets.ISO_8859_1));
        Files.write(new File(root, "b.txt").toPath(), "bee".getBytes(StandardCharsets.ISO_8859_1));
        // Set as system properties for the acceptor started later; the 1000-byte body limit is
        // what the 0x800-byte body below exceeds.
        System.setProperty("http.root", root.getPath());
        System.setProperty("http.maxBody", "1000");
    }

    @After
    public void stop() {
        if (acceptor != null) {
            acceptor.stop();
        }
    }

    /**
     * Writes the raw request, then reads one byte at a time until the stream ends or the header
     * block plus exactly Content-Length more bytes have arrived; for example, a blank line at
     * index 36 with Content-Length 8 stops at 36 + 4 + 8 = 48 bytes.
     */
    static String get(int port, String request) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            int length = -1;
            while (true) {
                int c = in.read();
                if (c < 0) {
                    break;
                }
                all.write(c);
                String text = all.toString(StandardCharsets.ISO_8859_1);
                int end = text.indexOf("\r\n\r\n");
                if (end >= 0 && length < 0) {
                    int i = text.indexOf("Content-Length: ");
                    // 16 is the length of "Content-Length: ", so the number runs from there to the
                    // next CRLF; this is parsed only once, the first time the blank line is seen.
                    length = Integer.parseInt(text.substring(i + 16, text.indexOf("\r\n", i)));
                }
                if (end >= 0 && all.size() == end + 4 + length) {
                    break;
                }
            }
            return all.toString(StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Everything after the first blank line.
     */
    static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void servesFilesOfTheFolder() throws Exception {
        // A server socket on port 0 yields a free port and is closed at once, so the acceptor can
        // bind that port.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SocketAcceptor.initialize(LOG);
        acceptor = new SocketAcceptor(new Settings("web", "127.0.0.1", port), LOG);
        acceptor.start(null, null, LOG);

        String a = get(port, "GET /a.html HTTP/1.1\r\nHost: x\r\n\r\n");
        assertTrue(a, a.startsWith("HTTP/1.1 200 "));
        assertTrue(a, a.contains("Content-Type: text/html"));
        assertEquals("<p>A</p>", body(a));
        assertEquals("bee", body(get(port, "GET /b.txt HTTP/1.1\r\n\r\n")));
        String missing = get(port, "GET /none.html HTTP/1.1\r\n\r\n");
        assertTrue(missing, missing.startsWith("HTTP/1.1 404 "));
        assertTrue(body(missing).length() >= 512);
        // The chunk size 800 is hexadecimal, 2048 bytes, more than the 1000-byte limit set in
        // setUp, so the request is answered with 500.
        String big = get(port, "POST /b.txt HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "800\r\n" + "x".repeat(0x800) + "\r\n0\r\n\r\n");
        assertTrue(big, big.startsWith("HTTP/1.1 500 "));
    }

    @Test
    public void chunkedBodyReachesTheRequest() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The handler writes its responses into out, so the test can read what a connection would
        // be sent.
        HttpConnectionHandler h = new HttpConnectionHandler(new FolderFileServer(null, root),
                new ListenerConfig("t", true, 0, false), "test", 100, out::write);
        // This first read ends partway through a 5-byte chunk, so nothing may be answered yet; the
        // second read supplies lo, a 6-byte chunk and the closing zero chunk, giving 5 + 6 = 11
        // bytes of body.
        String req = "POST /b.txt HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhel";
        h.onBytes(ByteBuffer.wrap(req.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(0, out.size());
        h.onBytes(ByteBuffer.wrap("lo\r\n6\r\n world\r\n0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("hello world", h.getLastRequest().getBody());
        // The POST to b.txt is answered with the file's content.
        assertTrue(out.toString(StandardCharsets.ISO_8859_1).endsWith("bee"));
        // The same handler then serves a plain GET once the chunked request has ended.
        h.onBytes(ByteBuffer.wrap("GET /a.html HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)));
        assertTrue(out.toString(StandardCharsets.ISO_8859_1).endsWith("<p>A</p>"));
    }
}
