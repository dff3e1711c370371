package com.soldanor.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.function.ToIntFunction;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.conscrypt.Conscrypt;

import com.soldanor.init.DiagnosticLog;
import com.soldanor.init.LogLevel;
import com.soldanor.logging.api.Logger;
import com.soldanor.logging.api.LoggerFactory;
import com.soldanor.selector.TransferListener;

public final class TlsChannel {

    private final SocketChannel channel;
    private final SSLEngine engine;
    private static final Logger log;
    private static final DiagnosticLog diagnostics;
    private final boolean traceEnabled;
    private ByteBuffer netIn;
    private ByteBuffer netOut;
    private ByteBuffer appIn;
    private final BufferManager bufferManager;
    private static ByteBuffer emptyBuffer;

    private HandshakeStatus handshakeStatus;
    private boolean handshakeComplete;
    private volatile boolean outboundClosed;
    private volatile Exception closeCause;


    public void setAppIn(ByteBuffer appIn) {
        this.appIn = appIn;
    }

    public void setNetIn(ByteBuffer netIn) {
        this.netIn = netIn;
    }

    public void setNetOut(ByteBuffer netOut) {
        this.netOut = netOut;
    }


    private TlsChannel(SocketChannel channel, InetAddress hostName, int port, SSLContext sslContext, BufferManager bufferManager)
            throws IOException {
        this.traceEnabled = diagnostics.isTraceEnabled();
        this.outboundClosed = false;
        this.closeCause = null;

        this.channel = channel;
        this.channel.configureBlocking(false);

        if (hostName != null) {
            this.engine = sslContext.createSSLEngine(hostName.getHostAddress(), port);
        } else {
            this.engine = sslContext.createSSLEngine();
        }
        this.engine.setUseClientMode(false);
        handshakeStatus = HandshakeStatus.NEED_UNWRAP;
        handshakeComplete = false;

        this.bufferManager = bufferManager;
        int packetSize = maxBufferSize(SSLSession::getPacketBufferSize);
        this.netIn = bufferManager.allocateNetIn(packetSize);
        this.netOut = bufferManager.allocateNetOut(packetSize);
    }

    /**
     * Factory method, returns a new TlsChannel with the given
     * parameters.
     *
     * @param useSessionTicket
     *    can be null to use the default
     */
    public static TlsChannel create(SocketChannel channel, InetAddress hostName, int port, boolean needClientAuth, boolean wantClientAuth, Boolean useSessionTicket,
            SSLContext sslContext, BufferManager bufferManager)
                    throws IOException {
        TlsChannel tls = new TlsChannel(channel, hostName, port, sslContext, bufferManager);
        if (useSessionTicket != null && Conscrypt.isConscrypt(tls.engine)) {
            Conscrypt.setUseSessionTickets(tls.engine, useSessionTicket);
        }

        int appSize = tls.maxBufferSize(SSLSession::getApplicationBufferSize);

        tls.appIn = tls.bufferManager.allocateAppIn(appSize);

        if (needClientAuth) {
            tls.engine.setNeedClientAuth(true);
        } else if (wantClientAuth) {
            tls.engine.setWantClientAuth(true);
        }

        return tls;
    }

    public String getCipherSuite() {
        return engine.getSession().getCipherSuite();
    }
    public String getProtocol() {
        return engine.getSession().getProtocol();
    }

    /**
     * @return
     *    the wrapped {@link SocketChannel}.
     */
    public SocketChannel getChannel() {
        return channel;
    }

    private int maxBufferSize(ToIntFunction<SSLSession> func) {
        SSLSession session = engine.getSession();
        SSLSession handshake = engine.getHandshakeSession();

        int max = func.applyAsInt(session);
        if (handshake != null && handshake != session) {
            int hmax = func.applyAsInt(handshake);
            if (hmax > max) {
                max = hmax;
            }
        }
        return max;
    }

    private void growAppIn(String where) throws IOException {
        int appSize = maxBufferSize(SSLSession::getApplicationBufferSize);

        if (appIn.remaining() < appSize) {
            appIn = bufferManager.resizeAppIn(appIn, appIn.capacity()*2);
        } else if (appIn.remaining() < appSize * 2) {
            int newSize = appIn.capacity()*2;
            log.log(LogLevel.WARN, decodeString(12316, -15759) + where + decodeString(12349, 2695) + newSize, channel.socket(), null);
            appIn = bufferManager.resizeAppIn(appIn, newSize);
        } else {
            log.log(LogLevel.ERROR, decodeString(12302, 17327) + where + decodeString(12288, -428) + appIn.capacity() + decodeString(12299, -32434), channel.socket(), null);
            throw new IOException(decodeString(12341, 21618));
        }
    }

