package com.soldanor.selector;

import com.soldanor.listener.CloseReason;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/** A connection registered in a {@link SelectorLoop}, attached to its selection key. */
public interface Session {
    Socket getSocket();

    /** The object that the close listeners are told about. */
    Object getHandle();

    /** True when the session waited for its key's event longer than allowed, at the given time. */
    boolean checkTimeout(long now);

    void setCloseCause(CloseReason reason);

    void setCloseCause(IOException cause);

    /** Closes the session. */
    void shutdown(Throwable cause, boolean orderly);

    boolean isClosed();

    boolean isGracefullyClosed();

    boolean isClosedByPeer();

    /** Gives the session its key before it is registered again. */
    void setKey(SelectionKey key);

    /** Registers the session's channel in the selector; false if it could not be. */
    boolean register(Selector selector, int ops) throws ClosedChannelException;
}
