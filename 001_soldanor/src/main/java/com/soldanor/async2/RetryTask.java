package com.soldanor.async2;

import com.soldanor.async.Callee;
import com.soldanor.async.Executor;
import com.soldanor.async.Receiver;
import com.soldanor.scheduler.LoggingTask;

/**
 * The call a {@link ThrowingTask} submitted to its host: its callback runs first (given the
 * number of arguments of the call); the call runs if the callback succeeded, and the execution
 * ends with the callback's error otherwise.
 */
class RetryTask extends LoggingTask {
    final ThrowingTask outer;
    final Executor executor;
    final Receiver ctx;
    final Callee target;
    final Callee retry;
    final Object[] args;

    RetryTask(ThrowingTask outer, Executor executor, Receiver ctx, Callee target, Callee retry,
            Object[] args) {
        super(false);
        this.outer = outer;
        this.executor = executor;
        this.ctx = ctx;
        this.target = target;
        this.retry = retry;
        this.args = args;
    }

    @Override
    public void execute() {
        ThrowingIntAction callback = ThrowingTask.getCallback(outer);
        try {
            if (callback != null) {
                callback.accept(args == null ? 0 : args.length);
            }
        } catch (Exception e) {
            ThrowingTask.failWith(outer, executor, e);
            return;
        }
        ThrowingTask.dispatch(outer, ctx, target, retry, args, executor);
    }
}
