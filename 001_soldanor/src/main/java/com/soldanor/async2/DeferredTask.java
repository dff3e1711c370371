/*
 * Runs an intercepted call that a GuardedTask handed to its ConnectionHost. When the host runs it,
 * it closes the GuardedTask's log scope and then replays the stored receiver, callees, arguments
 * and executor through GuardedTask.executeOn.
 */
package com.soldanor.async2;

import com.soldanor.async.Receiver;
import com.soldanor.async.Callee;
import com.soldanor.async.Executor;
import com.soldanor.scheduler.LoggingTask;

class DeferredTask extends LoggingTask {
 
    final GuardedTask task;
    
    final Receiver ctx;
    
    final Callee target;
    
    final Callee retry;
    
    final Object[] args;
    
    final Executor executor;
    
    /**
     * deref goes to LoggingTask; GuardedTask.execute passes true while the lock is not closed.
     */
    DeferredTask(GuardedTask task, boolean deref, Receiver ctx,
        Callee target, Callee retry, Object[] args,
        Executor executor) {
        super(deref);
        this.task = task;
        this.ctx = ctx;
        this.target = target;
        this.retry = retry;
        this.args = args;
        this.executor = executor;
    }
    
    @Override
    public void execute() {
        // The scope was left open, only detached, by invokeTarget, so it is closed here before the
        // call runs.
        task.abortSession();
        GuardedTask.executeOn(task, ctx, target, retry, args, executor);
    }
    
}
