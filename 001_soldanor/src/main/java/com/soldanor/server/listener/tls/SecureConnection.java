/*
 * Turns a socket whose TLS handshake is done into a connection: reads decrypt through the
 * TlsChannel into the handshake's appIn, then copy into the caller's buffer, and writes encrypt
 * from the caller's buffer. The socket is switched to blocking mode, so both loops wait on the
 * socket. A failed read sets closing with a reason, and a failed write sets writeClosed, which
 * makes later writes throw. An orderly close first tries to send the TLS close.
 */
package com.soldanor.server.listener.tls;

import com.soldanor.common.ServerException;
import com.soldanor.listener.ChannelBuffer;
import com.soldanor.listener.CloseReason;
import com.soldanor.listener.ConnectionException;
import com.soldanor.listener.SocketConnection;
import com.soldanor.net.listener.result.ReadResult;
import com.soldanor.net.listener.result.Results;
import com.soldanor.net.listener.result.WriteResult;
import com.soldanor.selector.TransferListener;
import com.soldanor.tls.TlsChannel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A connection after its TLS handshake: the reads give the decrypted bytes and the writes
 * encrypt, through the connection's {@link TlsChannel}; the socket is used in blocking mode.
 */
public class SecureConnection extends SocketConnection {
    private final HandshakeChannel handshake;
    private final TlsChannel tls;
    private boolean started;

    public SecureConnection(HandshakeChannel handshake) throws IOException {
        super(handshake.getChannel(), null);
        this.handshake = handshake;
        this.tls = handshake.getTlsChannel();
        // This must come after the handshake's selector has been closed, because a channel still
        // registered with a selector cannot be made blocking.
        handshake.getChannel().configureBlocking(true);
    }

    public String getCipherSuite() {
        return tls.getCipherSuite();
    }

    public String getProtocol() {
        return tls.getProtocol();
    }

    @Override
    protected ReadResult readFrom(ChannelBuffer buffer, TransferListener listener) throws IOException {
        boolean done = false;
        CloseReason cr = null;
        try {
            if (!started) {
                // records received along with the end of the handshake
                started = true;
                tls.unwrapFromChannel(true, true, listener, false);
            }
            // Unwraps until some decrypted bytes are present; a result of -1 means the peer closed
            // the TLS session.
            while (handshake.getAppIn().position() == 0) {
                if (tls.unwrapFromChannel(false, false, listener, false) == -1) {
                    throw new ConnectionException("TLS session closed by the peer", CloseReason.PEER_CLOSED.create());
                }
            }
            ByteBuffer appIn = handshake.getAppIn();
            ByteBuffer dst = buffer.getBuffer();
            // For example, if appIn holds 30 bytes and dst has room for 10: the flip gives
            // position 0 and limit 30, n is 10, a copy limited to 10 bytes is put into dst, the
            // position moves to 10, and compact moves the other 20 bytes to the front. That leaves
            // appIn ready for writing at position 20, and those bytes are kept for the next read.
            appIn.flip();
            int n = Math.min(appIn.remaining(), dst.remaining());
            ByteBuffer slice = appIn.duplicate();
            slice.limit(appIn.position() + n);
            dst.put(slice);
            appIn.position(appIn.position() + n);
            appIn.compact();
            done = true;
        } catch (IOException ioe) {
            // The close reason is taken from the IOException before it is rethrown.
            cr = ConnectionException.reasonFor(ioe);
            throw ioe;
        } finally {
            // Any failure marks the connection as closing; a RuntimeException gets the reason
            // UNEXPECTED.
            if (!done) {
                this.closeReason = cr != null ? cr : CloseReason.UNEXPECTED.create();
                this.closing = true;
            }
        }
        return Results.read(false, false, false, false);
    }

    @Override
    public WriteResult writeBuffer(ByteBuffer src, TransferListener listener) throws IOException {
        // Once a write has failed, each later write throws with the stored reason.
        if (this.writeClosed) {
            throw new ConnectionException("connection closed", this.closeReason);
        }
        boolean success = false;
        try {
            while (!tls.writeEncrypted(src, listener, false)) {
                // the socket is blocking: each round writes what was encrypted
            }
            success = true;
        } finally {
            // Any exception while writing records IO_ERROR and closes the write side.
            if (!success) {
                this.closeReason = CloseReason.IO_ERROR.create();
                this.writeClosed = true;
            }
        }
        // The first flag is true when all of src was written.
        return Results.write(!src.hasRemaining(), false, false, false);
    }

    @Override
    public void close(boolean orderly, CloseReason reason) throws IOException, ServerException {
        // The TLS close is sent only if the write side is still open; the socket close in super
        // always runs.
        if (orderly && !this.writeClosed) {
            try {
                tls.closeOutbound();
            } catch (IOException e) {
                // the peer may be gone already
            }
        }
        super.close(orderly, reason);
    }
}