    private boolean growNetIn(String where) throws IOException {
        int packetSize = maxBufferSize(SSLSession::getPacketBufferSize);

        if (packetSize > netIn.capacity()) {
            netIn = bufferManager.resizeNetIn(netIn, packetSize);
            return true;
        }
        if (netIn.hasRemaining()) {
            return false;
        }
        if (packetSize == netIn.capacity()) {
            int newSize = packetSize*2;
            log.log(LogLevel.WARN, decodeString(12321, 18887) + where + decodeString(12332, 16006) + newSize, channel.socket(), null);
            netIn = bufferManager.resizeNetIn(netIn, newSize);
        } else {
            log.log(LogLevel.ERROR, decodeString(12327, -8266) + where + decodeString(12336, -14736) + netIn.capacity() + decodeString(12299, -32434), channel.socket(), null);
            assert netIn.capacity() > packetSize;
            throw new IOException(decodeString(12342, -25418));
        }
        return true;
    }

    private void growNetOut(String where) throws IOException {
        assert netOut.position() == 0;

        int packetSize = maxBufferSize(SSLSession::getPacketBufferSize);

        if (packetSize > netOut.capacity()) {
            netOut = bufferManager.resizeNetOut(netOut, packetSize);
            return;
        }
        boolean conscrypt = Conscrypt.isConscrypt(engine);
        if (packetSize == netOut.capacity()) {
            if (conscrypt) {
                int newSize = packetSize*2;
                log.log(LogLevel.INFO, decodeString(12314, 20340) + where + decodeString(12398, 3913) + newSize, channel.socket(), null);
                netOut = bufferManager.resizeNetOut(netOut, newSize);
            } else {
                int newSize = packetSize*2;
                log.log(LogLevel.WARN, decodeString(12330, 8987) + where + decodeString(12393, 5843) + newSize, channel.socket(), null);
                netOut = bufferManager.resizeNetOut(netOut, newSize);
            }
        } else if (conscrypt && netOut.capacity() <= packetSize*2) {
            int newSize = packetSize*2;
            log.log(LogLevel.WARN, decodeString(12330, 8987) + where + decodeString(12322, -5327) + newSize, channel.socket(), null);
            netOut = bufferManager.resizeNetOut(netOut, newSize);
        } else {
            log.log(LogLevel.ERROR, decodeString(12330, 8987) + where + decodeString(12319, -20626) + netOut.capacity() + decodeString(12346, -4314), channel.socket(), null);
            assert netOut.capacity() > packetSize;
            throw new IOException(decodeString(12315, -9874));
        }

    }

    private boolean writeToChannel(ByteBuffer bb, TransferListener l) throws IOException {
        assert bb.hasRemaining();

        int rem = bb.remaining();
        channel.write(bb);
        TransferListener.notifyTransferred(l, rem - bb.remaining());
        return !bb.hasRemaining();
    }

