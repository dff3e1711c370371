package com.soldanor.listener;

import com.soldanor.core.ConnectionRegistry;
import com.soldanor.core.log.ConnectionLog;
import com.soldanor.server.connection.LimitExceededException;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * The handling of an accepted connection moved off the accept thread (e.g. because its PROXY
 * header has to be read first): it runs on a pool thread with the connection's registry entry.
 */
class DeferredConnectionTask implements Runnable {
    private final SocketAcceptor acceptor;
    private final ConnectionRegistry.Entry entry;
    private final String name;
    private final SocketChannel channel;
    private final ConnectionLog log;

    DeferredConnectionTask(SocketAcceptor acceptor, ConnectionRegistry.Entry entry, String name,
            SocketChannel channel, ConnectionLog log) {
        this.acceptor = acceptor;
        this.entry = entry;
        this.name = name;
        this.channel = channel;
        this.log = log;
    }

    @Override
    public void run() {
        ConnectionRegistry.INSTANCE.resume(entry);
        try {
            SocketAcceptor.runHandleConnection(acceptor, channel, log);
        } catch (LimitExceededException e) {
            log.warn(name + " " + e.getMessage());
            try {
                channel.close();
            } catch (IOException ignored) {
                // closed anyway
            }
            ConnectionRegistry.INSTANCE.unregister();
        }
    }
}
