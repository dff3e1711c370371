/*
 * Error callback for a ChainedCallback. The first caller to flip the shared started flag from
 * false to true reports the error through the TimeoutTask's handleError. Otherwise, and also after
 * that when getCounter returns nonzero, verifyReference runs.
 */
package com.soldanor.async2;

class ErrorHandler implements com.soldanor.async.ErrorCallback {
    final ChainedCallback owner;

    ErrorHandler(ChainedCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable error) {
        int flags = TaskContext.getCounter();
        if (owner.started.compareAndSet(false, true)) {
            owner.owner.handleError(error, owner.timerRef,
                owner.listener);
            if (flags == 0) {
                return;
            }
        }
        owner.owner.verifyReference(error, owner.timerRef,
            owner.listener);
    }
}