    /**
     * Advances the TLS handshake as far as possible without blocking.
     *
     * @return
     *    true if the handshake is complete
     */
    public boolean continueHandshake(TlsSession tlsSession, TransferListener l, boolean mustRead, boolean wantWrite) throws IOException {
        if (traceEnabled) {
            traceLog(decodeString(12396, -13363) + handshakeStatus);
        }

        if (tlsSession.isDeferred()) {
            assert handshakeStatus == HandshakeStatus.NEED_TASK || handshakeStatus == HandshakeStatus.NEED_UNWRAP;
            assert !mustRead && !wantWrite;

            if (handshakeStatus == HandshakeStatus.NEED_UNWRAP) {
                if (traceEnabled) {
                    traceLog(decodeString(12339, -6556));
                }
            }
            tlsSession.setDeferred(false);
        } else {
            assert handshakeStatus != HandshakeStatus.NEED_TASK;
        }

        if (handshakeComplete) {
            if (traceEnabled) {
                traceLog(decodeString(12397, 29149));
            }

            return handshakeComplete;
        }

        if (handshakeStatus == HandshakeStatus.NEED_TASK) {
            assert !mustRead;

            if (traceEnabled) {
                traceLog(decodeString(12324, -30575));
            }
            handshakeStatus = runDelegatedTasks();
            TransferListener.notifyProgress(l);

        } else if (netOut.hasRemaining()) {
            assert tlsSession.getInterestOps() == SelectionKey.OP_WRITE;
            if (!writeToChannel(netOut, l)) {
                if (traceEnabled) {
                    traceLog(decodeString(12309, -24980) + handshakeStatus);
                }
                return false;
            }
            switch (handshakeStatus) {
            case FINISHED:
                handshakeComplete = true;
                // fall through
            case NEED_UNWRAP:
                tlsSession.setInterestOps(SelectionKey.OP_READ);
                break;
            default:
                break;
            }
            if (traceEnabled) {
                if (handshakeComplete) {
                    traceLog(decodeString(12323, 317));
                } else {
                    traceLog(decodeString(12300, 26197) + handshakeStatus);
                }
            }
            return handshakeComplete;
        }

        switch (handshakeStatus) {
        case FINISHED:
            handshakeComplete = true;
            tlsSession.setInterestOps(SelectionKey.OP_READ);
            break;

        case NEED_UNWRAP: {
            if (!netIn.hasRemaining()) {}
            int c = channel.read(netIn);
            if (c == -1) {
                assert !handshakeComplete;
                if (traceEnabled) {
                    traceLog(decodeString(12328, -18953));
                }
                try {
                    engine.closeInbound();
                } catch (SSLException e) {
                    diagnostics.logException(decodeString(12394, -3568), e);
                }
                throw new IOException(decodeString(12395, -11176));
            }
            TransferListener.notifyTransferred(l, c);
            if (handshakeStatus == HandshakeStatus.NEED_UNWRAP && wantWrite) {
                tlsSession.setDeferred(true);
                if (traceEnabled) {
                    traceLog(decodeString(12306, -25985));
                }
                return handshakeComplete;
            }

            unwrap:
            while (handshakeStatus == HandshakeStatus.NEED_UNWRAP) {
                netIn.flip();
                SSLEngineResult result = engine.unwrap(netIn, appIn);
                netIn.compact();
                handshakeStatus = result.getHandshakeStatus();
                if (traceEnabled) {
                    traceLog(decodeString(12308, 29573) + handshakeStatus + decodeString(12325, -12435) + result.getStatus());
                }
                switch (result.getStatus()) {
                case OK:
                    TransferListener.notifyProgress(l);

                    switch (handshakeStatus) {
                    case FINISHED:
                        assert tlsSession.getInterestOps() == SelectionKey.OP_READ;
                        handshakeComplete = true;
                        break unwrap;
                    case NOT_HANDSHAKING:
                        throw new SSLException(decodeString(12312, -16602));
                    case NEED_TASK:
                        if (mustRead) {
                            tlsSession.setDeferred(true);
                            if (traceEnabled) {
                                traceLog(decodeString(12291, -22438));
                            }
                            return false;
                        }
                        if (traceEnabled) {
                            traceLog(decodeString(12333, -9867));
                        }
                        handshakeStatus = runDelegatedTasks();
                        break;
                    default:
                        break;
                    }
                    break;
                case BUFFER_UNDERFLOW:
                    if (growNetIn(decodeString(12297, -12073))) {
                        TransferListener.notifyProgress(l);
                    }
                    tlsSession.setInterestOps(SelectionKey.OP_READ);
                    if (traceEnabled) {
                        traceLog(decodeString(12320, -12908));
                    }
                    break unwrap;
                case BUFFER_OVERFLOW:
                    growAppIn(decodeString(12294, -6174));
                    TransferListener.notifyProgress(l);
                    break;
                default:
                    throw new SSLException(decodeString(12326, -28153) + result.getStatus() + decodeString(12318, 32022));
                }
            }
            if (handshakeStatus != HandshakeStatus.NEED_WRAP) {
                break;
            }
        }
            // fall through
        case NEED_WRAP: {
            netOut.clear();
            SSLEngineResult result = engine.wrap(emptyBuffer, netOut);
            netOut.flip();

            handshakeStatus = result.getHandshakeStatus();
            if (traceEnabled) {
                traceLog(decodeString(12311, -31451) + handshakeStatus + decodeString(12331, 28781) + result.getStatus());
            }
            switch (result.getStatus()) {
            case OK:
                TransferListener.notifyProgress(l);

                if (handshakeStatus == HandshakeStatus.NEED_TASK) {
                    if (mustRead) {
                        tlsSession.setDeferred(true);
                        if (traceEnabled) {
                            traceLog(decodeString(12305, -32565));
                        }
                        return false;
                    }
                    if (traceEnabled) {
                        traceLog(decodeString(12290, 23674));
                    }
                    handshakeStatus = runDelegatedTasks();
                }
                break;
            default:
                throw new SSLException(decodeString(12304, -18379) + result.getStatus() + decodeString(12303, 22328));
            }
            tlsSession.setInterestOps(SelectionKey.OP_WRITE);
            if (traceEnabled) {
                traceLog(decodeString(12343, -13854));
            }
            break;
        }
        default:
            throw new RuntimeException(decodeString(12293, -9990) + handshakeStatus);
        }

        if (traceEnabled) {
            traceLog(decodeString(12292, -11096) + handshakeComplete);
        }
        return handshakeComplete;
    }

    public String getPeerName() throws SSLPeerUnverifiedException {
        return engine.getSession().getPeerPrincipal().getName();
    }

