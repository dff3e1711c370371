package com.soldanor.push.delivery;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.ItemUpdate;
import com.soldanor.map.errors.DeliveryException;
import com.soldanor.push.Status;

import java.util.Map;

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

    /** Whether the values of a MERGE item are cleaned (fields without value dropped) before their first delivery. */
    public static boolean cleanOnSwitch = true;

    /** The numbers the delivery in progress takes: from the first to the next, excluded */
    private long firstSequence;
    private long nextSequence;

    /** Marks the numbers that the coming sends take: first to next, excluded. */
    public synchronized void markSequence(long first, long next, boolean realtime) {
        this.firstSequence = first;
        this.nextSequence = next;
    }

    /**
     * Sends an update numbered within the marked range.
     *
     * @throws DeliveryException if the number is outside the marked range (a stale delivery)
     */
    public void send(Object update, Mode mode, long sequence, boolean realtime, boolean snapshot, boolean directPush)
            throws DeliveryException, ItemUpdate {
        synchronized (this) {
            if (sequence < firstSequence || sequence >= nextSequence) {
                throw new DeliveryException("sequence " + sequence + " outside " + firstSequence + ".." + nextSequence);
            }
        }
        sendUpdate(update, mode, sequence, realtime, -1, snapshot, directPush);
    }

    /** Drops the fields that have no value. */
    public void clean(Map values) {
        values.values().removeIf(v -> v == null);
    }
}
