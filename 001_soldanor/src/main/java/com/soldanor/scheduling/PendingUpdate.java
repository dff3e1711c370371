package com.soldanor.scheduling;

import com.soldanor.data.ItemUpdate;

/** A message waiting for its turn in its sequence, until the time it may wait no longer. */
class PendingUpdate {

    ItemUpdate update;
    boolean itemLost;
    long expiresAt;

    int getSequence() {
        return update.getSequence();
    }
}
