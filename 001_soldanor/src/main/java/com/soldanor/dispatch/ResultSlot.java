/*
 * Acts as a listener bound to one index of a TaskQueue. Drop, close, message and flag callbacks
 * are not acted on at once; each becomes a task object stored at this slot's index in the queue's
 * task array, while holding the queue's monitor. Open and error callbacks are ignored, and
 * readiness and completion always report false. A later callback replaces whatever task the slot
 * held before, so only the most recent call is kept.
 */
package com.soldanor.dispatch;

import com.soldanor.session.client.ClientContext;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.data.store.FieldValue;

// Records listener calls as tasks in the owning queue's slot
class ResultSlot implements ChannelListener {
    
    final TaskQueue owner;

    /**
     * Position in the owner's task array that every recorded call writes to, so it must lie within
     * that array's bounds.
     */
    final int index;
    
    ResultSlot(TaskQueue owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public void onOpen(ClientContext client) {
        // discard
    }
    
    @Override
    public void onError(FieldValue reqId, String code) {
        // discard
    }
    
    @Override
    public boolean isReady() {
        return false;
    }
    
    @Override
    public boolean isDone() {
        return false;
    }
    
    @Override
    public void onDrop(String errorCode) {
        synchronized (this.owner) {
            TaskQueue.getTasks(this.owner)[this.index] = new DeferredDrop(this, errorCode);
        }
    }
    
    @Override
    public void onClose() {
        synchronized (this.owner) {
            TaskQueue.getTasks(this.owner)[this.index] = new DeferredClose(this);
        }
    }
    
    @Override
    public void onMessage(ErrorCodes msgType, String field) {
        synchronized (this.owner) {
            TaskQueue.getTasks(this.owner)[this.index] = new SendTask(this, msgType, field);
        }
    }
    
    @Override
    public void onForward(String forward, ErrorCodes msgType, String field) {
        // The forward argument is dropped, so a forwarded message is recorded exactly like a
        // direct one.
        onMessage(msgType, field);
    }
    
    @Override
    public void onFlag(String key, boolean forced) {
        synchronized (this.owner) {
            TaskQueue.getTasks(this.owner)[this.index] = new DeferredCall(this, key, forced);
        }        
    }
}
