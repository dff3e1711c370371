/*
 * Delivers the merged values held by a MergeBuffer to the target output as a single merge-mode
 * update. flush reads the pending flag, the values and the sequence under the buffer's lock and
 * marks the sequence range there. It sends a copy of the values after the lock is released, so the
 * buffer is not held during delivery.
 */
package com.soldanor.push.delivery;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.errors.DeliveryException;
import com.soldanor.map.ItemUpdate;
import com.soldanor.push.Status;

import java.util.HashMap;

class PendingMerge extends DeliveryTask {

    final MergeBuffer owner;

    /**
     * Creates a new task delivering the values held by the owner.
     *
     * @param owner the buffer whose values are delivered
     * @param output the sink of all updates
     * @param status the metadata
     */
    public PendingMerge(MergeBuffer owner, UpdateOutput output, Status status) {
        super(output, status);
        this.owner = owner;
    }

    @Override
    public void flush() {
        HashMap update = null;
        boolean hasValue = false;
        long nextSeq = 0;

        synchronized (owner) {
            if (MergeBuffer.isPending(owner)) {
                // With cleanOnSwitch on, the target cleans a buffer's values at most once, since
                // the cleaned flag is set right after the call.
                if (UpdateOutput.cleanOnSwitch
                        && !MergeBuffer.isCleaned(owner)) {
                    // clean the values only once
                    target.clean(MergeBuffer.getValues(owner));
                    MergeBuffer.setCleaned(owner, true);
                }

                update = (HashMap) MergeBuffer.getValues(owner).clone();
                // Read after the clean step, so it is already true on the flush that performs the
                // clean.
                hasValue = MergeBuffer.isCleaned(owner);
                nextSeq = MergeBuffer.getSequence(owner);

                target.markSequence(nextSeq, MergeBuffer.getSequence(owner) + 1, realtime);

            } else {
                // Nothing is pending, so the range starts and ends one past the current sequence,
                // as in (6, 6) for sequence 5, and nothing is sent.
                target.markSequence(MergeBuffer.getSequence(owner) + 1, MergeBuffer.getSequence(owner) + 1, realtime);
            }
        }

        try {
            if (update != null) {
                target.send(update,
                                       Mode.MERGE,
                                       nextSeq,
                                       realtime,
                                       true,
                                       hasValue);
            }
        } catch (DeliveryException ex) {
            // ignored
        } catch (ItemUpdate ex) {
            // Delivery exceptions are dropped silently; item update failures are logged with their
            // cause.
            DeliveryLog.logger.error(ex.getMessage() + ":", ex.getCause());
        }
    }
}
