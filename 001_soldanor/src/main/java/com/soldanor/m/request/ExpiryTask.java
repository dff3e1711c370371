/*
 * One-shot task on the context timer: execute terminates the session as expired and sets fired, as
 * cancellation does.
 */
package com.soldanor.m.request;

import com.soldanor.concurrent.DelayedTask;
import com.soldanor.engine.session.Reasons;

/** Closes a session when its time to live is over. */
class ExpiryTask extends DelayedTask {
    private final SessionBinder owner;
    private final String sessionId;
    private volatile boolean fired;

    ExpiryTask(SessionBinder owner, String sessionId) {
        super(SessionBinder.getContext().timer, false);
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public long computeNextRun() {
        // Once fired, -1 stops rescheduling.
        return fired ? -1L : getNextRun();
    }

    @Override
    public void execute() {
        fired = true;
        SessionBinder.getContext().sessions.terminate(sessionId, Reasons.EXPIRED.toReason(), false, true);
    }

    @Override
    public void onCancelled() {
        fired = true;
    }
}
