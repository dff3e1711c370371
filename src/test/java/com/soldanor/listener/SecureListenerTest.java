/*
 * Generates a self-signed RSA key pair into a temporary PKCS12 keystore with the JDK's keytool and
 * starts a secure listener with it. A plain-text HTTP request then gets no service, ending in end
 * of stream or a reset, while a TLS client that trusts the same keystore completes the handshake
 * and is registered with a SecureConnection. The temporary folder is a class rule, so it is made
 * once before the class and deleted after it.
 */
package com.soldanor.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldanor.server.listener.tls.SecureConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureListenerTest extends ListenerTestBase {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tlsClientIsServedAndPlainTextClientRefused() throws Exception {
        File ks = new File(dir.getRoot(), "ks.p12");
        // keytool is taken from java.home, so it comes from the running JVM; inheritIO sends its
        // output to the test's own output.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        // A nonzero exit stops the test before any listener is started.
        assertEquals(0, p.waitFor());
        Settings s = new Settings("tls", "127.0.0.1", 0);
        s.secure = true;
        s.monitor = new Settings.Keystore(ks, "PKCS12", "secret".toCharArray(), null);
        int port = start(s);

        // Nothing is asserted for the plain client: it passes when the read loop reaches end of
        // stream or the socket is reset, and a read timeout is not a SocketException, so it fails
        // the test.
        try (Socket plain = new Socket("127.0.0.1", port)) {
            plain.getOutputStream().write("GET / HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.setSoTimeout(5000);
            InputStream in = plain.getInputStream();
            while (in.read() != -1) {
                // a TLS alert may come before the close
            }
        } catch (java.net.SocketException reset) {
            // refused by a reset
        }

        // Trusting the same keystore makes the self-signed certificate acceptable; passing null
        // key managers means the client presents no certificate.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            trust.load(in, "secret".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        byte[] request = "GET /secure HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        try (SSLSocket client = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", port)) {
            client.startHandshake();
            OutputStream out = client.getOutputStream();
            out.write(request);
            out.flush();
            int clientPort = client.getLocalPort();
            // The request is 24 bytes, so a match shows getBytesRead counts the decrypted bytes,
            // not the larger TLS records.
            Globals g = await(x -> x.getClientPort() == clientPort && x.getBytesRead() == request.length);
            assertTrue(g.connection instanceof SecureConnection);
        }
    }
}
