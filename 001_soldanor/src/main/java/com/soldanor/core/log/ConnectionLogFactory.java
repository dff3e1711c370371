package com.soldanor.core.log;

import com.soldanor.listener.Settings;
import com.soldanor.proxy.socks.ProxiedAddress;

import java.net.Socket;

/** Makes the logs of the connections of one kind (plain or TLS). */
public class ConnectionLogFactory {
    private final com.soldanor.init.Logger2 logger;

    ConnectionLogFactory(com.soldanor.init.Logger2 logger) {
        this.logger = logger;
    }

    /** The log of a connection accepted on a listener; the client is the proxied one if known. */
    public ConnectionLog create(Socket socket, ProxiedAddress proxied, Settings settings) {
        StringBuilder context = new StringBuilder();
        context.append('[').append(settings.name).append("] ");
        if (proxied != null) {
            context.append(proxied);
            context.append(" via ");
        }
        if (socket.getInetAddress() != null) {
            context.append(socket.getInetAddress().getHostAddress()).append(':').append(socket.getPort());
        }
        return new ConnectionLog(logger, context.toString());
    }
}
