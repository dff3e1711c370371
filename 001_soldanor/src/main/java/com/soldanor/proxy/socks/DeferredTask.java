/*
 * A task whose perform step only appends it to the queue of its owner's acceptor, and which always
 * reports itself as deferred.
 */
package com.soldanor.proxy.socks;

import com.soldanor.core.Schedulers;

/**
 * A task that adds itself to the queue of its owner's acceptor.
 */
class DeferredTask extends AcceptTask {

    final AcceptHandler owner;
    
    DeferredTask(
            AcceptHandler owner,
            Acceptor wrapper,
            boolean forced,
            Schedulers schedulers) {
        
        super(wrapper, forced, schedulers);
        this.owner = owner;
    }
    
    @Override
    public void perform() {
        // Uses the owner's acceptor as read at perform time, not the wrapper given to the
        // constructor.
        Acceptor wrapper = owner.acceptor;
        Acceptor.queueOf(wrapper).add(this);
    }
    
    @Override
    public boolean isDeferred() {
        return true;
    }
}
