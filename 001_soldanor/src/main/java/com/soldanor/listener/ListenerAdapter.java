/*
 * Exposes one listener to monitoring and control, reading its name, interface and secure flag from
 * the acceptor's config, and its port from the bound server channel when there is one. getLoad
 * counts the registry's connections on that port. close() sets the closed flag, then unregisters
 * the MBean, then closes the server channel and then the selector; ServerMonitor polls isClosed()
 * to stop watching the keystore.
 */
package com.soldanor.listener;

import com.soldanor.core.ConnectionRegistry;
import com.soldanor.metrics.MBeanLocator;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

/**
 * The monitoring and control face of a listener: its load, and {@link #close()}, which closes its
 * server socket and selector so that its accept thread ends.
 */
public class ListenerAdapter implements ListenerAdapterMBean {
    private final SocketAcceptor acceptor;
    private volatile boolean closed;

    public ListenerAdapter(SocketAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    @Override
    public String getName() {
        return acceptor.config.name;
    }

    @Override
    public int getPort() {
        ServerSocketChannel channel = SocketAcceptor.getServerChannel(acceptor);
        // The channel's local port is the port actually bound, so with a configured port of 0 it
        // shows the one the system picked; before binding the configured port is returned.
        return channel != null ? channel.socket().getLocalPort() : acceptor.config.port;
    }

    public String getServerName() {
        return getName();
    }

    public Integer getLocalPort() {
        return getPort();
    }

    public String getLocalInterface() {
        return acceptor.config.host != null ? acceptor.config.host : "";
    }

    public Boolean getIsSSL() {
        return acceptor.config.secure;
    }

    @Override
    public int getLoad() {
        return ConnectionRegistry.INSTANCE.countOnPort(getPort());
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // The flag is set first, so pollers stop even if a close below fails.
        closed = true;
        MBeanLocator.unregister(this);
        ServerSocketChannel channel = SocketAcceptor.getServerChannel(acceptor);
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            // Failures are only logged at debug, so the selector is still closed after the channel
            // fails to close.
            acceptor.mainLog.debug("closing listener " + getName(), e);
        }
        if (SocketAcceptor.getSelector(acceptor) != null) {
            try {
                SocketAcceptor.getSelector(acceptor).getSelector().close();
            } catch (IOException e) {
                acceptor.mainLog.debug("closing listener " + getName(), e);
            }
        }
    }
}
