package com.soldanor.push.delivery;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.push.Status;

/**
 * Where the updates of a subscribed item go once numbered: the encoder of the session's stream.
 * Each update and status comes with its progressive number.
 */
public abstract class UpdateOutput {

    /**
     * Sends an update.
     *
     * @param update the content
     * @param mode the mode it is sent in
     * @param sequence its progressive number
     * @param realtime whether it goes out as soon as possible
     * @param viewport the position in the client's view, or -1
     * @param snapshot whether it belongs to the snapshot
     * @param directPush whether it bypasses the session's buffers
     */
    public abstract void sendUpdate(Object update, Mode mode, long sequence, boolean realtime, int viewport,
            boolean snapshot, boolean directPush);

    /** Sends a status notice, numbered like an update. */
    public abstract void sendStatus(long sequence, Status status);
}
