/*
 * Wraps an accepted socket and the TlsChannel made on it, and serves that channel as both its
 * buffer manager and its session state. The channel is given this object when it is created, so it
 * calls back the allocate and resize methods for its buffers and reads and sets the deferred flag
 * and interest ops. Bytes already read from the socket are put at the start of the first network
 * input buffer. The handshake loop reads the interest ops before each wait, and the connection
 * made afterwards takes the decrypted bytes from appIn.
 */
package com.soldanor.server.listener.tls;

import com.soldanor.common.ssl.SecureChannel;
import com.soldanor.listener.ChannelBuffer;
import com.soldanor.tls.BufferManager;
import com.soldanor.tls.TlsChannel;
import com.soldanor.tls.TlsEngine;
import com.soldanor.tls.TlsSession;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

/**
 * An accepted connection about to make its TLS handshake: it owns the {@link TlsChannel} and
 * keeps its buffers (the channel's network input starts with the bytes already read from the
 * socket, e.g. after a PROXY header) and the state of the handshake.
 */
public class HandshakeChannel implements BufferManager, TlsSession {
    private final SocketChannel channel;
    private final long handshakeTimeout;
    private ChannelBuffer extra;
    private final TlsChannel tls;
    private SecureChannel secureChannel;

    /**
     * The three buffers are kept in fields because each resize returns a new buffer, and later
     * readers such as getAppIn must see the current one.
     */
    private ByteBuffer netIn;
    private ByteBuffer netOut;
    private ByteBuffer appIn;

    private boolean deferred;
    /**
     * Starts as read interest, so a selector registered before the handshake has set anything
     * waits for the peer's first bytes.
     */
    private int interestOps = SelectionKey.OP_READ;

    public HandshakeChannel(SocketChannel channel, InetAddress clientAddress, int clientPort, ChannelBuffer extra,
            long handshakeTimeout, boolean wantClientAuth, boolean needClientAuth, SSLContext sslContext)
            throws IOException {
        this.channel = channel;
        this.handshakeTimeout = handshakeTimeout;
        this.extra = extra;
        // Passing this makes the TlsChannel use this object's buffers and state.
        this.tls = TlsChannel.create(channel, clientAddress, clientPort, needClientAuth, wantClientAuth, null,
                sslContext, this);
    }

    public SecureChannel getSecureChannel() {
        // Made on the first call only; later calls return the same instance.
        if (secureChannel == null) {
            secureChannel = new SecureChannel(TlsEngine.of(tls));
        }
        return secureChannel;
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public TlsChannel getTlsChannel() {
        return tls;
    }

    public long getHandshakeTimeout() {
        return handshakeTimeout;
    }

    /** The decrypted input: bytes before the position are still to be consumed. */
    public ByteBuffer getAppIn() {
        return appIn;
    }

    @Override
    public ByteBuffer allocateNetIn(int size) {
        // The buffer is made at least as large as the bytes already read. For example, with size
        // 16709 and 20 pending bytes, capacity is 16709 and the position is 20 after the copy;
        // with 20000 pending bytes, capacity is 20000, so nothing is dropped.
        int pending = extra != null ? extra.getBuffer().remaining() : 0;
        netIn = ByteBuffer.allocate(Math.max(size, pending));
        if (extra != null) {
            netIn.put(extra.getBuffer());
            // The extra buffer is reset, released and dropped, so a later allocation does not copy
            // the same bytes again.
            extra.reset();
            extra.release();
            extra = null;
        }
        return netIn;
    }

    @Override
    public ByteBuffer allocateNetOut(int size) {
        netOut = ByteBuffer.allocate(size);
        // Flipping the fresh buffer gives position 0 and limit 0, so it reads as having nothing to
        // send, while netIn and appIn are left ready for writing.
        netOut.flip();
        return netOut;
    }

    @Override
    public ByteBuffer allocateAppIn(int size) {
        appIn = ByteBuffer.allocate(size);
        return appIn;
    }

    private static ByteBuffer resize(ByteBuffer buffer, int size) {
        // The bytes written so far (up to the position) are copied into the new buffer, whose
        // capacity is never below their count. For example, a buffer at position 100 resized to 50
        // gives capacity 100 with position 100.
        ByteBuffer bigger = ByteBuffer.allocate(Math.max(size, buffer.position()));
        buffer.flip();
        bigger.put(buffer);
        return bigger;
    }

    @Override
    public ByteBuffer resizeNetIn(ByteBuffer buffer, int size) {
        return netIn = resize(buffer, size);
    }

    @Override
    public ByteBuffer resizeNetOut(ByteBuffer buffer, int size) {
        return netOut = resize(buffer, size);
    }

    @Override
    public ByteBuffer resizeAppIn(ByteBuffer buffer, int size) {
        return appIn = resize(buffer, size);
    }

    @Override
    public boolean isDeferred() {
        return deferred;
    }

    @Override
    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    @Override
    public int getInterestOps() {
        return interestOps;
    }

    @Override
    public void setInterestOps(int ops) {
        // Set by the TlsChannel during the handshake; TlsProxyHandler copies the value onto its
        // selection key before each wait.
        this.interestOps = ops;
    }
}
