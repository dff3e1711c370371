package com.soldanor.map;

import com.soldanor.scheduler.BaseTask;
import com.soldanor.scheduler.future.ContextAwareFuture;

/**
 * Runs a forced unsubscription of a table on its host and resolves the future of the caller,
 * also when the unsubscription fails.
 */
class UnsubscribeTask extends BaseTask {

    private final WeakTableInfo info;
    private final SubscriptionRequest listener;
    private final ContextAwareFuture<Void> future;

    UnsubscribeTask(WeakTableInfo info, SubscriptionRequest listener, ContextAwareFuture<Void> future) {
        this.info = info;
        this.listener = listener;
        this.future = future;
    }

    @Override
    public void execute() {
        try {
            listener.unsubscribe(info);
            future.resolve(null);
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
    }
}
