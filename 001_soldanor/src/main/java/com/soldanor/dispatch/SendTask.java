/*
 * Runnable that, when run, sends its stored request under its session name through the dispatch
 * context of the queue reached through its ResultSlot's owner.
 */
package com.soldanor.dispatch;

import com.soldanor.subscriptions.ErrorCodes;

class SendTask implements Runnable {
    final ResultSlot owner;
    final ErrorCodes request;
    final String sessionName;
    
    SendTask(ResultSlot owner, ErrorCodes request, String sessionName) {
        this.owner = owner;
        this.request = request;
        this.sessionName = sessionName;
    }
    
    @Override
    public void run() {
        TaskQueue.getContext(this.owner.owner).send(this.request, this.sessionName);
    }
}
