/*
 * Every constant is created once when the class loads. forEventType hands back one of those shared
 * instances for a given end reason, so callers reuse filters rather than build new ones.
 */
package com.soldanor.scheduling;

import com.soldanor.session2.EndReason;
import com.soldanor.subscriptions.StreamState;

/**
 * Catalog of {@link StateFilter} objects built on {@link StreamState} values,
 * with one filter per {@link EndReason} on {@link StreamState#TIMEOUT}.
 */
public class StreamStatuses {
    /**
     * True when assertions are off for this class, which decides whether the default branch of
     * forEventType throws.
     */
    static final boolean assertionsDisabled = !StreamStatuses.class.desiredAssertionStatus();

    public static final StateFilter ACTIVE_STATE = new StateFilter(StreamState.ACTIVE_STATE);

    public static final StateFilter PENDING_STATE = new StateFilter(StreamState.PENDING_STATE);

    public static final StateFilter STOPPED = new StateFilter(StreamState.STOPPED);

    public static final StateFilter ERROR = new StateFilter(StreamState.ERROR);

    public static final StateFilter RECONNECTING = new StateFilter(StreamState.RECONNECTING);

    public static final StateFilter READY = new StateFilter(StreamState.READY);

    /**
     * Built from the state alone; the six constants that follow each add one EndReason to this
     * same TIMEOUT state.
     */
    public static final StateFilter TIMEOUT = new StateFilter(StreamState.TIMEOUT);

    public static final StateFilter CREATE = new StateFilter(StreamState.TIMEOUT, EndReason.CREATE);

    public static final StateFilter POLL = new StateFilter(StreamState.TIMEOUT, EndReason.POLL);

    public static final StateFilter LENGTH = new StateFilter(StreamState.TIMEOUT, EndReason.LENGTH);

    public static final StateFilter HEARTBEAT = new StateFilter(StreamState.TIMEOUT, EndReason.HEARTBEAT);

    public static final StateFilter EXPIRY = new StateFilter(StreamState.TIMEOUT, EndReason.EXPIRY);

    public static final StateFilter FORCE = new StateFilter(StreamState.TIMEOUT, EndReason.FORCE);

    public static final StateFilter OPEN = new StateFilter(StreamState.OPEN);

    public static final StateFilter CLOSING = new StateFilter(StreamState.CLOSING);

    public static final StateFilter DISCONNECTED = new StateFilter(StreamState.DISCONNECTED);

    public static final StateFilter REJECTED = new StateFilter(StreamState.REJECTED);

    public static final StateFilter CLEARED = new StateFilter(StreamState.CLEARED);

    public static final StateFilter SUSPENDED = new StateFilter(StreamState.SUSPENDED);

    /**
     * Maps each of the six listed EndReason values to its constant, so POLL yields the POLL
     * filter. Any other value throws AssertionError when assertions are enabled and returns null
     * when they are off, so callers must expect null then. A null cause throws
     * NullPointerException from the switch itself.
     */
    public static final StateFilter forEventType(EndReason cause) {
        switch (cause) {
            case CREATE:
                return CREATE;
            case POLL:
                return POLL;
            case LENGTH:
                return LENGTH;
            case HEARTBEAT:
                return HEARTBEAT;
            case EXPIRY:
                return EXPIRY;
            case FORCE:
                return FORCE;
            default:
                if (!assertionsDisabled) throw new AssertionError();
                return null;
        }
    }
}
