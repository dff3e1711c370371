/*
 * Checks FrameExchanger over a real loopback TCP pair: the accepted channel is wrapped in a
 * SocketConnection and the other end, peer, writes to it. pollResponse reads what has arrived as a
 * complete payload, and feedBytes decodes bytes handed in directly; bytes fed while the
 * connection's buffer is lent are held and come out with the next feed. Closing peer shows up as a
 * closed result, and the @After hook closes all three channels that were opened.
 */
package com.soldanor.listener;

import static org.junit.Assert.*;

import com.soldanor.net.listener.result.DecodeResult;
import com.soldanor.net.listener.result.ReadResult;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import org.junit.After;
import org.junit.Test;

public class FrameExchangerTest {
    private ServerSocketChannel server;
    private SocketChannel peer;
    private SocketChannel accepted;

    @After
    public void close() throws Exception {
        for (java.io.Closeable c : new java.io.Closeable[] {peer, accepted, server}) {
            if (c != null) c.close();
        }
    }

    @Test
    public void readsFramesOverALoopbackConnectionAndKeepsBytesFedWhileBlocked() throws Exception {
        // Binding port 0 takes a free ephemeral port, which peer reads back through
        // getLocalAddress.
        server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        // A blocking connect has finished by the time accept runs, so accept returns at once.
        peer = SocketChannel.open(server.getLocalAddress());
        accepted = server.accept();
        SocketConnection connection = new SocketConnection(accepted, null);
        FrameExchanger exchanger = new FrameExchanger(connection, () -> false);

        peer.write(ByteBuffer.wrap("hello".getBytes("US-ASCII")));
        // All five bytes written above are expected back as one complete payload.
        ReadResult read = exchanger.pollResponse(false);
        assertFalse(read.closed);
        assertTrue(read.complete);
        assertEquals("hello", new String((byte[]) read.payload, "US-ASCII"));

        // while the connection's buffer is lent, fed bytes wait for the next feed
        ChannelBuffer lent = connection.acquireBuffer(10);
        // Null means no result yet; the two bytes are kept, not dropped.
        assertNull(exchanger.feedBytes("ab".getBytes("US-ASCII"), 2));
        lent.release(false);
        // Once the buffer is released, this feed returns the held "ab" followed by "cd".
        DecodeResult decoded = exchanger.feedBytes("cd".getBytes("US-ASCII"), 2);
        assertTrue(decoded.complete);
        assertEquals("abcd", new String((byte[]) decoded.getPayload(), "US-ASCII"));

        peer.close();
        assertTrue(exchanger.pollResponse(false).closed);
    }
}