    public SSLEngineResult.HandshakeStatus runDelegatedTasks() {
        Runnable runnable;
        while ((runnable = engine.getDelegatedTask()) != null) {
            runnable.run();
        }

        if (traceEnabled) {
            traceLog(decodeString(12399, 13166) + engine.getHandshakeStatus());
        }
        return engine.getHandshakeStatus();
    }

    /**
     * @return
     *    -1 if the engine is closed, 1 if a handshake has just finished, 0 otherwise
     */
    public int unwrapFromChannel(boolean mustRead, boolean inside, TransferListener l, boolean allowWrap) throws IOException {
        int finished = 0;

        if (!handshakeComplete) {
            throw new IllegalStateException();
        }

        if (mustRead) {
            assert inside;
        } else {
            if (!netIn.hasRemaining()) {}
            int c = channel.read(netIn);
            if (c == -1) {
                engine.closeInbound();
                throw new IOException(decodeString(12340, -25494));
            }
            TransferListener.notifyTransferred(l, c);
        }

        while (true) {
            netIn.flip();
            SSLEngineResult result = engine.unwrap(netIn, appIn);
            netIn.compact();
            if (result.getStatus() == Status.CLOSED) {
                return -1;
            }

            if (result.getHandshakeStatus() != HandshakeStatus.NOT_HANDSHAKING
                    && result.getHandshakeStatus() != HandshakeStatus.FINISHED
                    && !inside) {
                throw new SSLException(decodeString(12347, 22106));
            }

            switch (result.getStatus()) {
            case BUFFER_OVERFLOW:
                growAppIn(decodeString(12329, 28276));
                TransferListener.notifyProgress(l);
                break;
            case BUFFER_UNDERFLOW:
                if (growNetIn(decodeString(12317, 32213))) {
                    TransferListener.notifyProgress(l);
                    break;
                }
                // the input buffer was not grown: handled like OK
            case OK:
                TransferListener.notifyProgress(l);

                if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
                    assert inside;
                    if (allowWrap) {
                        return finished;
                    }
                    runDelegatedTasks();
                } else if (result.getHandshakeStatus() == HandshakeStatus.FINISHED) {
                    assert inside;
                    finished = 1;
                }
                break;
            default:
                throw new SSLException(decodeString(12392, 12977) + result.getStatus());
            }

            if (netIn.position() != 0 && result.getStatus() != Status.BUFFER_UNDERFLOW) {
                // netIn still needs to be processed
                continue;
            }
            assert netIn.position() == 0 || result.getStatus() == Status.BUFFER_UNDERFLOW;
            return finished;
        }
    }

    /**
     * @return
     *    the number of bytes consumed from appOut
     */
    private int wrapAndWrite(ByteBuffer appOut, TransferListener l, boolean allowUnwrapWrap) throws IOException {
        int app = 0;
        int net = 0;
        SSLEngineResult result;

        if (netOut.hasRemaining()) {
            if (!writeToChannel(netOut, l)) {
                return app;
            }
        }
        netOut.clear();

        do {
            result = engine.wrap(appOut, netOut);
            app += result.bytesConsumed();
            net += result.bytesProduced();

            switch (result.getStatus()) {
            case OK:
                if (net == 0 && app == 0) {
                    throw new IOException(decodeString(12345, 13647) + result.getStatus());
                }
                TransferListener.notifyProgress(l);
                if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK && !allowUnwrapWrap) {
                    runDelegatedTasks();
                }
                break;
            case BUFFER_OVERFLOW:
                if (net > 0) {
                    TransferListener.notifyProgress(l);
                } else {
                    growNetOut(decodeString(12351, 22591));
                }
                break;
            default:
                if (outboundClosed && diagnostics.isDebugEnabled()) {
                    diagnostics.logException(decodeString(12307, 24981), new Exception(decodeString(12313, -23905)));
                    diagnostics.logException(decodeString(12289, 24678), closeCause);
                }
                if (result.getStatus() == Status.CLOSED) {
                    throw new IOException(decodeString(12334, 23392) + result.getStatus());
                }
                throw new SSLException(decodeString(12387, 32579) + result.getStatus());
            }

            if (result.getStatus() == Status.BUFFER_OVERFLOW && net == 0) {
                continue; // nothing produced yet, try again with the grown buffer
            }

            break;
        } while (true);

        netOut.flip();
        if (netOut.hasRemaining()) {
            writeToChannel(netOut, l);
        }

        return app;
    }

    public boolean writeEncrypted(ByteBuffer appOut, TransferListener l, boolean allowUnwrapWrap) throws IOException {
        boolean result = true;

        if (outboundClosed) {
            if (diagnostics.isDebugEnabled()) {
                diagnostics.logException(decodeString(12338, 7508), new Exception(decodeString(12313, -23905)));
                diagnostics.logException(decodeString(12337, -6357), closeCause);
            }
            throw new SSLException(decodeString(12348, -15729));
        }

        if (appOut.hasRemaining()) {
            while (true) {
                int app = wrapAndWrite(appOut, l, allowUnwrapWrap);
                result = !appOut.hasRemaining();
                if (!netOut.hasRemaining() && app > 0 && !result) {
                    continue;
                }
                if (!result && !netOut.hasRemaining()) {}
                break;
            }
        } else if (needsWrap()) {
            int app = wrapAndWrite(appOut, l, allowUnwrapWrap);
            assert app == 0;
        } else if (netOut.hasRemaining()) {
            writeToChannel(netOut, l);
        }

        return result && !netOut.hasRemaining();
    }

    public boolean closeOutbound() throws IOException {
        if (!outboundClosed) {
            engine.closeOutbound();
            if (diagnostics.isDebugEnabled()) {
                closeCause = new Exception(decodeString(12295, -6785));
            }
            outboundClosed = true;
        }

        if (netOut.hasRemaining()) {
            if (!writeToChannel(netOut, null)) {
                return false;
            }
        }
        netOut.clear();
        SSLEngineResult res = engine.wrap(emptyBuffer, netOut);
        if (res.getStatus() != Status.CLOSED) {
            throw new SSLException(decodeString(12344, -25646));
        }
        netOut.flip();
        if (netOut.hasRemaining()) {
            writeToChannel(netOut, null);
        }

        if (netOut.hasRemaining()) {
            return false;
        } else if (res.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Performs a close_notify on the engine, discarding the resulting bytes,
     * closes the inbound side and finally closes the network channel.
     */
    public void close(ByteBuffer dst) throws IOException {
        try {
            engine.closeOutbound();
            if (!engine.isOutboundDone()) {
                dst.clear();
                engine.wrap(emptyBuffer, dst);
                dst.clear();
            }
        } finally {
            try {
                engine.closeInbound();
            } finally {
                channel.close();
            }
        }
    }

    public boolean needsWrap() {
        return engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP;
    }

    public boolean needsUnwrap() {
        return engine.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP;
    }

    public boolean needsTask() {
        return engine.getHandshakeStatus() == HandshakeStatus.NEED_TASK;
    }

    private final void traceLog(String message) {
        if (channel.socket() == null || channel.socket().getInetAddress() == null) {
            diagnostics.trace(message + decodeString(12335, -9401));
        } else {
            diagnostics.trace(message + decodeString(12298, -8565) + channel.socket().getInetAddress().getHostAddress() + "" + channel.socket().getPort());
        }
    }


    static SSLEngine getEngine(TlsChannel tlsChannel) {
        return tlsChannel.engine;
    }

    private static String decodeString(int id, int key2) {
        int index = (id ^ 0x302b) & 0xffff;
        if (encodedStrings[index] == null) return "";
        if (decodedStrings[index] == null) {
            char[] data = encodedStrings[index].toCharArray();
            int state = (data[0] & 0xFF);
            int initialKey = -1;
            switch(state) {
                case 0:
                    initialKey = 165;
                    break;
                case 1:
                    initialKey = 74;
                    break;
                case 2:
                    initialKey = 243;
                    break;
                case 3:
                    initialKey = 187;
                    break;
                case 4:
                    initialKey = 98;
                    break;
                case 5:
                    initialKey = 153;
                    break;
                case 6:
                    initialKey = 227;
                    break;
                case 7:
                    initialKey = 96;
                    break;
                case 8:
                    initialKey = 204;
                    break;
                case 9:
                    initialKey = 32;
                    break;
                case 10:
                    initialKey = 217;
                    break;
                case 11:
                    initialKey = 239;
                    break;
                case 12:
                    initialKey = 65;
                    break;
                case 13:
                    initialKey = 238;
                    break;
                case 14:
                    initialKey = 244;
                    break;
                case 15:
                    initialKey = 182;
                    break;
                case 16:
                    initialKey = 133;
                    break;
                case 17:
                    initialKey = 135;
                    break;
                case 18:
                    initialKey = 216;
                    break;
                case 19:
                    initialKey = 83;
                    break;
                case 20:
                    initialKey = 36;
                    break;
                case 21:
                    initialKey = 46;
                    break;
                case 22:
                    initialKey = 149;
                    break;
                case 23:
                    initialKey = 252;
                    break;
                case 24:
                    initialKey = 185;
                    break;
                case 25:
                    initialKey = 44;
                    break;
                case 26:
                    initialKey = 38;
                    break;
                case 27:
                    initialKey = 108;
                    break;
                case 28:
                    initialKey = 1;
                    break;
                case 29:
                    initialKey = 209;
                    break;
                case 30:
                    initialKey = 179;
                    break;
                case 31:
                    initialKey = 166;
                    break;
                case 32:
                    initialKey = 229;
                    break;
                case 33:
                    initialKey = 107;
                    break;
                case 34:
                    initialKey = 54;
                    break;
                case 35:
                    initialKey = 189;
                    break;
                case 36:
                    initialKey = 234;
                    break;
                case 37:
                    initialKey = 42;
                    break;
                case 38:
                    initialKey = 173;
                    break;
                case 39:
                    initialKey = 160;
                    break;
                case 40:
                    initialKey = 251;
                    break;
                case 41:
                    initialKey = 68;
                    break;
                case 42:
                    initialKey = 125;
                    break;
                case 43:
                    initialKey = 220;
                    break;
                case 44:
                    initialKey = 119;
                    break;
                case 45:
                    initialKey = 136;
                    break;
                case 46:
                    initialKey = 57;
                    break;
                case 47:
                    initialKey = 235;
                    break;
                case 48:
                    initialKey = 232;
                    break;
                case 49:
                    initialKey = 123;
                    break;
                case 50:
                    initialKey = 14;
                    break;
                case 51:
                    initialKey = 48;
                    break;
                case 52:
                    initialKey = 228;
                    break;
                case 53:
                    initialKey = 7;
                    break;
                case 54:
                    initialKey = 0;
                    break;
                case 55:
                    initialKey = 218;
                    break;
                case 56:
                    initialKey = 246;
                    break;
                case 57:
                    initialKey = 210;
                    break;
                case 58:
                    initialKey = 105;
                    break;
                case 59:
                    initialKey = 249;
                    break;
                case 60:
                    initialKey = 124;
                    break;
                case 61:
                    initialKey = 245;
                    break;
                case 62:
                    initialKey = 198;
                    break;
                case 63:
                    initialKey = 33;
                    break;
                case 64:
                    initialKey = 66;
                    break;
                case 65:
                    initialKey = 142;
                    break;
                case 66:
                    initialKey = 242;
                    break;
                case 67:
                    initialKey = 230;
                    break;
                case 68:
                    initialKey = 39;
                    break;
                case 69:
                    initialKey = 117;
                    break;
                case 70:
                    initialKey = 19;
                    break;
                case 71:
                    initialKey = 157;
                    break;
                case 72:
                    initialKey = 78;
                    break;
                case 73:
                    initialKey = 6;
                    break;
                case 74:
                    initialKey = 60;
                    break;
                case 75:
                    initialKey = 5;
                    break;
                case 76:
                    initialKey = 134;
                    break;
                case 77:
                    initialKey = 22;
                    break;
                case 78:
                    initialKey = 82;
                    break;
                case 79:
                    initialKey = 8;
                    break;
                case 80:
                    initialKey = 170;
                    break;
                case 81:
                    initialKey = 223;
                    break;
                case 82:
                    initialKey = 109;
                    break;
                case 83:
                    initialKey = 95;
                    break;
                case 84:
                    initialKey = 88;
                    break;
                case 85:
                    initialKey = 94;
                    break;
                case 86:
                    initialKey = 99;
                    break;
                case 87:
                    initialKey = 114;
                    break;
                case 88:
                    initialKey = 184;
                    break;
                case 89:
                    initialKey = 64;
                    break;
                case 90:
                    initialKey = 34;
                    break;
                case 91:
                    initialKey = 171;
                    break;
                case 92:
                    initialKey = 181;
                    break;
                case 93:
                    initialKey = 180;
                    break;
                case 94:
                    initialKey = 183;
                    break;
                case 95:
                    initialKey = 102;
                    break;
                case 96:
                    initialKey = 148;
                    break;
                case 97:
                    initialKey = 58;
                    break;
                case 98:
                    initialKey = 197;
                    break;
                case 99:
                    initialKey = 178;
                    break;
                case 100:
                    initialKey = 231;
                    break;
                case 101:
                    initialKey = 59;
                    break;
                case 102:
                    initialKey = 27;
                    break;
                case 103:
                    initialKey = 16;
                    break;
                case 104:
                    initialKey = 29;
                    break;
                case 105:
                    initialKey = 186;
                    break;
                case 106:
                    initialKey = 150;
                    break;
                case 107:
                    initialKey = 155;
                    break;
                case 108:
                    initialKey = 141;
                    break;
                case 109:
                    initialKey = 176;
                    break;
                case 110:
                    initialKey = 143;
                    break;
                case 111:
                    initialKey = 37;
                    break;
                case 112:
                    initialKey = 195;
                    break;
                case 113:
                    initialKey = 111;
                    break;
                case 114:
                    initialKey = 213;
                    break;
                case 115:
                    initialKey = 144;
                    break;
                case 116:
                    initialKey = 190;
                    break;
                case 117:
                    initialKey = 130;
                    break;
                case 118:
                    initialKey = 162;
                    break;
                case 119:
                    initialKey = 50;
                    break;
                case 120:
                    initialKey = 21;
                    break;
                case 121:
                    initialKey = 193;
                    break;
                case 122:
                    initialKey = 159;
                    break;
                case 123:
                    initialKey = 20;
                    break;
                case 124:
                    initialKey = 112;
                    break;
                case 125:
                    initialKey = 106;
                    break;
                case 126:
                    initialKey = 215;
                    break;
                case 127:
                    initialKey = 168;
                    break;
                case 128:
                    initialKey = 122;
                    break;
                case 129:
                    initialKey = 92;
                    break;
                case 130:
                    initialKey = 206;
                    break;
                case 131:
                    initialKey = 237;
                    break;
                case 132:
                    initialKey = 17;
                    break;
                case 133:
                    initialKey = 52;
                    break;
                case 134:
                    initialKey = 188;
                    break;
                case 135:
                    initialKey = 167;
                    break;
                case 136:
                    initialKey = 214;
                    break;
                case 137:
                    initialKey = 233;
                    break;
                case 138:
                    initialKey = 26;
                    break;
                case 139:
                    initialKey = 199;
                    break;
                case 140:
                    initialKey = 81;
                    break;
                case 141:
                    initialKey = 67;
                    break;
                case 142:
                    initialKey = 236;
                    break;
                case 143:
                    initialKey = 137;
                    break;
                case 144:
                    initialKey = 91;
                    break;
                case 145:
                    initialKey = 71;
                    break;
                case 146:
                    initialKey = 79;
                    break;
                case 147:
                    initialKey = 152;
                    break;
                case 148:
                    initialKey = 219;
                    break;
                case 149:
                    initialKey = 196;
                    break;
                case 150:
                    initialKey = 174;
                    break;
                case 151:
                    initialKey = 191;
                    break;
                case 152:
                    initialKey = 224;
                    break;
                case 153:
                    initialKey = 158;
                    break;
                case 154:
                    initialKey = 70;
                    break;
                case 155:
                    initialKey = 225;
                    break;
                case 156:
                    initialKey = 100;
                    break;
                case 157:
                    initialKey = 120;
                    break;
                case 158:
                    initialKey = 201;
                    break;
                case 159:
                    initialKey = 89;
                    break;
                case 160:
                    initialKey = 93;
                    break;
                case 161:
                    initialKey = 207;
                    break;
                case 162:
                    initialKey = 11;
                    break;
                case 163:
                    initialKey = 73;
                    break;
                case 164:
                    initialKey = 13;
                    break;
                case 165:
                    initialKey = 240;
                    break;
                case 166:
                    initialKey = 255;
                    break;
                case 167:
                    initialKey = 110;
                    break;
                case 168:
                    initialKey = 53;
                    break;
                case 169:
                    initialKey = 163;
                    break;
                case 170:
                    initialKey = 132;
                    break;
                case 171:
                    initialKey = 85;
                    break;
                case 172:
                    initialKey = 62;
                    break;
                case 173:
                    initialKey = 101;
                    break;
                case 174:
                    initialKey = 56;
                    break;
                case 175:
                    initialKey = 118;
                    break;
                case 176:
                    initialKey = 23;
                    break;
                case 177:
                    initialKey = 226;
                    break;
                case 178:
                    initialKey = 212;
                    break;
                case 179:
                    initialKey = 175;
                    break;
                case 180:
                    initialKey = 202;
                    break;
                case 181:
                    initialKey = 45;
                    break;
                case 182:
                    initialKey = 241;
                    break;
                case 183:
                    initialKey = 253;
                    break;
                case 184:
                    initialKey = 86;
                    break;
                case 185:
                    initialKey = 115;
                    break;
                case 186:
                    initialKey = 25;
                    break;
                case 187:
                    initialKey = 161;
                    break;
                case 188:
                    initialKey = 121;
                    break;
                case 189:
                    initialKey = 140;
                    break;
                case 190:
                    initialKey = 128;
                    break;
                case 191:
                    initialKey = 104;
                    break;
                case 192:
                    initialKey = 205;
                    break;
                case 193:
                    initialKey = 97;
                    break;
                case 194:
                    initialKey = 15;
                    break;
                case 195:
                    initialKey = 139;
                    break;
                case 196:
                    initialKey = 69;
                    break;
                case 197:
                    initialKey = 55;
                    break;
                case 198:
                    initialKey = 208;
                    break;
                case 199:
                    initialKey = 40;
                    break;
                case 200:
                    initialKey = 126;
                    break;
                case 201:
                    initialKey = 203;
                    break;
                case 202:
                    initialKey = 18;
                    break;
                case 203:
                    initialKey = 151;
                    break;
                case 204:
                    initialKey = 164;
                    break;
                case 205:
                    initialKey = 63;
                    break;
                case 206:
                    initialKey = 47;
                    break;
                case 207:
                    initialKey = 247;
                    break;
                case 208:
                    initialKey = 72;
                    break;
                case 209:
                    initialKey = 2;
                    break;
                case 210:
                    initialKey = 113;
                    break;
                case 211:
                    initialKey = 35;
                    break;
                case 212:
                    initialKey = 61;
                    break;
                case 213:
                    initialKey = 49;
                    break;
                case 214:
                    initialKey = 169;
                    break;
                case 215:
                    initialKey = 177;
                    break;
                case 216:
                    initialKey = 221;
                    break;
                case 217:
                    initialKey = 127;
                    break;
                case 218:
                    initialKey = 146;
                    break;
                case 219:
                    initialKey = 3;
                    break;
                case 220:
                    initialKey = 51;
                    break;
                case 221:
                    initialKey = 154;
                    break;
                case 222:
                    initialKey = 12;
                    break;
                case 223:
                    initialKey = 211;
                    break;
                case 224:
                    initialKey = 194;
                    break;
                case 225:
                    initialKey = 43;
                    break;
                case 226:
                    initialKey = 147;
                    break;
                case 227:
                    initialKey = 254;
                    break;
                case 228:
                    initialKey = 24;
                    break;
                case 229:
                    initialKey = 80;
                    break;
                case 230:
                    initialKey = 90;
                    break;
                case 231:
                    initialKey = 192;
                    break;
                case 232:
                    initialKey = 131;
                    break;
                case 233:
                    initialKey = 250;
                    break;
                case 234:
                    initialKey = 156;
                    break;
                case 235:
                    initialKey = 84;
                    break;
                case 236:
                    initialKey = 172;
                    break;
                case 237:
                    initialKey = 9;
                    break;
                case 238:
                    initialKey = 116;
                    break;
                case 239:
                    initialKey = 10;
                    break;
                case 240:
                    initialKey = 75;
                    break;
                case 241:
                    initialKey = 222;
                    break;
                case 242:
                    initialKey = 77;
                    break;
                case 243:
                    initialKey = 28;
                    break;
                case 244:
                    initialKey = 129;
                    break;
                case 245:
                    initialKey = 41;
                    break;
                case 246:
                    initialKey = 248;
                    break;
                case 247:
                    initialKey = 4;
                    break;
                case 248:
                    initialKey = 138;
                    break;
                case 249:
                    initialKey = 87;
                    break;
                case 250:
                    initialKey = 30;
                    break;
                case 251:
                    initialKey = 200;
                    break;
                case 252:
                    initialKey = 76;
                    break;
                case 253:
                    initialKey = 31;
                    break;
                case 254:
                    initialKey = 103;
                    break;
                case 255:
                    initialKey = 145;
                    break;
            }
            int key = (key2 & 0xFF) - initialKey;
            if (key < 0) {
                key += 256;
            }
            int attrKey = (((key2 & 0xFFFF) >>> 8) - initialKey);
            if (attrKey < 0) {
                attrKey += 256;
            }
            for (int i = 0; i < data.length;) {
                if (i % 2 == 0) {
                    data[i] ^= key;
                    key = (((key >>> 3) | (key << 5)) ^ data[i]) & 0xFF;
                } else {
                    data[i] ^= attrKey;
                    attrKey = (((attrKey >>> 3) | (attrKey << 5)) ^ data[i]) & 0xFF;
                }
                i++;
            }
            decodedStrings[index] = new String(data).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Removes the per-position mask from one entry of the packed string table.
     */
    private static String unmaskChunk(String chunk, int chunkKey) {
        char[] chars = chunk.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (chunkKey ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    private static String[] encodedStrings;
    private static String[] decodedStrings;

    static {
        // the packed table is a sequence of length-prefixed entries in two segments
        String[] strings = new String[73];
        int index = 0;
        String segment = "";
        int segmentLength = "".length();
        int chunkLength = '\u0003';
        int pos = -1;
        while (segmentLength > 0) {
            pos++;
            strings[index++] = unmaskChunk(segment.substring(pos, pos + chunkLength), 55);
            if ((pos += chunkLength) >= segmentLength) {
                break;
            }
            chunkLength = segment.charAt(pos);
        }

        segment = "";
        segmentLength = "".length();
        chunkLength = '$';
        pos = -1;
        while (segmentLength > 0) {
            pos++;
            strings[index++] = unmaskChunk(segment.substring(pos, pos + chunkLength), 21);
            if ((pos += chunkLength) >= segmentLength) {
                break;
            }
            chunkLength = segment.charAt(pos);
        }

        encodedStrings = strings;
        decodedStrings = new String[73];

        log = LoggerFactory.getLogger(decodeString(12301, -30382));
        diagnostics = DiagnosticLog.create(decodeString(12296, 28570), decodeString(12310, -24137), decodeString(12350, -11084));
        emptyBuffer = ByteBuffer.allocate(0);
    }

}
