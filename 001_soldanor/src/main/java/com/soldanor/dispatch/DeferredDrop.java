package com.soldanor.dispatch;

// Replays a recorded drop on the queue's listener
class DeferredDrop implements Runnable {

    final ResultSlot owner;
    final String errorCode;

    DeferredDrop(ResultSlot owner, String errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        TaskQueue.getContext(owner.owner).onDrop(errorCode);
    }
}
