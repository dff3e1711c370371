package com.soldanor.scheduling;

import com.soldanor.kernel.logging.Logger;

/** Logs the end of a message that was forwarded without an acknowledgement to the client. */
class ResultListener implements Runnable {

    final SubscriptionManager owner;
    final StreamException result;
    final Logger log;

    ResultListener(SubscriptionManager owner, StreamException result, Logger log) {
        this.owner = owner;
        this.result = result;
        this.log = log;
    }

    @Override
    public void run() {
        if (log.isDebugEnabled()) {
            log.debug(result + (result.isFailed() ? " failed" : " done"));
        }
    }
}
