package com.soldanor.jms_extender.connection;

import javax.jms.Connection;

/**
 * Listener that is notified when the status of the Connection changes.
 */
public interface StateListener {

    /**
     * Receives notifications about the state of the status of the Connection.
     * 
     * @param state
     *            The state of the Connection.
     * @param cnx
     *            The JMS connection.
     */
    public void notifyStateConnection(ConnectionStatus state, Connection cnx);

    /**
     * Receives notifications about the state of the status of the Connection.
     * 
     * @param state
     *            The state of the Connection.
     */
    public void notifyState(ConnectionStatus state);
}
