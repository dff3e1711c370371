package com.soldanor.listener;

import com.soldanor.proxy.socks.ProxiedAddress;

import java.net.InetAddress;
import java.net.Socket;

/**
 * The context of one accepted connection: the connection, the client's address (from the PROXY
 * header when there was one), the listener's settings and what the protocol layer keeps there.
 */
public class Globals {
    /** Settings of the buffers of every connection. */
    public static final class Config {
        /** Whether a connection keeps its buffers when they are released, to use them again. */
        public volatile boolean retainBuffers;
    }

    public static final Config CONFIG = new Config();

    public final SocketConnection connection;
    public final ProxiedAddress proxiedAddress;
    public final Settings settings;
    private volatile Object attachment;
    private final java.util.concurrent.atomic.AtomicLong bytesRead = new java.util.concurrent.atomic.AtomicLong();

    public Globals(SocketConnection connection, ProxiedAddress proxiedAddress, Settings settings, Object attachment) {
        this.connection = connection;
        this.proxiedAddress = proxiedAddress;
        this.settings = settings;
        this.attachment = attachment;
    }

    /** The client's address: the one of the PROXY header if any, else the socket's peer. */
    public InetAddress getClientAddress() {
        if (proxiedAddress != null) {
            return proxiedAddress.getAddress();
        }
        Socket socket = connection.getSocket();
        return socket.getInetAddress();
    }

    public int getClientPort() {
        if (proxiedAddress != null) {
            return proxiedAddress.getPort();
        }
        return connection.getSocket().getPort();
    }

    /** Counts the request bytes read from the connection. */
    public void addBytesRead(int n) {
        bytesRead.addAndGet(n);
    }

    public long getBytesRead() {
        return bytesRead.get();
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }
}
