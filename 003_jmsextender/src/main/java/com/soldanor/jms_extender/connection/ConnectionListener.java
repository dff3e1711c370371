package com.soldanor.jms_extender.connection;

import javax.jms.Connection;

/**
 * Listener that is notified when a the underlying JMS connection state changes
 * to either open or closed.
 */

public interface ConnectionListener {

    /**
     * Invoked when the JMS <code>Connection</code> has been opened.
     *
     * @param cnxs
     *            The newly-opened <code>Connection</code>.
     */
    public void onConnect(Connection cnxs);

    /**
     * Invoked on disconnection.
     */
    public void onDisconnect();
}
