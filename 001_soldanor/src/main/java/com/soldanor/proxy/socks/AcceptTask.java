package com.soldanor.proxy.socks;

import com.soldanor.core.Schedulers;

/**
 * A task carried out for an {@link Acceptor}.
 */
abstract class AcceptTask {

    final Acceptor wrapper;

    final boolean forced;

    final Schedulers schedulers;

    AcceptTask(Acceptor wrapper, boolean forced, Schedulers schedulers) {
        this.wrapper = wrapper;
        this.forced = forced;
        this.schedulers = schedulers;
    }

    public abstract void perform();

    /** Whether the task waits in its acceptor's queue instead of running at once. */
    public boolean isDeferred() {
        return false;
    }
}
