/*
 * A single stop operation, which may fail with WaitInterruptedException.
 */
package com.soldanor.session.client;

import com.soldanor.subscriptions.errors.WaitInterruptedException;

public interface Stoppable {

    void stop() throws WaitInterruptedException;
}
