package com.soldanor.session.listener;

import com.soldanor.internal.session.SessionController;
import com.soldanor.protocol.ConnectionException;
import com.soldanor.session.SessionListener;

/**
 * The listener a session's controller starts the session with: when the keep-alive time passes
 * and the session's request is no longer open, the session is stopped; the next listener, if any,
 * is told as well.
 */
public class SessionHandler implements SessionListener {

    private final SessionController owner;
    private final TimeoutListener next;

    public SessionHandler(SessionController owner, TimeoutListener next) {
        if (!AssertionState.assertionsDisabled && owner == null) {
            throw new AssertionError();
        }
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onTimeout(long timeout) {
        if (!owner.isReady()) {
            try {
                owner.stop(false);
            } catch (ConnectionException e) {
                // stopped before: the session is to be removed, which its manager does
            }
        }
        if (next != null) {
            next.onTimeout(timeout);
        }
    }
}
