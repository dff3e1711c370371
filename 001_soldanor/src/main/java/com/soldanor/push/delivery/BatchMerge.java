/*
 * Delivers the updates queued by a DistinctBuffer to the target output in distinct mode, followed
 * by an end marker. flush copies the queue and reads the sequence under the buffer's lock, then
 * marks the sequence range on the target. The sends happen after the lock is released, so the
 * buffer is not held during delivery.
 */
package com.soldanor.push.delivery;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.errors.DeliveryException;
import com.soldanor.map.ItemUpdate;
import com.soldanor.push.Status;

import java.util.Iterator;
import java.util.LinkedList;

class BatchMerge extends DeliveryTask {

    final DistinctBuffer owner;

    /**
     * Creates a new task delivering the updates queued by the owner.
     *
     * @param owner the buffer whose queued updates are delivered
     * @param output the sink of all updates
     * @param status the metadata
     */
    public BatchMerge(DistinctBuffer owner, UpdateOutput output, Status status) {
        super(output, status);
        this.owner = owner;
    }

    @Override
    public void flush() {
        LinkedList update = null;
        long nextSeq = 0;
        // Read once, before locking, so the same value decides both whether queued updates are
        // dropped and whether the send loop stops early.
        final int[] scratch = SequencedForwarder.getScratch();

        synchronized (owner) {
            if (!assertionsDisabled && !DistinctBuffer.isBuffering(owner)) throw new AssertionError();
            if (DistinctBuffer.getQueue(owner) != null) {
                // A shallow copy lets the sends below run outside the lock while the buffer goes
                // on changing its live queue.
                update =
                        (LinkedList) DistinctBuffer.getQueue(owner).clone();

                // the queued updates take the sequence numbers preceding the current one
                nextSeq = DistinctBuffer.getSequence(owner) - update.size();
                // When the scratch array is set, the queued updates are dropped and only the end
                // marker is sent, carrying the current sequence number.
                if (scratch != null) {
                    update = null;

                    nextSeq = DistinctBuffer.getSequence(owner);
                }
            } else {
                nextSeq = DistinctBuffer.getSequence(owner);
            }

            // Marks from the first number to be sent up to one past the current one: with sequence
            // 10 and three queued updates this is (7, 11), the updates take 7, 8 and 9, and the
            // end marker takes 10.
            target.markSequence(nextSeq, DistinctBuffer.getSequence(owner) + 1, realtime);
        }

        try {
            if (update != null) {
                for (Iterator iter = update.iterator(); iter.hasNext();) {
                    target.send(iter.next(),
                                           Mode.DISTINCT,
                                           nextSeq++,
                                           realtime,
                                           false,
                                           false);
                    if (scratch != null) {
                        break;
                    }
                }
            }

            // nextSeq has been advanced past each sent update, so the end marker takes the current
            // sequence number.
            target.send(UpdateMarkers.END,
                                   Mode.DISTINCT,
                                   nextSeq,
                                   realtime,
                                   false,
                                   false);
        } catch (DeliveryException ex) {
            // ignored
        } catch (ItemUpdate ex) {
            // Delivery exceptions are dropped silently; item update failures are logged with their
            // cause, and the task ends without retrying.
            DeliveryLog.logger.error(ex.getMessage() + ":", ex.getCause());
        }
    }

    static final boolean assertionsDisabled = !DistinctBuffer.class.desiredAssertionStatus();
}
