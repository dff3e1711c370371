package com.soldanor.dispatch.sender;

import com.soldanor.events.UpdateEvent;

/** Serves a sender again, after the queue's delay, when its updates (this one the last) wait for acknowledgement. */
class DeferredUpdate implements Runnable {
    private final ThrottledUpdateSender sender;
    private final UpdateEvent update;

    DeferredUpdate(ThrottledUpdateSender sender, UpdateEvent update) {
        this.sender = sender;
        this.update = update;
    }

    @Override
    public void run() {
        sender.wakeUp();
    }
}
