package com.soldanor.scheduling;

import com.soldanor.kernel.logging.Logger;

import java.util.function.Consumer;

/** Completes a forwarded message's result when the provider answers: null for taken, else the failure. */
class SubscribeCallback implements Consumer<Throwable> {

    final SubscriptionManager owner;
    final StreamException result;
    final Logger log;

    SubscribeCallback(SubscriptionManager owner, StreamException result, Logger log) {
        this.owner = owner;
        this.result = result;
        this.log = log;
    }

    @Override
    public void accept(Throwable failure) {
        if (failure == null) {
            result.setResult(null);
        } else {
            log.warn(result + ": " + failure.getMessage());
            result.setFailure(failure);
        }
    }
}
