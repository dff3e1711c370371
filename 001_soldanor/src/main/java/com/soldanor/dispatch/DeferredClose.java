package com.soldanor.dispatch;

// Replays a recorded close on the queue's listener
class DeferredClose implements Runnable {

    final ResultSlot owner;

    DeferredClose(ResultSlot owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TaskQueue.getContext(owner.owner).onClose();
    }
}
