package com.soldanor.dispatch;

// Replays a recorded flag call on the queue's listener
class DeferredCall implements Runnable {
    
    final ResultSlot owner;

    final String key;
    final boolean forced;

    DeferredCall(ResultSlot owner, String key, boolean forced) {
        this.owner = owner;
        this.key = key;
        this.forced = forced;
    }
    
    @Override
    public void run() {
        TaskQueue.getContext(owner.owner).onFlag(key, forced);    
    }
}
