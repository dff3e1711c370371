package com.soldanor.push.delivery;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.push.Status;

/**
 * The base implementation of the {@link UpdateSink sink} adding to the
 * updates a progressive sequence number. Assigned together with the sequence
 * number a raw content update will be forwarded to an output immediately.
 */
public class SequencedForwarder implements UpdateSink {

    private static int[] scratch;

    static {
        if (getScratch() != null) setScratch(new int[3]);
    }

    /**
     * The last sequence number assigned
     */
    private long sequence = 0;

    @Override
    public int offer(UpdateOutput output, Object potential, boolean realtime, boolean messageSubscription) {
        if (!SequencedForwarder.assertionsDisabled && realtime) throw new AssertionError();
        if (!SequencedForwarder.assertionsDisabled && !messageSubscription) throw new AssertionError();
        // not expected to be reached when assertions are enabled
        if (!SequencedForwarder.assertionsDisabled) throw new AssertionError();

        sendRaw(output, potential, realtime, -1, false, false);
        return -1;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Forwards the status to a non batched output, together with the next
     * available sequence number.
     *
     * @param output is the actual (non batched) output
     * @param status the metadata
     */
    @Override
    public synchronized void forward(UpdateOutput output,
                                     Status status,
                                     boolean realtime) {
        if (!SequencedForwarder.assertionsDisabled && realtime) throw new AssertionError();
        
        output.sendStatus(sequence + 1, status);
    }

    /**
     * Sends a raw update using a non batched output and the next sequence
     * number.
     *
     * @param output is the actual (non batched) output
     * @param status the message to send
     */
    public synchronized void sendRaw(UpdateOutput output,
                                     Object status,
                                     boolean realtime, int viewport, boolean snapshot, boolean directPush) {
        if (!SequencedForwarder.assertionsDisabled && realtime) throw new AssertionError();
        
        output.sendUpdate(status,
                                 Mode.RAW,
                                 ++sequence,
                                 realtime, viewport, snapshot, directPush);
    }

    public static void setScratch(int[] scratch) {
        SequencedForwarder.scratch = scratch;
    }

    public static int[] getScratch() {
        return scratch;
    }

    static final boolean assertionsDisabled = !SequencedForwarder.class.desiredAssertionStatus();
}
