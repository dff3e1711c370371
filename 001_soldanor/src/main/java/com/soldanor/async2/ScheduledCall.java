/*
 * Holds the call a DelayedTask deferred: its receiver, callees, arguments and execution, captured
 * when the task was built.
 */
package com.soldanor.async2;

import com.soldanor.async.Callee;
import com.soldanor.async.Executor;
import com.soldanor.async.Receiver;

import java.util.TimerTask;

/**
 * Timer task that runs the call a {@link DelayedTask} deferred.
 */
class ScheduledCall extends TimerTask {
    final DelayedTask owner;
    final Receiver ctx;
    final Callee target;
    final Callee retry;
    final Object[] args;
    final Executor executor;

    ScheduledCall(DelayedTask owner, Receiver ctx, Callee target, Callee retry, Object[] args,
            Executor executor) {
        this.owner = owner;
        this.ctx = ctx;
        this.target = target;
        this.retry = retry;
        this.args = args;
        this.executor = executor;
    }

    @Override
    public void run() {
        // TimerTask.run takes no arguments, so every input of the deferred call travels in these
        // fields and goes back to DelayedTask.runDeferred.
        DelayedTask.runDeferred(owner, ctx, target, retry, args, executor);
    }
}
