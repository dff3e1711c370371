/*
 * Runs one listener's accept loop on its own named thread, passing both semaphores and the
 * acceptor's session manager to it. When the loop ends with a ListenerException or a
 * ClosedSelectorException, the error is logged only if the listener adapter is not yet closed, so
 * exceptions raised by closing the listener pass without a log entry.
 */
package com.soldanor.listener;

import java.nio.channels.ClosedSelectorException;
import java.util.concurrent.Semaphore;

/** The thread of a listener's accept loop; a daemon, it ends when the listener is stopped. */
class AcceptorThread extends Thread {
    private final SocketAcceptor acceptor;
    private final Semaphore bindingSemaphore;
    private final Semaphore socketSemaphore;

    AcceptorThread(SocketAcceptor acceptor, String name, Semaphore bindingSemaphore, Semaphore socketSemaphore) {
        super(name);
        this.acceptor = acceptor;
        this.bindingSemaphore = bindingSemaphore;
        this.socketSemaphore = socketSemaphore;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            SocketAcceptor.runAcceptConnections(acceptor, bindingSemaphore, socketSemaphore,
                    SocketAcceptor.getSessionManager(acceptor));
        } catch (ListenerException e) {
            if (!SocketAcceptor.getListenerAdapter(acceptor).isClosed()) {
                acceptor.mainLog.error(e.getMessage(), e);
            }
        } catch (ClosedSelectorException e) {
            if (!SocketAcceptor.getListenerAdapter(acceptor).isClosed()) {
                acceptor.mainLog.error(getName(), e);
            }
        }
    }
}
