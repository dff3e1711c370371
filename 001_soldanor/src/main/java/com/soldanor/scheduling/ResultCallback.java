/*
 * Logs how a message of a sequence ended: accept labels it with the connection type and the
 * manager's description of its item and sequence, then warns with the failure's message, or logs
 * at debug level when there is no failure.
 */
package com.soldanor.scheduling;

import com.soldanor.kernel.logging.Logger;

import java.util.function.BiConsumer;

/** Logs the outcome of a message of a sequence once the provider took or refused it. */
class ResultCallback implements BiConsumer<String, Throwable> {

    final SubscriptionManager owner;
    final StreamException result;
    final Logger log;
    final String connType;
    final String item;
    final Integer sequence;
    final boolean itemLost;

    ResultCallback(SubscriptionManager owner, StreamException result, Logger log, String connType, String item, Integer sequence, boolean itemLost) {
        this.owner = owner;
        this.result = result;
        this.log = log;
        this.connType = connType;
        this.item = item;
        this.sequence = sequence;
        this.itemLost = itemLost;
    }

    @Override
    public void accept(String value, Throwable failure) {
        // The label is built before the level check, so it is computed even when nothing gets
        // logged.
        String what = connType + " " + SubscriptionManager.describeItemFor(owner, item, sequence);
        if (failure != null) {
            log.warn(what + ": " + failure.getMessage());
        } else if (log.isDebugEnabled()) {
            log.debug(what);
        }
    }
}
