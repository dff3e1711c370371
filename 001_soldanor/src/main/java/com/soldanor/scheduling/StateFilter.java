package com.soldanor.scheduling;

import com.soldanor.session2.EndReason;
import com.soldanor.subscriptions.StreamState;

/** A state of a stream: its phase and, for a timed-out stream, why it ended. */
public final class StateFilter {

    public final StreamState phase;
    public final EndReason cause;

    public StateFilter(StreamState phase) {
        this(phase, null);
    }

    public StateFilter(StreamState phase, EndReason cause) {
        this.phase = phase;
        this.cause = cause;
    }

    /** A request status of this kind, made by no requester. */
    public com.soldanor.session.scheduling.RequestStatus toStatus() {
        return new com.soldanor.session.scheduling.RequestStatus(this, null, toString());
    }

    @Override
    public String toString() {
        return cause == null ? phase.toString() : phase + "(" + cause + ")";
    }
}
