package com.soldanor.snapshot;

import com.soldanor.session.subscription.Subscription;

/** Told of the subscriptions of a resource: added, removed, failed, and the updates of their snapshots. */
public interface SnapshotEventListener {
    void onAdded(Subscription sub);

    void onRemoved(Subscription sub);

    void onFailed(Subscription sub);

    void onUpdateStarted(Subscription sub);

    void onUpdateEnded(Subscription sub);
}
